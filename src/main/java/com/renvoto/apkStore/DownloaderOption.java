package com.renvoto.apkStore;

import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels a download from the lists. The row turns CANCELED, by package name or by file id, and
 * NewDownload's loop reads that state within half a second and stops, keeping the partial file.
 * A "notifi_id" of 0 or more also clears that notification.
 */
public class DownloaderOption extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("CANCEL".equals(intent.getAction())) {
            DBDownloads dbDownloads = new DBDownloads(context);
            if (intent.hasExtra("package_name")) {
                dbDownloads.changeStateByPackageName(intent.getStringExtra("package_name"), DownloadItem.CANCELED);
            } else if (intent.hasExtra("file_id")) {
                dbDownloads.changeStateByFileId(intent.getIntExtra("file_id", 0), DownloadItem.CANCELED);
            }

            int notifi_id = intent.getIntExtra("notifi_id", -1);
            if (notifi_id >= 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifi_id);
            }
        }
    }
}
