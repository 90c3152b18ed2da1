/*
 * Starts file downloads through PRDownloader from a started service, showing one notification per
 * download, for at most three start commands. Each onStartCommand call takes slot 1, 2 or 3 from
 * the counter notifi_id. A new thread then reads the url, path and name extras, starts the
 * download, records the slot with the returned download id in downloadActiveList and posts that
 * slot's notification. The notification's cancel action broadcasts the slot and download id to
 * DownloaderOption. A cancelled download clears its slot's notification, and only slot 2 refreshes
 * from progress callbacks. getDownloadId and getNotifyId map between slot and download id,
 * returning 0 for no match.
 */
package com.renvoto.apkStore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.util.ArrayList;
import java.util.List;

public class MyService extends Service {

    /**
     * Each worker thread sets this to the slot number of the download it has just registered.
     */
    int foreground_id = 0;
    /**
     * Next slot to hand out. It starts at 1 and rises by one on each start command that matches a
     * branch, so after three commands it is 4 and every later command matches none and starts no
     * download.
     */
    int notifi_id = 1;
    /**
     * Slot and download-id pairs, appended from the worker threads after each download starts;
     * lookups scan it in order and use the first match.
     */
    List<DownloadActive> downloadActiveList = new ArrayList<DownloadActive>();

    /**
     * The slot is chosen and notifi_id raised on the calling thread, while the download starts on
     * a new thread; the intent is final so that thread can read its extras. The three branches
     * differ only in the slot number and in slot 2's progress listener.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // First command: slot 1.
        if(notifi_id == 1) {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // getStringExtra gives null for an extra the sender left out. name serves both
                    // as the saved file name and as the notification title.
                    String url = intent.getStringExtra("url");
                    String path = intent.getStringExtra("path");
                    final String name = intent.getStringExtra("name");

                    // PRDownloader.download takes the URL, the target directory and the file name.
                    // The listeners are attached before start, which begins the download and
                    // returns the download id stored with the slot.
                    final int downLoadId = PRDownloader.download(url, path, name)
                            .build()
                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {

                                }
                            })
                            .setOnPauseListener(new OnPauseListener() {
                                @Override
                                public void onPause() {

                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Removes notification id 1, this slot's fixed id, once the
                                    // download is cancelled.
                                    notificationManager.cancel(1);

                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {

                                public long lastTime = 0;

                                @Override
                                public void onProgress(Progress progress) {

                                }
                            })
                            .start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {

                                }

                                @Override
                                public void onError(com.downloader.Error error) {

                                }
                            });

                    // Registration happens only after start returns, so a progress callback that
                    // fires first finds no entry for this slot.
                    foreground_id = 1;
                    downloadActiveList.add(new DownloadActive(1 , downLoadId));
                    // Posts the slot-1 notification with the download id, so its cancel action
                    // targets this download; a later post with the same id replaces it.
                    updateNotification(name, 2 , 1, downLoadId);

                }
            });

            // notifi_id rises right after the thread starts, without waiting for it, so a quick
            // second command already gets slot 2.
            thread.start();
            notifi_id++;

        } else if (notifi_id == 2) {
            // Second command: slot 2, the only slot whose progress listener refreshes the
            // notification.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    String url = intent.getStringExtra("url");
                    String path = intent.getStringExtra("path");
                    final String name = intent.getStringExtra("name");

                    final int downLoadId = PRDownloader.download(url, path, name)
                            .build()
                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {

                                }
                            })
                            .setOnPauseListener(new OnPauseListener() {
                                @Override
                                public void onPause() {

                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Removes notification id 2 once this download is cancelled.
                                    notificationManager.cancel(2);

                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {

                                // Time of the last notification refresh in milliseconds, kept per
                                // listener; starting at 0 lets the first tick pass the one-second
                                // check.
                                public long lastTime = 0;

                                @Override
                                public void onProgress(Progress progress) {

                                    long nowTime = System.currentTimeMillis();
                                    // Updates at most once per second so the notification is not
                                    // re-posted on every progress tick. The id check skips ticks
                                    // that arrive before the slot is registered at the end of
                                    // run(). The slot is 2, not the shared notifi_id, which later
                                    // commands raise.
                                    if (nowTime - lastTime > 1000 && getDownloadId(2) != 0) {
                                        lastTime = nowTime;
                                        // total is unknown or below 1000 bytes: avoid dividing by zero
                                        int totalKb = (int) progress.totalBytes / 1000;
                                        // Example: currentBytes 2,500,000 and totalBytes
                                        // 10,000,000 give totalKb 10000 and (2500 * 100) / 10000 =
                                        // 25 percent. The (int) cast applies to totalBytes before
                                        // the division.
                                        int percent = totalKb != 0 ? (int) ((progress.currentBytes / 1000) * 100) / totalKb : 0;
                                        // Re-posts slot 2's notification with the registered
                                        // download id, so the cancel action keeps pointing at this
                                        // download.
                                        updateNotification(name, percent, 2 , getDownloadId(2));
                                    }
                            }})
                            .start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {

                                }

                                @Override
                                public void onError(com.downloader.Error error) {

                                }
                            });

                    // Same order as slot 1: the entry exists only after start returns, and the
                    // progress listener's id check waits for it.
                    foreground_id = 2;
                    downloadActiveList.add(new DownloadActive(2 , downLoadId));
                    updateNotification(name, 2 , 2 , downLoadId);
                }
            });

            thread.start();
            notifi_id++;

        } else if (notifi_id == 3) {
            // Third command: slot 3. Later commands reach none of the branches.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    String url = intent.getStringExtra("url");
                    String path = intent.getStringExtra("path");
                    final String name = intent.getStringExtra("name");

                    final int downLoadId = PRDownloader.download(url, path, name)
                            .build()
                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {

                                }
                            })
                            .setOnPauseListener(new OnPauseListener() {
                                @Override
                                public void onPause() {

                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Removes notification id 3 once this download is cancelled.
                                    notificationManager.cancel(3);

                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {

                                public long lastTime = 0;

                                @Override
                                public void onProgress(Progress progress) {

                                }
                            })
                            .start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {

                                }

                                @Override
                                public void onError(com.downloader.Error error) {

                                }
                            });

                    // Records slot 3 and posts its notification, in the same order as the other
                    // slots.
                    foreground_id = 3;
                    downloadActiveList.add(new DownloadActive(3 , downLoadId));
                    updateNotification(name, 2 , 3 , downLoadId);
                }
            });

            thread.start();
            notifi_id++;
        }


        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated unless new start intents are pending.
        return START_NOT_STICKY;

    } // end of onStartCommand

    /**
     * Pairs a notification slot with a PRDownloader id. As an inner class, each instance holds a
     * reference to the service.
     */
    class DownloadActive {
        public int notifiId;
        public int downloadId;
        public DownloadActive(int notifiId, int downloadId) {
            this.notifiId = notifiId;
            this.downloadId = downloadId;
        }
    }

    /**
     * Returning null means clients cannot bind, so the service is used only through start
     * commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds on the "downloads" channel. The notification is ongoing, so it cannot be swiped away,
     * and it alerts only on first post, so re-posts stay silent. It shows an indeterminate bar
     * with the calculating text, and its cancel action's PendingIntent carries the slot and
     * download id.
     */
    private Notification buildForegroundNotification(String filename , int downLoadId , int notifiId) {
        NotificationCompat.Builder b=new NotificationCompat.Builder(this , "downloads");

        b.setOngoing(true)
        .setContentTitle(filename)
        .setContentText(getString(R.string.calculating))
                .setProgress(100, 0, true)
                .setOnlyAlertOnce(true)
                .addAction(new NotificationCompat.Action(0 , getString(R.string.button_cancel), getDownloadOptionIntent(notifiId, downLoadId , "CANCEL")))
                .setSmallIcon(android.R.drawable.stat_sys_download);
        return b.build();
    }

    /**
     * Posts the notification from buildForegroundNotification under notifiId; posting the same id
     * again replaces the shown one instead of adding another.
     */
    private void updateNotification(String filename , int percent , int notifiId, int downLoadId) {
        NotificationManager mgr=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mgr.notify(notifiId,buildForegroundNotification(filename , downLoadId , notifiId));
    }

    /**
     * Builds a broadcast to DownloaderOption with the download id under "id", the slot under
     * "notifi_id" and the action string. The request code is the current time truncated to int, so
     * notifications made at different moments get separate PendingIntents. FLAG_CANCEL_CURRENT
     * drops any existing match before creating a new one.
     */
    private PendingIntent getDownloadOptionIntent(int notifiId, int downLoadId, String action) {
        Intent intent = new Intent(this, DownloaderOption.class);
        intent.putExtra("id", downLoadId);
        intent.putExtra("notifi_id", notifiId);
        intent.setAction(action);
        return PendingIntent.getBroadcast(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Linear scan that returns the download id of the first entry with this slot, or 0 when the
     * slot is not registered yet; slot 2's progress listener uses that 0 to skip early ticks.
     */
    public int getDownloadId(int notifiId) {
        for (int i = 0 ; i < downloadActiveList.size() ; i++) {
            if (downloadActiveList.get(i).notifiId == notifiId) {
                return downloadActiveList.get(i).downloadId;
            }
        }
        return 0;
    }

    /**
     * Reverse lookup: returns the slot of the first entry with this download id, or 0 when none
     * matches.
     */
    public int getNotifyId(int downloadId) {
        for (int i = 0 ; i < downloadActiveList.size() ; i++) {
            if (downloadActiveList.get(i).downloadId == downloadId) {
                return downloadActiveList.get(i).notifiId;
            }
        }
        return 0;
    }


}
