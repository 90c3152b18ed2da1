/*
 * Robolectric tests that drive the app-management screen as a user would. Each test registers
 * packages with the shadow package manager, reaches the screen through the main activity's menu,
 * picks one of four tabs by position and reads its RecyclerView rows by their name text. The
 * helpers share the `app` and `screen` fields. `list` and `pull` find a tab's fragment by the
 * ViewPager's "android:switcher" tag, `until` moves the main looper's clock forward in 200 ms
 * steps so the polling lists refresh, and `served`/`fetch` copy files over HTTP into external
 * storage. `screen` must be set by open() or by a test's own launch before any helper that reads
 * it.
 */
package com.renvoto.apkStore.allAps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.renvoto.apkStore.Host;
import com.renvoto.apkStore.R;

import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

/** App management (header menu): the Updates, Installed, Downloads and APK/XAPK tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppManagementTest {

    /**
     * Positions in both the tab strip and the ViewPager. list() and pull() build the fragment tag
     * "android:switcher:<pager id>:<index>" from them, so these values must follow the pager's
     * order.
     */
    static final int UPDATES = 0, INSTALLED = 1, DOWNLOADS = 2, FILES = 3;

    /**
     * Set before each test; served(), fetch() and the permission calls all act on this same
     * application.
     */
    Application app;
    /**
     * Set only once the menu's intent has been started; tabView, list, pull and the
     * uninstall-result calls all read it.
     */
    AppManagementActivity screen;

    /** The host's packages: two apps the store has newer versions of, one it doesn't know, one system app. */
    @Before
    public void installPackages() {
        // Runs before each test, so each test starts with these four packages and may add more
        // before calling open().
        app = RuntimeEnvironment.getApplication();
        install("com.example.app.notepadplus", "Note Pad Plus", "2.9.0", 0);
        install("com.example.game.citybuildermini", "City Builder Mini", "1.2.0", 0);
        install("com.example.other.weather", "Weather Now", "1.0", 0);
        install("com.example.system.clock", "System Clock", "1.0", ApplicationInfo.FLAG_SYSTEM);
    }

    /**
     * FLAG_SYSTEM set here is what keeps "System Clock" out of the Installed tab, whose expected
     * set lists only the user apps and the store itself.
     */
    static void install(String pkg, String label, String version, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Launch, then the header's menu, as a user reaches the screen. */
    void open() throws Exception {
        Activity main = Host.launch();
        main.findViewById(R.id.menu).performClick();
        // getNextStartedActivity removes the intent it returns, so the intent started by the menu
        // click can be taken only once.
        screen = Host.start(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updatesListsTheAppsTheStoreHasNewerAndUpdatesOne() throws Exception {
        // installed versions above the store's (1.9.0, 4.9.7), with a part more
        install("com.example.game.zombiesiege", "Zombie Siege", "2.0.0.1", 0);
        // Both of these installed versions carry an extra trailing part; neither may appear among
        // the updates below.
        install("com.example.game.tankbrawl", "Tank Brawl", "5.0.0.1-beta", 0);
        open();
        RecyclerView list = list(UPDATES);
        // until returns false rather than throwing when the rows never come, so it is wrapped in
        // assertTrue to fail here.
        assertTrue(until(() -> names(list).size() > 0));
        // Compared as sets because row order is not what is tested. Weather Now is absent as well,
        // and so is the system app.
        assertEquals(new HashSet<>(Arrays.asList("Note Pad Plus", "City Builder Mini")), new HashSet<>(names(list)));
        // The Updates tab's badge holds the count of rows, 2 here.
        assertEquals("2", ((TextView) tabView(UPDATES).findViewById(R.id.num)).getText().toString());
        // the ads stand-in: a banner in its container, no interstitial
        LinearLayout banner = screen.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNull(ShadowDialog.getLatestDialog());

        // On this tab the button with id uninstall starts the update. The download row is keyed by
        // package name, and its title is the label with spaces turned into underscores plus
        // ".apk": "Note Pad Plus" becomes "Note_Pad_Plus.apk".
        row(list, "Note Pad Plus").findViewById(R.id.uninstall).performClick();
        DownloadItem row = new DBDownloads(app).getDownloadByPackageName("com.example.app.notepadplus");
        assertEquals("Note_Pad_Plus.apk", row.title);
        assertEquals(1034, row.file_id);
        // The download completes only after Host.serve(), which also returns the Service it runs
        // (the downloads test keeps that Service to check the pause).
        Host.serve();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Note_Pad_Plus.apk");
        // The button's text becoming "Done" marks the end. The saved file's size must then equal
        // the served file's size.
        assertTrue(until(() -> "Done".equals(text(row(list, "Note Pad Plus"), R.id.uninstall))));
        assertEquals(served("com.example.app.notepadplus-295.apk").length, file.length());
    }

    @Test
    public void anInstalledVersionWithAWordForAPartIsStillOfferedTheUpdate() throws Exception {
        // "3.beta.1" has a part that is not a number; the store's version is still expected to
        // count as newer, so the version comparison must cope with such parts.
        install("com.example.game.ninjadash", "Ninja Dash", "3.beta.1", 0);
        open();
        RecyclerView list = list(UPDATES);
        assertTrue(until(() -> names(list).contains("Ninja Dash")));
    }

    @Test
    public void installedListsUserAppsAndUninstallRemovesOne() throws Exception {
        open();
        RecyclerView list = list(INSTALLED);
        // The result is not asserted here: if the rows never appear, the set comparison that
        // follows fails instead. "Apk Store" is the app under test.
        until(() -> names(list).size() > 0);
        assertEquals(new HashSet<>(Arrays.asList("Apk Store", "Note Pad Plus", "City Builder Mini", "Weather Now")), new HashSet<>(names(list)));

        row(list, "Weather Now").findViewById(R.id.uninstall).performClick();
        // Uninstall is started for a result. Handing back RESULT_OK is what makes the tab reload,
        // going from 4 rows to 3.
        Intent uninstall = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.other.weather", uninstall.getDataString());
        shadowOf(screen).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertTrue(until(() -> names(list).size() == 3));
        assertFalse(names(list).contains("Weather Now"));
    }

    @Test
    public void downloadsRowPausesResumesOpensAndDeletes() throws Exception {
        // an install from Ranking's first list, then the Downloads tab while it runs
        Activity main = Host.launch();
        main.findViewById(R.id.tab_ranking).performClick();
        // shownRow searches the whole decor view because the Ranking list sits on the main screen,
        // not in a RecyclerView this class already holds.
        assertTrue(until(() -> shownRow(main.getWindow().getDecorView(), "Turbo Gunner") != null));
        DBDownloads db = new DBDownloads(app);
        String pkg = "com.example.game.turbogunner";
        Service downloader;
        // the stand-in sends this file slowly, so there is time to pause it
        File settings = new File("target/store/settings.properties");
        try {
            // The setting is written before the install click so that this download is sent slowly
            // enough to be caught while RUNNING. The finally block deletes the file even when a
            // step fails, so the setting does not reach later tests.
            Files.writeString(settings.toPath(), "file_kb_per_second=40\n");
            shownRow(main.getWindow().getDecorView(), "Turbo Gunner").findViewById(R.id.install).performClick();
            main.findViewById(R.id.menu).performClick();
            screen = Host.start(shadowOf(app).getNextStartedActivity());
            // Kept so the test can later check that the pause made this service stop itself.
            downloader = Host.serve();
            // Waiting for RUNNING before reading the Downloads tab makes the row's button read
            // "Pause" instead of a later state.
            assertTrue(until(() -> db.getDownloadStateByPackageName(pkg) == DownloadItem.RUNNING));
        } finally {
            settings.delete();
        }

        RecyclerView list = list(DOWNLOADS);
        assertEquals(Arrays.asList("Turbo Gunner"), names(list));
        assertEquals("Pause", text(row(list, "Turbo Gunner"), R.id.button));
        row(list, "Turbo Gunner").findViewById(R.id.button).performClick();
        // Pause must stop the service. What is left is a partial file, strictly longer than 0
        // bytes and shorter than the served file.
        assertTrue(until(() -> shadowOf(downloader).isStoppedBySelf()));
        assertEquals("Resume", text(row(list, "Turbo Gunner"), R.id.button));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Turbo_Gunner.apk");
        byte[] whole = served("com.example.game.turbogunner-131.apk");
        assertTrue(file.length() > 0 && file.length() < whole.length);

        // Resume starts the download anew, so Host.serve() is needed again for the new service.
        row(list, "Turbo Gunner").findViewById(R.id.button).performClick();
        Host.serve();
        assertTrue(until(() -> "Open".equals(text(row(list, "Turbo Gunner"), R.id.button))));
        // Byte equality with the served file shows that resume continued the partial file rather
        // than appending after it or starting it twice.
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));

        // Once the download is complete the same button reads "Open" and hands the file to the
        // installer.
        row(list, "Turbo Gunner").findViewById(R.id.button).performClick();
        assertInstaller(file);

        row(list, "Turbo Gunner").findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this file?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms the delete. The row and the file go, yet the DB keeps the
        // package's entry with a null title.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> names(list).isEmpty()));
        assertFalse(file.exists());
        assertNull(db.getDownloadByPackageName(pkg).title);
    }

    @Test
    public void apkFilesListsApkAndXapkFilesInstallsAnApkAndDeletesAfterAsking() throws Exception {
        open();
        // One file goes in the Download folder and the other in the storage root, so the tab must
        // scan both places. The version shown is read from inside the APK.
        File apk = fetch(downloads(), "com.example.game.blastarena-326.apk");
        File xapk = fetch(Environment.getExternalStorageDirectory(), "com.example.game.dragonfury-355.xapk");
        RecyclerView list = list(FILES);
        assertEquals(new HashSet<>(Arrays.asList("Blast Arena", "Dragon Fury")), new HashSet<>(names(list)));
        assertEquals("3.2.6", text(row(list, "Blast Arena"), R.id.version_name));

        // On the Files tab the button with id uninstall installs the file.
        row(list, "Blast Arena").findViewById(R.id.uninstall).performClick();
        assertInstaller(apk);

        // Only the XAPK is deleted; the APK must stay both on disk and in the list.
        row(list, "Dragon Fury").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> names(list).equals(Arrays.asList("Blast Arena"))));
        assertFalse(xapk.exists());
        assertTrue(apk.exists());
    }

    @Test
    public void xapkWithOneApkGoesToTheInstaller() throws Exception {
        open();
        fetch(downloads(), "com.example.game.dragonfury-355.xapk");
        RecyclerView list = list(FILES);
        row(list, "Dragon Fury").findViewById(R.id.uninstall).performClick();
        // An XAPK install shows a progress dialog whose steps run on the main looper's clock. Each
        // second idled moves the message on, and the extracted APK is then written under the app's
        // "apk_files" directory, named after the package.
        assertEquals("Extracting OBB…", progress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Extracting APK…", progress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertInstaller(new File(app.getExternalFilesDir("apk_files"), "com.example.game.dragonfury.apk"));
    }

    @Test
    public void xapkWithSplitsAndObbPutsTheObbInPlaceAndInstallsOneSession() throws Exception {
        open();
        File xapk = fetch(downloads(), "com.example.game.shadowstrike-183.xapk");
        // A one-element array, so that the anonymous callback can write the result the test reads
        // afterwards.
        boolean[] committed = {false};
        // Registered before the install click so that the session's onFinished is seen; only
        // success sets the flag.
        screen.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            public void onCreated(int id) { }
            public void onBadgingChanged(int id) { }
            public void onActiveChanged(int id, boolean active) { }
            public void onProgressChanged(int id, float progress) { }
            public void onFinished(int id, boolean success) { committed[0] = success; }
        }, new Handler(Looper.getMainLooper()));
        RecyclerView list = list(FILES);
        row(list, "Shadow Strike").findViewById(R.id.uninstall).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The OBB entry's path inside the XAPK is also its destination under the external storage
        // root, so the same string is used for both the read and the comparison.
        String obb = "Android/obb/com.example.game.shadowstrike/main.183.com.example.game.shadowstrike.obb";
        assertArrayEquals(ZipUtil.unpackEntry(xapk, obb), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), obb).toPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(until(() -> committed[0] && "install done successfully".equals(progress())));
        // No installer activity is started: an install with splits goes through a PackageInstaller
        // session, not through an ACTION_VIEW intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreadableXapkIsLeftOut() throws Exception {
        open();
        // These bytes are not a zip archive, so the file cannot be read as an XAPK.
        Files.write(new File(downloads(), "broken.xapk").toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        RecyclerView list = list(FILES);
        // With no readable files the list is hidden, and the "no_download" view in the list's
        // grandparent is shown in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.no_download).getVisibility());
    }

    @Test
    public void updatesRowDoneLeavesTheOtherRows() throws Exception {
        install("com.example.app.taskboard", "Task Board", "1.0", 0);
        open();
        RecyclerView list = list(UPDATES);
        assertTrue(until(() -> names(list).size() == 3));
        List<String> shown = names(list);
        ((AppsUpdateAdapter) list.getAdapter()).uninstallDone(0);
        assertTrue(until(() -> names(list).equals(shown.subList(1, 3))));
    }

    @Test
    public void installedUninstallsTheFirstRowThenTheOneThatWasBelowIt() throws Exception {
        open();
        RecyclerView list = list(INSTALLED);
        assertTrue(until(() -> names(list).size() == 4));
        List<String> left = names(list);
        // First the top row is removed, then the row first seen third, which by then is second.
        // This checks that row positions are worked out again after each removal.
        for (String name : Arrays.asList(left.get(0), left.get(2))) {
            row(list, name).findViewById(R.id.uninstall).performClick();
            Intent uninstall = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(uninstall, Activity.RESULT_OK, null);
            // left is updated in place so that it always holds the list expected after each
            // uninstall.
            left.remove(name);
            assertTrue(until(() -> names(list).equals(left)));
        }
    }

    @Test
    public void downloadsDeletingARowAboveARunningOneKeepsEachRowItsOwn() throws Exception {
        // three rows, newest first: Zombie Siege and Tank Brawl canceled, Sky Raiders running
        DBDownloads db = new DBDownloads(app);
        // Inserted oldest first. The tab shows the newest first, so the rows come out in reverse
        // order.
        for (String name : Arrays.asList("Tank Brawl", "Sky Raiders", "Zombie Siege")) {
            String pkg = "com.example.game." + name.replace(" ", "").toLowerCase();
            db.insert(pkg, 1, name, "", name.replace(" ", "_") + ".apk", "application/vnd.android.package-archive");
            db.changeStateByPackageName(pkg, name.equals("Sky Raiders") ? DownloadItem.RUNNING : DownloadItem.CANCELED);
        }
        db.updateProgressByPackageName("com.example.game.skyraiders", 40, 400);
        open();
        RecyclerView list = list(DOWNLOADS);
        assertEquals(Arrays.asList("Zombie Siege", "Sky Raiders", "Tank Brawl"), names(list));

        // Deleting the top row shifts the others up. Each must still be bound to its own download:
        // Sky Raiders follows its progress to "Open", while Tank Brawl keeps "Resume".
        row(list, "Zombie Siege").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> names(list).equals(Arrays.asList("Sky Raiders", "Tank Brawl"))));
        db.updateProgressByPackageName("com.example.game.skyraiders", 100, 1000);
        assertTrue(until(() -> "Open".equals(text(row(list, "Sky Raiders"), R.id.button))));
        assertEquals("Resume", text(row(list, "Tank Brawl"), R.id.button));
    }

    @Test
    public void xapkWithNoManifestIsLeftOut() throws Exception {
        open();
        // An XAPK that holds only an APK entry and no manifest must not be listed.
        ZipUtil.pack(new ZipEntrySource[]{new ByteSource("game.apk", served("com.example.game.blastarena-326.apk"))}, new File(downloads(), "game.xapk"));
        RecyclerView list = list(FILES);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void xapkInstallsLeaveNoReceiverBehind() throws Exception {
        open();
        fetch(downloads(), "com.example.game.dragonfury-355.xapk");
        fetch(downloads(), "com.example.game.shadowstrike-183.xapk");
        RecyclerView list = list(FILES);
        row(list, "Dragon Fury").findViewById(R.id.uninstall).performClick();
        // Three seconds is enough for all the steps of the single-APK XAPK. No install receiver
        // may remain registered once it is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertInstaller(new File(app.getExternalFilesDir("apk_files"), "com.example.game.dragonfury.apk"));
        assertEquals(0, installReceivers());

        row(list, "Shadow Strike").findViewById(R.id.uninstall).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(until(() -> "install done successfully".equals(progress())));
        // Exactly one progress dialog is still showing, so the dialog of the earlier install must
        // have been dismissed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().count());
        assertEquals(0, installReceivers());
    }

    @Test
    public void listsDeniedStorageAtFirstLoadOnPullOnceGrantedAndLetTheOldListsLockGo() throws Exception {
        DBDownloads db = new DBDownloads(app);
        db.insert("com.example.game.tankbrawl", 1, "Tank Brawl", "", "Tank_Brawl.apk", "application/vnd.android.package-archive");
        db.changeStateByPackageName("com.example.game.tankbrawl", DownloadItem.PAUSED);
        Activity main = Host.launch();
        // Permissions are denied after the launch but before the screen opens, so the first load
        // of both lists finds nothing. The file is added and the permissions are granted
        // afterwards, so only a pull shows them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.menu).performClick();
        screen = Host.start(shadowOf(app).getNextStartedActivity());
        RecyclerView downloads = list(DOWNLOADS), files = list(FILES);
        assertTrue(names(downloads).isEmpty() && names(files).isEmpty());
        fetch(downloads(), "com.example.game.blastarena-326.apk");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertTrue(pull(DOWNLOADS, () -> names(downloads).equals(Arrays.asList("Tank Brawl"))));
        // The Downloads adapter takes a wake lock. The next pull builds a new adapter, and the old
        // lock must then be released.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        // a refresh sets a new adapter: the old one's lock goes with it
        assertTrue(pull(DOWNLOADS, () -> ShadowPowerManager.getLatestWakeLock() != first));
        assertFalse(first.isHeld());
        assertTrue(pull(FILES, () -> names(files).equals(Arrays.asList("Blast Arena"))));
    }

    @Test
    public void updatesThatCannotLoadStopTheSpinnerAndSaySo() throws Exception {
        open();
        RecyclerView list = list(UPDATES);
        assertTrue(until(() -> names(list).size() > 0));
        // A refresh that fails while the network is down must still end with the spinner stopped,
        // which pull() requires, and with this toast.
        Host.networkDown(() -> assertTrue(pull(UPDATES, () -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()))));
    }

    /** A pull to refresh on that tab; true once cond holds and the spinner has stopped. */
    boolean pull(int tab, BooleanSupplier cond) {
        // The SwipeRefreshLayout in the tab's fragment, found by the same tag that list() uses.
        SwipeRefreshLayout layout = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)
                .getView().findViewById(R.id.swipe_refresh_layout);
        layout.setRefreshing(true);
        // setRefreshing(true) does not call the refresh listener, so the listener is read from the
        // layout's private field and called directly, as a user's pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        // Requiring the spinner to be stopped as well checks that the screen clears it once the
        // refresh is done.
        return until(() -> cond.getAsBoolean() && !layout.isRefreshing());
    }

    /** Receivers waiting for the split install's "done" broadcast. */
    long installReceivers() {
        // Counts receivers by the action of their filter, whatever their class.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("com.renvoto.apkStore")).count();
    }

    // ---- the screen as the user sees it ----

    View tabView(int tab) {
        // The tabs view's first child holds one view per tab, in tab order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        return strip.getChildAt(tab);
    }

    RecyclerView list(int tab) {
        tabView(tab).performClick();
        // 200 ms lets the pager switch pages and create the fragment before its view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)
                .getView().findViewById(R.id.recycler_view);
    }

    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A hidden list gives no names. Otherwise only the rows the RecyclerView has laid out are
        // read.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++)
            out.add(text(list.getChildAt(i), R.id.name));
        return out;
    }

    /** The row showing an app of that name, on a shown list anywhere on screen, or null. */
    static View shownRow(View view, String name) {
        // Hidden branches are skipped, so a row on a list that is not shown is never returned.
        if (!view.isShown()) return null;
        // A row is a direct child of a RecyclerView whose name view matches.
        if (view.getParent() instanceof RecyclerView && view.findViewById(R.id.name) != null && name.equals(text(view, R.id.name)))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = shownRow(((ViewGroup) view).getChildAt(i), name);
            if (row != null) return row;
        }
        return null;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(text(list.getChildAt(i), R.id.name))) return list.getChildAt(i);
        // The failure message lists the names that were shown, to tell which row was missing.
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    static String text(View row, int id) {
        // Trimmed, so that padding spaces in a label do not break the comparisons.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    /** Idles the main looper, letting its clock run (the lists poll every second), until cond. */
    static boolean until(BooleanSupplier cond) {
        // Each attempt moves the clock forward 200 ms before checking, so a list that polls every
        // second refreshes about every fifth attempt.
        return Host.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return cond.getAsBoolean();
        });
    }

    /** The installer was asked to open the file through the app's FileProvider. */
    void assertInstaller(File file) {
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The URI is built with the same authority and file, so it matches only if the app shared
        // this exact file.
        assertEquals(FileProvider.getUriForFile(app, "com.example.apkStore.provider", file), view.getData());
    }

    /** The message of the progress dialog showing. */
    static String progress() {
        // Reads the msg view of the latest dialog, so this assumes the progress dialog is the one
        // shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString();
    }

    /** The Download folder, there as on a device. */
    static File downloads() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The directory may not exist in the test environment. mkdirs returns false when it
        // already exists, and that result is ignored.
        dir.mkdirs();
        return dir;
    }

    /** Saves the stand-in's file, as a user would have downloaded it. */
    static File fetch(File dir, String name) throws Exception {
        File out = new File(dir, name);
        Files.write(out.toPath(), served(name));
        return out;
    }

    /** A file as the stand-in serves it. */
    static byte[] served(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://files.store.example/apps/" + name).openConnection();
        // try-with-resources closes the response stream. The whole body is read into memory.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
