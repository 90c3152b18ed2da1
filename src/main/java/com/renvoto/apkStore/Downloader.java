package com.renvoto.apkStore;

import Utlis.NotificationHelper;
import Utlis.Helper;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;
import Utlis.download.NewDownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvoto.apkStore.data.DataUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Runs the rows of DBDownloads through NewDownload, one at a time on a worker thread. A row asked
 * for while another runs waits in state SCHEDULE (7); when a download ends the oldest waiting row
 * starts, and the service stops once none waits.
 * <p>
 * Actions: "START" and "UPDATE" carry the row id as a long "id" ("UPDATE" also the file's "url");
 * the notification actions "PAUSE", "RESUME" and "CANCEL" carry the row's file id as an int "id"
 * and its "notification_id". Pause and cancel only write the row's state, which NewDownload's loop
 * reads within half a second; the file stays, so a resume goes on from its length.
 */
public class Downloader extends Service {

    // Notification ids of the downloads are row ids, which start at 1.
    private static final int FOREGROUND_ID = Integer.MAX_VALUE;

    private DBDownloads dbDownloads;
    private Handler handler;
    private boolean running = false;
    // The links of self-updates by file id; every other file's link comes from the store.
    private SparseArray<String> links = new SparseArray<>();

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.createChanelDownload(this);
        dbDownloads = new DBDownloads(this);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it goes foreground at once.
        startForeground(FOREGROUND_ID, buildForegroundNotification());

        String action = intent.getAction();
        if ("START".equals(action)) {
            queue(dbDownloads.getDownloadById((int) intent.getLongExtra(DownloadItem.COLUMN_ID, 0)));
        } else if ("UPDATE".equals(action)) {
            DownloadItem item = dbDownloads.getDownloadById((int) intent.getLongExtra(DownloadItem.COLUMN_ID, 0));
            links.put(item.file_id, intent.getStringExtra("url"));
            queue(item);
        } else if ("RESUME".equals(action)) {
            dbDownloads.changeStateByFileId(intent.getIntExtra(DownloadItem.COLUMN_ID, 0), DownloadItem.SCHEDULE);
            queue(dbDownloads.getDownloadWhere(DownloadItem.COLUMN_FILE_ID, String.valueOf(intent.getIntExtra(DownloadItem.COLUMN_ID, 0))));
        } else if ("PAUSE".equals(action)) {
            dbDownloads.changeStateByFileId(intent.getIntExtra(DownloadItem.COLUMN_ID, 0), DownloadItem.PAUSED);
        } else if ("CANCEL".equals(action)) {
            dbDownloads.changeStateByFileId(intent.getIntExtra(DownloadItem.COLUMN_ID, 0), DownloadItem.CANCELED);
            // A paused download has no loop left to hide its notification.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra("notification_id", 0));
        }

        if (!running)
            startNext();
        return START_NOT_STICKY;
    }

    /**
     * Starts the row now, or leaves it waiting in state 7 while another download runs. A row
     * canceled or paused before the service got to it stays so.
     */
    private void queue(DownloadItem item) {
        if (stopped(item)) {
            return;
        } else if (running) {
            dbDownloads.changeStateByFileId(item.file_id, DownloadItem.SCHEDULE);
        } else {
            start(item);
        }
    }

    /**
     * getDownloadsByState lists the newest first, so the oldest waiting row is the last one.
     */
    private void startNext() {
        List<DownloadItem> waiting = dbDownloads.getDownloadsByState(DownloadItem.SCHEDULE, 0);
        if (waiting.size() > 0) {
            start(waiting.get(waiting.size() - 1));
        } else {
            stopForeground(true);
            stopSelf();
        }
    }

    private void start(final DownloadItem item) {
        running = true;
        if (links.get(item.file_id) != null) {
            download(item, links.get(item.file_id));
            return;
        }
        // The store answers {"link": ...} with the address of the row's file.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, DataUrl.getAppLink(item.file_id), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            download(item, response.getString("link"));
                        } catch (JSONException e) {
                            failed(item, e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failed(item, error.toString());
            }
        });
        Helper.send(this, request);
    }

    /**
     * NewDownload blocks until the file is complete, paused, canceled or failed; the next row
     * starts back on the main thread. The row id is the notification id.
     */
    private void download(final DownloadItem item, final String url) {
        // Canceled or paused while its link was asked for: it is not downloaded, the next row goes.
        if (stopped(item)) {
            running = false;
            startNext();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new NewDownload(Downloader.this).downloadNewFile(item.id, item.file_id, item.title, url);
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            running = false;
                            startNext();
                        }
                    });
                }
            }
        }).start();
    }

    private boolean stopped(DownloadItem item) {
        int state = dbDownloads.getDownloadStateByFileId(item.file_id);
        return state == DownloadItem.CANCELED || state == DownloadItem.PAUSED;
    }

    /**
     * The link could not be had: the row turns FAILED and an error notification shows, as when
     * NewDownload fails.
     */
    private void failed(DownloadItem item, String error) {
        dbDownloads.changeStateByFileId(item.file_id, DownloadItem.FAILED);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_DOWNLOADS_ID);
        nb.setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        nb.setContentTitle(error)
                .setSmallIcon(android.R.drawable.stat_notify_error);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(item.id, nb.build());

        running = false;
        startNext();
    }

    private Notification buildForegroundNotification() {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_DOWNLOADS_ID);
        nb.setContentTitle(getString(R.string.titles_downloads))
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        return nb.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
