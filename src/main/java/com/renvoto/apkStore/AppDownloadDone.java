package com.renvoto.apkStore;

import Utlis.Helper;
import Utlis.openFile;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import java.io.File;

/**
 * Registered by DownloadFile for ACTION_DOWNLOAD_COMPLETE once its DownloadManager download shows
 * progress. When that download ends it unregisters itself, dismisses the dialog and, on success,
 * opens the file from the Downloads folder in the installer.
 */
public class AppDownloadDone extends BroadcastReceiver {

    private String fileName;
    private long downloadId;
    private DownloadManager downloadManager;
    private ProgressDialog progressDialog;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileId(long downloadId, DownloadManager downloadManager) {
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other downloads end with the same action, so only this download's id is handled.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
            return;

        context.getApplicationContext().unregisterReceiver(this);
        progressDialog.dismiss();

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
            openFile.openApkFile(context, new File(Helper.getDownloadDir(), fileName));
        } else {
            Toast.makeText(context, R.string.MSG_DOWNLOAD_URL_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
        }
        c.close();
    }
}
