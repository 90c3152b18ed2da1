package com.renvoto.apkStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Utlis.Helper;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DlSmokeTmpTest {
    @Test
    public void queueAndSplit() throws Exception {
        java.nio.file.Path root = org.robolectric.RuntimeEnvironment.getTempDirectory().create("storage");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(root);
        java.lang.reflect.Field fc = android.support.v4.content.FileProvider.class.getDeclaredField("sCache"); fc.setAccessible(true); ((java.util.Map) fc.get(null)).clear();
        Application app = Host.app();
        System.out.println("ENV ext " + android.os.Environment.getExternalStorageDirectory() + " pub " + Helper.getDownloadDir() + " files " + app.getExternalFilesDir("x"));
        try { System.out.println("URI " + android.support.v4.content.FileProvider.getUriForFile(app, "com.example.apkStore.provider", new File(android.os.Environment.getExternalStorageDirectory(), "q.apk"))); } catch (Exception e) { System.out.println("URIERR " + e); }
        Helper.getDownloadDir().mkdirs();
        DBDownloads db = new DBDownloads(app);
        long a = db.insert("com.example.game.blastarena", 1001, "Blast Arena", "", "Blast_Arena.apk", "application/vnd.android.package-archive");
        db.changeStateByPackageName("com.example.game.blastarena", 7);
        Intent i = new Intent(app, Downloader.class).setAction("START").putExtra("id", a);
        ServiceController<Downloader> sc = Robolectric.buildService(Downloader.class, i).create().startCommand(0, 1);
        // second row while first runs
        long b = db.insert("pkg.two", 1002, "Two", "", "Two.apk", "application/vnd.android.package-archive");
        db.changeStateByPackageName("pkg.two", 7);
        sc.withIntent(new Intent(app, Downloader.class).setAction("START").putExtra("id", b)).startCommand(0, 2);
        assertTrue(Host.idleUntil(() -> db.getDownloadStateByPackageName("com.example.game.blastarena") == 3 && db.getDownloadStateByPackageName("pkg.two") == 3));
        System.out.println("A size " + new File(Helper.getDownloadDir(), "Blast_Arena.apk").length() + " B size " + new File(Helper.getDownloadDir(), "Two.apk").length());
        Host.idleUntil(() -> shadowOf(sc.get()).isStoppedBySelf());
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        System.out.println("notifications " + shadowOf(nm).getAllNotifications().size() + " channel " + nm.getNotificationChannel("downloads"));

        // resume from a partial file
        File bf = new File(Helper.getDownloadDir(), "Two.apk");
        long full = bf.length();
        java.io.RandomAccessFile raf = new java.io.RandomAccessFile(bf, "rw"); raf.setLength(100000); raf.close();
        db.changeStateByFileId(1002, 2);
        ServiceController<Downloader> sc3 = Robolectric.buildService(Downloader.class, new Intent(app, Downloader.class).setAction("RESUME").putExtra("id", 1002).putExtra("notification_id", (int) b)).create().startCommand(0, 1);
        assertTrue(Host.idleUntil(() -> shadowOf(sc3.get()).isStoppedBySelf()));
        System.out.println("resume state " + db.getDownloadStateByFileId(1002L) + " len " + bf.length() + " full " + full);
        // pause while idle
        ServiceController<Downloader> sc4 = Robolectric.buildService(Downloader.class, new Intent(app, Downloader.class).setAction("PAUSE").putExtra("id", 1002).putExtra("notification_id", (int) b)).create().startCommand(0, 1);
        System.out.println("pause state " + db.getDownloadStateByFileId(1002L) + " stopped " + shadowOf(sc4.get()).isStoppedBySelf());
        // cancel by file id
        db.changeStateByFileId(1001, 1);
        Intent c = new Intent(app, DownloaderOption.class).setAction("CANCEL").putExtra("file_id", 1001).putExtra("notifi_id", -1);
        app.sendBroadcast(c);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, db.getDownloadStateByFileId(1001L));

        // failure: unknown id -> app_link 404
        long f = db.insert("pkg.fail", 999999, "F", "", "F.apk", "application/vnd.android.package-archive");
        ServiceController<Downloader> sc2 = Robolectric.buildService(Downloader.class, new Intent(app, Downloader.class).setAction("START").putExtra("id", f)).create().startCommand(0, 1);
        assertTrue(Host.idleUntil(() -> db.getDownloadStateByPackageName("pkg.fail") == 6));
        System.out.println("two still " + db.getDownloadStateByPackageName("pkg.two"));

        // split install
        File d = app.getExternalFilesDir("x"); d.mkdirs();
        File s1 = new File(d, "a.apk"); new FileOutputStream(s1).write(new byte[100]);
        File s2 = new File(d, "b.apk"); new FileOutputStream(s2).write(new byte[100]);
        final boolean[] got = new boolean[1];
        app.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context ctx, Intent in) { got[0] = in.getBooleanExtra("done", false); }
        }, new android.content.IntentFilter("com.renvoto.apkStore"));
        new SplitApkInstall(app, new String[]{s1.getPath(), s2.getPath()});
        PackageInstaller pi = app.getPackageManager().getPackageInstaller();
        int sid = pi.getAllSessions().get(0).getSessionId();
        shadowOf(pi).setSessionSucceeds(sid);
        Host.idleUntil(() -> got[0]);
        assertTrue(got[0]);

        // openFile
        Utlis.openFile.openApkFile(app, new File(Helper.getDownloadDir(), "Two.apk"));
        Intent open = shadowOf(app).getNextStartedActivity();
        System.out.println("open " + open + " " + open.getData());
    }
}
