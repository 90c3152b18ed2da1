/*
 * Tests the download flow under Robolectric, from the Install button of the GAME_ACTION list,
 * through the services that Host.serve runs, to the buttons, notifications, DBDownloads rows and
 * saved files. Each test builds screens with Host.start, taps buttons, then polls with
 * Host.serveUntil until the database state, a notification or a button text shows the expected
 * step. Notifications are found by title, and their Pause, Resume and Cancel actions are fired
 * through their intents. Finished files are compared byte for byte with what served() fetches for
 * the same store id. Tests that must act half-way first call slowFiles, which writes the shared
 * settings file and sets slowed so that tearDown removes it.
 */
package com.renvoto.apkStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utlis.CacheHelper;
import Utlis.Helper;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.renvoto.apkStore.allAps.AppManagementActivity;
import com.renvoto.apkStore.allAps.DownloadsFragment;
import com.renvoto.apkStore.home.CategoryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** Downloads: from a category list's install button through the Downloader to the Downloads tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    // The GAME_ACTION list starts with Blast Arena (apk, 416 KB) and Shadow Strike (xapk, 900 KB).
    private static final String ARENA = "com.example.game.blastarena", STRIKE = "com.example.game.shadowstrike";
    /**
     * Settings file read while serving files; it exists only while a test has written it, and its
     * lines, such as the per-second file rate, apply to every download until it is deleted.
     */
    private static final File SETTINGS = new File("target/store/settings.properties");

    private Application app;
    /**
     * A fresh handle on each test, used to read row states by package name and, in some tests, to
     * insert rows as an earlier session would have left them.
     */
    private DBDownloads db;
    /**
     * Set only by slowFiles, so tearDown deletes the settings file only for tests that wrote it.
     */
    private boolean slowed;

    @Before
    public void setUp() {
        app = Host.app();
        db = new DBDownloads(app);
    }

    @After
    public void tearDown() {
        // Without this, a slowed rate would carry into the next test and make its downloads take
        // seconds longer.
        if (slowed) SETTINGS.delete();
    }

    @Test
    public void twoInstallsRunOneAfterTheOtherAndEndDone() throws Exception {
        CategoryActivity list = category();
        install(list, 1).performClick();
        // The list's button shows the progress as a number and " %", with optional spaces around
        // it, such as " 37 % ". The progress notification is titled with the file name.
        assertTrue(Host.serveUntil(() -> install(list, 1).getText().toString().matches("\\s*\\d+ %\\s*") && notification("Shadow_Strike.xapk") != null));
        assertTrue(notification("Shadow_Strike.xapk").extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString().matches("\\d+ %"));

        install(list, 0).performClick();
        // A second install while one runs is queued as SCHEDULE rather than run next to it.
        assertEquals(DownloadItem.SCHEDULE, db.getDownloadStateByPackageName(ARENA));
        assertEquals(DownloadItem.RUNNING, db.getDownloadStateByPackageName(STRIKE));

        assertTrue(Host.serveUntil(() -> db.getDownloadStateByPackageName(STRIKE) == DownloadItem.COMPLETED && db.getDownloadStateByPackageName(ARENA) == DownloadItem.COMPLETED));
        // The list buttons poll about once a second, so three seconds of served time let both of
        // them change to Done after the rows complete.
        Host.serveFor(3000);
        assertEquals("Done", install(list, 0).getText().toString());
        assertEquals("Done", install(list, 1).getText().toString());
        for (String file : new String[]{"Shadow_Strike.xapk", "Blast_Arena.apk"}) {
            assertTrue(file, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream().anyMatch(n ->
                    "Download complete".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) && file.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
            // Once finished, each file's progress notification is gone, leaving only the "Download
            // complete" one whose text is the file name.
            assertEquals(null, notification(file));
        }
        // Store ids 1002 and 1001 are Shadow Strike and Blast Arena, the same ids that other tests
        // insert for these packages.
        assertArrayEquals(served(1002), Files.readAllBytes(new File(Helper.getDownloadDir(), "Shadow_Strike.xapk").toPath()));
        assertArrayEquals(served(1001), Files.readAllBytes(new File(Helper.getDownloadDir(), "Blast_Arena.apk").toPath()));

        RecyclerView tab = downloadsTab();
        assertEquals("Open", row(tab, "Shadow Strike").getText().toString());
        assertEquals("Open", row(tab, "Blast Arena").getText().toString());
    }

    @Test
    public void pauseFromNotificationThenResumeEndsWithTheServedBytes() throws Exception {
        strikePausedFromNotification();
        // Checks that the row is PAUSED and that the partial file stays at its length.
        File file = stoppedWithPart(DownloadItem.PAUSED);

        // With the slow rate removed, the rest of the file comes at full speed. tearDown's second
        // delete of the missing file does nothing.
        SETTINGS.delete();
        action(notification("Shadow_Strike.xapk"), "Resume").actionIntent.send();
        assertTrue(Host.serveUntil(() -> db.getDownloadStateByPackageName(STRIKE) == DownloadItem.COMPLETED));
        assertArrayEquals(served(1002), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPausedDownloadsCancelCancelsItNotTheOneRunning() throws Exception {
        CategoryActivity list = strikePausedFromNotification();
        install(list, 0).performClick();
        // Waits until Blast Arena is actually running, shown by its Pause action, so that the
        // cancel below meets a paused download and a running one at the same time.
        assertTrue(Host.serveUntil(() -> action(notification("Blast_Arena.apk"), "Pause") != null));

        action(notification("Shadow_Strike.xapk"), "Cancel").actionIntent.send();
        assertTrue(Host.serveUntil(() -> db.getDownloadStateByPackageName(ARENA) == DownloadItem.COMPLETED));
        // Only the paused row becomes CANCELED; Blast Arena goes on to COMPLETED.
        assertEquals(DownloadItem.CANCELED, db.getDownloadStateByPackageName(STRIKE));
    }

    /** Installs the category's second app, Shadow Strike, sent slowly, and pauses it from its notification. */
    private CategoryActivity strikePausedFromNotification() throws Exception {
        slowFiles();
        CategoryActivity list = category();
        install(list, 1).performClick();
        assertTrue(Host.serveUntil(() -> action(notification("Shadow_Strike.xapk"), "Pause") != null));
        action(notification("Shadow_Strike.xapk"), "Pause").actionIntent.send();
        // The loop stops and the Downloader, with nothing waiting, stops too.
        assertTrue(Host.serveUntil(() -> action(notification("Shadow_Strike.xapk"), "Resume") != null && notification("Downloads") == null));
        return list;
    }

    @Test
    public void aRunningRowOfAFileOver2GbShowsItsBytes() throws Exception {
        // as a running download of a 3 GB game wrote its row, 2.5 GB in
        db.insert(STRIKE, 1002, "Shadow Strike", "", "Shadow_Strike.xapk", "application/zip");
        // The states are written in the order a running download would set them: RUNNING, then the
        // total size, then 83 % with the bytes done.
        db.changeStateByPackageName(STRIKE, DownloadItem.RUNNING);
        // Three billion is above the int maximum of 2147483647, so the size must be kept as a long
        // all the way to the row.
        db.setSizeByPackageName(STRIKE, 3000000000L);
        db.updateProgressByPackageName(STRIKE, 83, 2500000000L);
        RecyclerView tab = downloadsTab();
        assertEquals("Pause", row(tab, "Shadow Strike").getText().toString());
        // Megabytes here are 1048576 bytes. 2500000000 / 1048576 = 2384.185…, shown as 2384.19,
        // and 3000000000 / 1048576 = 2861.022…, shown as 2861.02.
        assertEquals("2384.19 MB / 2861.02 MB", ((TextView) tab.findViewById(R.id.progress_text)).getText().toString());
    }

    /** Shadow Strike's row is in the state, and its partial file stays and no longer grows. */
    private File stoppedWithPart(int state) throws InterruptedException {
        File file = new File(Helper.getDownloadDir(), "Shadow_Strike.xapk");
        // The download threads run on real time, so a real sleep is needed. At the slowed rate of
        // 100 KB per second, a download still running would add about 150 KB in 1.5 s and change
        // the length.
        long kept = file.length();
        Thread.sleep(1500);
        assertEquals(state, db.getDownloadStateByPackageName(STRIKE));
        assertEquals(kept, file.length());
        // 900 * 1024 = 921600 bytes is the full xapk, so the kept file must be a real partial
        // part: neither empty nor complete.
        assertTrue(kept > 0 && kept < 900 * 1024);
        return file;
    }

    @Test
    public void cancelFromTheListStopsItKeepsThePartAndOffersResume() throws Exception {
        slowFiles();
        CategoryActivity list = category();
        install(list, 1).performClick();
        assertTrue(Host.serveUntil(() -> install(list, 1).getText().toString().matches("\\s*\\d+ %\\s*") && notification("Shadow_Strike.xapk") != null));
        // A second tap on the same button while it shows a percentage cancels the download.
        install(list, 1).performClick();
        assertTrue(Host.serveUntil(() -> notification("Shadow_Strike.xapk") == null && notification("Downloads") == null));
        stoppedWithPart(DownloadItem.CANCELED);
        // The list goes back to Install, while the Downloads tab still offers Resume for the part
        // that was kept.
        assertEquals("Install", install(list, 1).getText().toString());

        assertEquals("Resume", row(downloadsTab(), "Shadow Strike").getText().toString());
    }

    @Test
    public void cancelBeforeTheFileStartsDownloadsNothing() throws Exception {
        CategoryActivity list = category();
        install(list, 1).performClick();
        // Idling posts the click's work, which queues the Downloader's start; Host.serve below
        // runs that start command once.
        shadowOf(Looper.getMainLooper()).idle();
        // The Downloader asks the store for the file's link; the cancel, tapped at once, comes before the answer.
        Host.serve();
        install(list, 1).performClick();
        assertTrue(Host.serveUntil(() -> notification("Downloads") == null));
        // More served time, so that a link answer arriving late would have had the chance to
        // create a file. The checks below are only meaningful after it.
        Host.serveFor(1500);
        assertEquals(DownloadItem.CANCELED, db.getDownloadStateByPackageName(STRIKE));
        assertFalse(new File(Helper.getDownloadDir(), "Shadow_Strike.xapk").exists());
        assertEquals("Install", install(list, 1).getText().toString());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndFailsOnlyItsRow() throws Exception {
        // Left by an earlier session: a finished download, and a stopped one of an app the store no longer has.
        db.insert(ARENA, 1001, "Blast Arena", "", "Blast_Arena.apk", "application/vnd.android.package-archive");
        db.changeStateByPackageName(ARENA, DownloadItem.COMPLETED);
        // Store id 4242 belongs to no app the store has, so resuming this row cannot get a file.
        db.insert("com.example.gone", 4242, "Gone Game", "", "Gone_Game.apk", "application/vnd.android.package-archive");
        db.changeStateByPackageName("com.example.gone", DownloadItem.CANCELED);

        RecyclerView tab = downloadsTab();
        assertEquals("Resume", row(tab, "Gone Game").getText().toString());
        row(tab, "Gone Game").performClick();
        // Tapping Resume on the gone app's row must end with its state FAILED.
        assertTrue(Host.serveUntil(() -> db.getDownloadStateByPackageName("com.example.gone") == DownloadItem.FAILED));
        Notification error = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> n.getSmallIcon().getResId() == android.R.drawable.stat_notify_error).findFirst().orElse(null);
        assertNotNull(error);
        assertEquals(DownloadItem.COMPLETED, db.getDownloadStateByPackageName(ARENA));
    }

    @Test
    public void anUpdateButtonStartsTheDownloadAndItsCancelLetsTheWakeLockGo() throws Exception {
        // Downloads holds an xapk from elsewhere, without the manifest entry; the last updates check found Blast Arena.
        Helper.getDownloadDir().mkdirs();
        // A zip with a single one-byte base.apk entry and nothing else.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(Helper.getDownloadDir(), "Other.xapk")))) {
            zip.putNextEntry(new ZipEntry("base.apk"));
            zip.write(1);
        }
        // The cached updates list maps Blast Arena to version 2.0 and post id 1001, which turns
        // its list button into Update instead of Install.
        CacheHelper.createStringCacheFile(app, "{\"" + ARENA + "\":{\"latest_version\":\"2.0\",\"post_id\":1001}}", "updates");
        CategoryActivity list = category();
        assertEquals("Update", install(list, 0).getText().toString());
        install(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the Update tap starts the Downloader with action START, before Host.serve
        // runs it.
        assertEquals("START", shadowOf(app).peekNextStartedService().getAction());

        Host.serve();
        // The cancel is tapped right after the first start command, before the download has gone
        // far.
        install(list, 0).performClick();
        assertTrue(Host.serveUntil(() -> notification("Downloads") == null));
        Host.serveFor(1500);
        assertEquals(DownloadItem.CANCELED, db.getDownloadStateByPackageName(ARENA));
        // After the cancel the Downloader must release the last wake lock it took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The GAME_ACTION category, as the Categories tab opens it. */
    private CategoryActivity category() throws Exception {
        CategoryActivity list = Host.start(new Intent(app, CategoryActivity.class).putExtra("id", "GAME_ACTION").putExtra("title", "Action"));
        // findViewHolderForAdapterPosition returns null until the list has loaded and laid out row
        // 1, so this waits for the data.
        assertTrue(Host.serveUntil(() -> install(list, 1) != null));
        assertEquals("Install", install(list, 1).getText().toString());
        return list;
    }

    private static Button install(Activity list, int position) {
        RecyclerView.ViewHolder row = ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        // Returns null rather than throwing, so serveUntil conditions can call it before the row
        // exists.
        return row == null ? null : (Button) row.itemView.findViewById(R.id.install);
    }

    /** Me › management (header menu), then the Downloads tab. */
    private RecyclerView downloadsTab() throws Exception {
        AppManagementActivity management = Host.start(new Intent(app, AppManagementActivity.class));
        ((TabLayout) management.findViewById(R.id.tabs)).getTabAt(2).select();
        // Lets the selected tab's fragment attach and load its rows.
        Host.serveFor(500);
        // A one-element array, because the lambda below cannot assign a local variable. It stays
        // null if no DownloadsFragment is found.
        RecyclerView[] tab = new RecyclerView[1];
        management.getSupportFragmentManager().getFragments().forEach(f -> {
            if (f instanceof DownloadsFragment)
                tab[0] = f.getView().findViewById(R.id.recycler_view);
        });
        return tab[0];
    }

    /** The button of the Downloads tab's row of that app. */
    private static Button row(RecyclerView tab, String name) {
        // Only children currently laid out are searched, so the app's row must be on screen. A
        // missing row fails the test with its name.
        for (int i = 0; i < tab.getChildCount(); i++)
            if (name.equals(((TextView) tab.getChildAt(i).findViewById(R.id.name)).getText().toString()))
                return tab.getChildAt(i).findViewById(R.id.button);
        throw new AssertionError("no row " + name);
    }

    private Notification notification(String title) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }

    private static Notification.Action action(Notification n, String title) {
        // Accepts a null notification or one with no actions, so polls can call it before the
        // notification appears.
        if (n != null && n.actions != null)
            for (Notification.Action a : n.actions)
                if (title.equals(a.title.toString())) return a;
        return null;
    }

    /** The file the store stand-in serves for that store id. */
    private static byte[] served(int id) throws Exception {
        String link;
        // Two requests: the store API answer for the id gives a JSON "link", and the bytes at that
        // link are what a correct download must have saved.
        try (InputStream in = new URL("https://store.example/wp-json/store-api/app_link/" + id).openStream()) {
            link = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("link");
        }
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Files come slowly enough to act on a download half-way. */
    private void slowFiles() throws Exception {
        slowed = true;
        // Overwrites any earlier settings with just this rate.
        Files.write(SETTINGS.toPath(), "file_kb_per_second=100\n".getBytes("UTF-8"));
    }
}
