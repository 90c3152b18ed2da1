/*
 * Tests self-update under Robolectric: UpdateActivity's button either downloads the new APK
 * through the Downloader or opens the market. One test starts from the real launch with a settings
 * file that sends the app to the update screen. It checks the percentage on the button, the final
 * Done, the released wake lock and the saved bytes. Another test serves files from a local
 * HttpServer that sends no length, cuts the file short, or sends the whole file over a partial
 * one. Each url-based case then waits, through update(), until the row keyed by the app's own
 * package name reaches its state and the Downloader has stopped.
 */
package com.renvoto.apkStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** Self-update: UpdateActivity's button downloads the new APK through the Downloader, or opens the market. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final File SETTINGS = new File("target/store/settings.properties");

    @Test
    public void updateDownloadsTheNewApkShowingItsPercentage() throws Exception {
        // min_version=100 makes the launch land on UpdateActivity, as asserted below. The slow
        // file rate leaves time to see a percentage part-way through.
        Files.write(SETTINGS.toPath(), "min_version=100\nfile_kb_per_second=100\n".getBytes("UTF-8"));
        try {
            updateFromTheLaunch();
        } finally {
            // Deleted even when a check fails, so later tests are not slowed or sent to the update
            // screen.
            SETTINGS.delete();
        }
    }

    private static void updateFromTheLaunch() throws Exception {
        Activity update = Host.launch();
        assertEquals(UpdateActivity.class, update.getClass());
        Button button = update.findViewById(R.id.update);
        button.performClick();
        // The pattern accepts 1 to 99 only, so the button must be seen mid-download, not at 0 or
        // 100.
        assertTrue(Host.serveUntil(() -> button.getText().toString().matches("Updating… [1-9][0-9]?%")));
        assertTrue(Host.serveUntil(() -> button.getText().toString().equals("Done")));
        // After Done, the wake lock taken for the download must already be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        String link;
        try (InputStream in = new URL("https://dl.updates-host.example/app_update/update.json").openStream()) {
            // The first entry of the update list names the file's link; the saved matjer_play.apk
            // must equal the bytes at that link.
            link = new JSONArray(new String(in.readAllBytes(), "UTF-8")).getJSONObject(0).getString("latest_version_file");
        }
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(Helper.getDownloadDir(), "matjer_play.apk").toPath()));
        }
    }

    /** A file server that sends no length, cuts its file short, or ignores a range. */
    @Test
    public void updateFilesWithoutLengthCutShortOrSentWholeAgain() throws Exception {
        byte[] body = new byte[20000];
        // Bytes repeat every 251 values, so a missing, shifted or repeated chunk gives a different
        // array from body.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i % 251);
        // Port 0 lets the system pick a free port, which is read back below to build the base url.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            boolean length = !ex.getRequestURI().getPath().equals("/nolength.apk");
            // A response length of 0 makes HttpServer send the body chunked, with no
            // Content-Length; other paths announce all 20000 bytes.
            ex.sendResponseHeaders(200, length ? body.length : 0);
            // /short.apk announces 20000 bytes but writes only the first 1000 before closing.
            ex.getResponseBody().write(body, 0, ex.getRequestURI().getPath().equals("/short.apk") ? 1000 : body.length);
            ex.close();
        });
        server.start();
        try {
            Application app = Host.app();
            File file = new File(Helper.getDownloadDir(), "matjer_play.apk");
            String base = "http://localhost:" + server.getAddress().getPort();

            // With no length given, the download must still read to the end and keep all 20000
            // bytes.
            assertTrue(update(app, base + "/nolength.apk", DownloadItem.COMPLETED));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            // Removed so the short download starts from nothing rather than resuming the previous
            // file.
            file.delete();
            assertTrue(update(app, base + "/short.apk", DownloadItem.FAILED));

            // the part of an earlier try, resumed from a server that sends the whole file again
            Files.write(file.toPath(), Arrays.copyOf(body, 1000));
            // The server answers 200 with the full body; the result must be the 20000 bytes, not
            // the 1000 kept bytes followed by the whole file again.
            assertTrue(update(app, base + "/whole.apk", DownloadItem.COMPLETED));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }

    /** Updates from the url until its row is in the state, the Downloader has stopped and the wake lock is let go. */
    private static boolean update(Application app, String url, int state) throws Exception {
        Host.start(new Intent(app, UpdateActivity.class).putExtra("method", "from_url").putExtra("url", url))
                .findViewById(R.id.update).performClick();
        DBDownloads db = new DBDownloads(app);
        // All three conditions must hold together: the row has the state, the last wake lock is
        // released, and no "Downloads" notification remains.
        return Host.serveUntil(() -> db.getDownloadStateByPackageName(app.getPackageName()) == state
                && !ShadowPowerManager.getLatestWakeLock().isHeld()
                && shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                        .noneMatch(n -> "Downloads".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
    }

    @Test
    public void fromGooglePlayOpensTheMarket() throws Exception {
        Application app = Host.app();
        Activity update = Host.start(new Intent(app, UpdateActivity.class).putExtra("method", "from_google_play").putExtra("url", ""));
        update.findViewById(R.id.update).performClick();
        Intent market = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market intent names the app's own package.
        assertEquals("market://details?id=com.renvoto.apkStore", market.getDataString());
        // The market route starts no service, so the Downloader is never involved.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUpdateFileThatIsGoneFailsItsRowWithTheErrorNotification() throws Exception {
        Application app = Host.app();
        Activity update = Host.start(new Intent(app, UpdateActivity.class).putExtra("method", "from_url")
                .putExtra("url", "https://files.store.example/update/gone.apk"));
        update.findViewById(R.id.update).performClick();
        DBDownloads db = new DBDownloads(app);
        // A file that does not exist must end the app's own row as FAILED.
        assertTrue(Host.serveUntil(() -> db.getDownloadStateByPackageName(app.getPackageName()) == DownloadItem.FAILED));
        // The error notification is recognised by its stat_notify_error icon and a title that
        // names the missing file.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> n.getSmallIcon().getResId() == android.R.drawable.stat_notify_error
                        && n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("gone.apk")));
    }
}
