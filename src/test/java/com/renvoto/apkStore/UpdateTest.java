package com.renvoto.apkStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utlis.Helper;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Button;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Self-update (DESIGN.md job 2): UpdateActivity's button downloads the new APK through the Downloader, or opens the market. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final File SETTINGS = new File("target/store/settings.properties");

    @Test
    public void updateDownloadsTheNewApkShowingItsPercentage() throws Exception {
        Files.write(SETTINGS.toPath(), "min_version=100\nfile_kb_per_second=100\n".getBytes("UTF-8"));
        try {
            updateFromTheLaunch();
        } finally {
            SETTINGS.delete();
        }
    }

    private static void updateFromTheLaunch() throws Exception {
        Activity update = Host.launch();
        assertEquals(UpdateActivity.class, update.getClass());
        Button button = update.findViewById(R.id.update);
        button.performClick();
        assertTrue(Host.serveUntil(() -> button.getText().toString().matches("Updating… [1-9][0-9]?%")));
        assertTrue(Host.serveUntil(() -> button.getText().toString().equals("Done")));
        String link;
        try (InputStream in = new URL("https://dl.updates-host.example/app_update/update.json").openStream()) {
            link = new JSONArray(new String(in.readAllBytes(), "UTF-8")).getJSONObject(0).getString("latest_version_file");
        }
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(Helper.getDownloadDir(), "matjer_play.apk").toPath()));
        }
    }

    @Test
    public void fromGooglePlayOpensTheMarket() throws Exception {
        Application app = Host.app();
        Activity update = Host.start(new Intent(app, UpdateActivity.class).putExtra("method", "from_google_play").putExtra("url", ""));
        update.findViewById(R.id.update).performClick();
        Intent market = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.renvoto.apkStore", market.getDataString());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUpdateFileThatIsGoneFailsItsRowWithTheErrorNotification() throws Exception {
        Application app = Host.app();
        Activity update = Host.start(new Intent(app, UpdateActivity.class).putExtra("method", "from_url")
                .putExtra("url", "https://files.store.example/update/gone.apk"));
        update.findViewById(R.id.update).performClick();
        DBDownloads db = new DBDownloads(app);
        assertTrue(Host.serveUntil(() -> db.getDownloadStateByPackageName(app.getPackageName()) == DownloadItem.FAILED));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> n.getSmallIcon().getResId() == android.R.drawable.stat_notify_error
                        && n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("gone.apk")));
    }
}
