/*
 * Updates the running app itself, either by downloading a new package through the Downloader
 * service or by opening the app's store page, depending on the "method" intent extra. When the
 * "startDownloading" extra is true the update starts in onCreate. Otherwise it waits for a tap on
 * the update button, which first asks for storage permission if it is missing. A download inserts
 * a row in DBDownloads, starts the service with that row id and the url, and then polls progress
 * by package name to label the button. A partial wake lock is held during the download, and
 * onDestroy also releases it.
 */
package com.renvoto.apkStore;

import Utlis.DownloadFile;
import Utlis.PermissionManager;
import Utlis.download.DBDownloads;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UpdateActivity extends Activity {
    private Button update;
    /**
     * Created lazily by showDownloadPercentage and shared with its progress listener and
     * onDestroy, so it stays null until the first download starts.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        update = findViewById(R.id.update);

        // The request is asynchronous and uses request code 1; onCreate carries on without waiting
        // for the user's answer.
        if (!PermissionManager.checkStorage(this))
            ActivityCompat.requestPermissions(UpdateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // On the auto-start path the update begins at once and the button gets no click listener.
        if (getIntent().getBooleanExtra("startDownloading", false)) {
            String method = getIntent().getStringExtra("method");
            String url = getIntent().getStringExtra("url");
            updateApp(method, url);

        } else
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The permission is checked again on each tap; when it is missing, the tap
                    // only asks for it, so the user must tap again after granting it.
                    if (!PermissionManager.checkStorage(UpdateActivity.this)) {
                        ActivityCompat.requestPermissions(UpdateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                    String method = getIntent().getStringExtra("method");
                    String url = getIntent().getStringExtra("url");
                    updateApp(method, url);

                }
            });

    }

    /**
     * The method must be non-null, since equals is called on it. "from_url" downloads,
     * "from_google_play" opens the store page, and any other value does nothing.
     */
    private void updateApp(String method, String url) {
        if (method.equals("from_url")) {
            update.setText(R.string.updating);
            downloadNewApk(url);

        } else if (method.equals("from_google_play"))
            openAppGooglePlay();
    }

    private void openAppGooglePlay() {
        try {
            // The market: scheme is handled by an installed store app; when no activity can handle
            // it, the ActivityNotFoundException triggers the web page fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void downloadNewApk(String url) {

        Intent intent = new Intent(this, Downloader.class);
        DBDownloads db = new DBDownloads(this);


        // The row is stored under this app's package name, the same key showDownloadPercentage
        // polls by. The returned row id goes to the service in the "id" extra.
        long id = db.insert(getPackageName(), 0, "matjer play", "", "matjer_play.apk", "application/vnd.android.package-archive");


        intent.setAction("UPDATE");
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        ContextWrapper contextWrapper = new ContextWrapper(getBaseContext());

        // From Android O a service started while the app may be in the background must be started
        // with startForegroundService, which expects the service to call startForeground shortly
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            contextWrapper.startService(intent);
        }

        showDownloadPercentage();

    }

    private void showDownloadPercentage() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // One lock for the screen, held once until the download is done or failed, or the
        // screen is destroyed.
        if (mWakeLock == null)
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
        // Wake locks are reference-counted by default, so the isHeld check keeps a repeated call
        // from needing two releases.
        if (!mWakeLock.isHeld())
            mWakeLock.acquire();
        new DownloadFile.showAdvancedPercentageByPackageName(this, getPackageName(), new DownloadFile.onAdvancedPercentageChangeListener() {
            @Override
            public void onPercentageChange(long percentage, long status, long size) {
                // 100 and -1 are the poller's last reports.
                if ((percentage == 100 || percentage == -1) && mWakeLock.isHeld())
                    mWakeLock.release();
                // Any other value shows the updating label with the number appended; for example,
                // 42 shows the updating text followed by " 42%".
                if (percentage == 100)
                    update.setText(R.string.button_done);
                else
                    update.setText(getString(R.string.updating) + " " + String.valueOf(percentage) + "%");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving the screen before the poller reports 100 or -1.
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
    }

    /**
     * Divides by 1048576 (2^20) to get megabytes and rounds half-up to two places. For example,
     * 5767168 of 10485760 bytes gives "5.5 MB / 10.0 MB", because doubleValue drops the trailing
     * zero of 5.50.
     */
    private String getProgressText(long currentBytes, long totalBytes) {
        BigDecimal currentMb = new BigDecimal(currentBytes / 1048576.0).setScale(2, RoundingMode.HALF_UP);
        BigDecimal totalMb = new BigDecimal(totalBytes / 1048576.0).setScale(2, RoundingMode.HALF_UP);

        return String.valueOf(currentMb.doubleValue())
                + " MB / " + String.valueOf(totalMb.doubleValue()) + " MB";
    }


}
