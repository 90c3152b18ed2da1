package com.renvoto.apkStore;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the split apks of one xapk as a single PackageInstaller session. The session's result
 * comes back to this receiver, which then sends the "com.renvoto.apkStore" broadcast with done =
 * true that ApkFilesAdapter waits for.
 */
public class SplitApkInstall extends BroadcastReceiver {

    public SplitApkInstall() {
    }

    /**
     * Writes every apk into one session and commits it at once.
     */
    public SplitApkInstall(Context context, String[] files_path) {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        try {
            int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            for (String path : files_path) {
                File file = new File(path);
                // Each apk is written and closed before the next one is opened.
                InputStream in = new FileInputStream(file);
                OutputStream out = session.openWrite(file.getName(), 0, file.length());
                byte[] buffer = new byte[65536];
                for (int read; (read = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, read);
                }
                session.fsync(out);
                out.close();
                in.close();
            }

            // The installer fills in the status extras, so the PendingIntent must be mutable from
            // Android 12 on.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flags |= PendingIntent.FLAG_MUTABLE;
            Intent intent = new Intent(context, SplitApkInstall.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, flags);
            session.commit(pendingIntent.getIntentSender());
            session.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        // The system asks the user to confirm first, then reports again.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(confirm);
            return;
        }

        Intent done = new Intent("com.renvoto.apkStore");
        done.setPackage(context.getPackageName());
        done.putExtra("done", true);
        context.sendBroadcast(done);
    }
}
