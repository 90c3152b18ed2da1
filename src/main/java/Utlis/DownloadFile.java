/*
 * Starts APK downloads through the system DownloadManager, keeps a SharedPreferences list that
 * links app ids to download ids, and polls download progress for listeners. Polling uses a Handler
 * created on the calling thread, which must have a Looper, and a Runnable that reposts itself
 * until a stop condition holds. startDownloadAPK watches its own download only until bytes arrive,
 * then hands completion to an AppDownloadDone receiver. The nested show classes report percentages
 * to listeners once per second, read either from DownloadManager or from DBDownloads.
 */
package Utlis;

import Utlis.download.DBDownloads;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.renvoto.apkStore.AppDownloadDone;
import com.renvoto.apkStore.R;

import java.io.File;

public class DownloadFile {

    /**
     * Zero until startDownloadAPK enqueues a request; getId returns it.
     */
    private long downloadID;
    Context context;
    /**
     * Set by getUniqueFileName and used both as the notification title and as the file name in the
     * public Downloads folder.
     */
    private String unique_name;
    /**
     * Kept in a field so that the Runnable can repost or remove itself through the same reference.
     */
    private Runnable runnable;

    public DownloadFile (Context context) {
        this.context = context;
    }

    public void startDownloadAPK(String download_url, String fileName) {
        // Picks a name that is still free in Helper.getDownloadDir(), so an earlier download is
        // not overwritten.
        unique_name = getUniqueFileName(fileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_url));
        // Either Wi-Fi or mobile data may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(unique_name);
        request.setMimeType("application/zip");
        request.allowScanningByMediaScanner();
        request.setDescription("Downloading ...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, unique_name);
        final DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // A null service ends the method before anything is enqueued, and no polling starts.
        if (downloadManager == null){
            return;
        }
        downloadID = downloadManager.enqueue(request);
        // new Handler() binds to the current thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        final Handler h = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadID);
                    Cursor c = downloadManager.query(query);
                    // The query is filtered by this id, so the cursor holds at most one row.
                    c.moveToFirst();
                    int statusCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (statusCode == DownloadManager.STATUS_RUNNING){
                        long bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long total_size = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // Whole-number percent in long math: 512 of 2048 bytes gives 25.
                        final int dl_progress = (int) (bytes_downloaded * 100 / total_size);
                        // Once data is arriving, hand over to the completion receiver
                        if (dl_progress > 0) {
                            // The receiver is given the file name, download id and manager before
                            // it is registered, so it has them when ACTION_DOWNLOAD_COMPLETE
                            // arrives.
                            final AppDownloadDone onComplete = new AppDownloadDone();

                            onComplete.setFileName(unique_name);
                            onComplete.setFileId(downloadID, downloadManager);
                            ProgressDialog progressDialog = new ProgressDialog(context);
                            onComplete.setProgressDialog(progressDialog);

                            // Registered on the application context, so the registration does not
                            // depend on the calling screen.
                            context.getApplicationContext().registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            // Removes any pending post of this Runnable; returning without a
                            // repost is what ends the polling.
                            h.removeCallbacks(runnable);
                            return;
                        }
                    } else if (statusCode == DownloadManager.STATUS_SUCCESSFUL){
                        // A download that finishes before any positive progress was seen stops
                        // polling without registering the receiver.
                        h.removeCallbacks(runnable);
                        return;
                    } else if (statusCode == DownloadManager.STATUS_FAILED) {
                        // A failed download shows the toast and also stops polling.
                        Toast.makeText(context, R.string.MSG_DOWNLOAD_URL_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        h.removeCallbacks(runnable);
                        return;
                    }
                    c.close();
                    // Pending or paused downloads, and running ones still at 0 percent, are
                    // checked again in 500 ms.
                    h.postDelayed(runnable, 500);
                } catch (Exception e) { e.printStackTrace();
                    // Any exception, for example an empty cursor after the download was removed,
                    // stops polling.
                    h.removeCallbacks(runnable);
                }
            }
        };
        // The first check runs half a second after the request is enqueued.
        h.postDelayed(runnable, 500);
    }

    private String getUniqueFileName (String name) {
        // Example: if "app.apk" and "app.apk(1)" both exist, the loop tries "app.apk(1)", then
        // "app.apk(2)", and returns the latter; the counter goes after the full name, extension
        // included.
        File dir = Helper.getDownloadDir();
        unique_name = name;
        boolean searching = true;
        int n = 0;
        while (searching) {
            File file = new File(dir, unique_name);
            if (file.exists()){
                n++;
                unique_name = name + "(" + String.valueOf(n) + ")";
            }else {
                searching = false;
            }
        }
        return unique_name;
    }

    public long getId() {
        return downloadID;
    }
    public void cancelDownload (long id) {
        DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        // Cancels the download if it is running, and removes it and any partial or complete file
        // from DownloadManager.
        downloadManager.remove(id);
    }
    public static boolean isRunning (Context context, long id) {
        try {
            DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            if (downloadManager == null) {
                return false;
            }
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                cursor.moveToFirst();
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // True only for STATUS_RUNNING; pending, paused or finished downloads, unknown ids
                // and any exception give false.
                if (status == DownloadManager.STATUS_RUNNING) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static void addRunningDownload (Context context, int app_id, long download_id) {
        String all = getAllRunningDownloads(context);
        if (getAllRunningDownloads(context).length() > 0) {
            String[] total = all.split(",");
            if (total.length > 0) {
                for (String t:total) {
                    // Each entry is "app_id-download_id"; an app that already has an entry keeps
                    // its first download id, and the call changes nothing.
                    int id = Integer.parseInt(t.split("-")[0]);
                    if (app_id == id) {
                        return;
                    }
                }
            }
        }

        if (!all.equals("")) {
            all += ",";
        }
        // Example: "" becomes "7-42", and adding app 9 with download 55 then gives "7-42,9-55".
        all += String.valueOf(app_id) + "-" + String.valueOf(download_id);
        SharedPreferences sp = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("running_download", all);
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        editor.apply();
        return;
    }

    public static long isDownloadInListRunning (Context context,  int app_id) {
        String all = getAllRunningDownloads(context);
        if (getAllRunningDownloads(context).length() > 0) {
            String[] total = all.split(",");
            if (total.length > 0) {
                for (String t:total) {
                    int id = Integer.parseInt(t.split("-")[0]);
                    if (app_id == id) {
                        // Returns the download id of the first entry with this app id; 0 means
                        // none is stored.
                        return Long.parseLong(t.split("-")[1]);
                    }
                }
            }
        }
        return 0;
    }

    // Stored as a comma separated list of "app_id-download_id" entries
    private static String getAllRunningDownloads(Context context) {
        SharedPreferences sp = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
        return sp.getString("running_download", "");
    }
    public static void removeDownloadFromList (Context context, int app_id) {
        String all = getAllRunningDownloads(context);
        StringBuilder kept = new StringBuilder();
        for (String t : all.split(",")) {
            // Empty pieces, such as the single one that "".split(",") yields, are dropped along
            // with every entry for this app id: removing 7 from "7-42,9-55" leaves "9-55".
            if (t.isEmpty() || t.split("-")[0].equals(String.valueOf(app_id))) {
                continue;
            }
            if (kept.length() > 0) {
                kept.append(",");
            }
            kept.append(t);
        }
        all = kept.toString();
        SharedPreferences sp = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("running_download", all);
        editor.apply();
    }

    public interface onPercentageChangeListener {
        /**
         * The pollers below pass -1 to report an error or a missing record.
         */
        void onPercentageChange (long percent);
    }
    public interface onAdvancedPercentageChangeListener {
        /**
         * load_progress and total are passed on as DBDownloads returns them; on failure both are
         * 0.
         */
        void onPercentageChange (long percent, long load_progress, long total);
    }
    public static class showPercentage {
        /**
         * Last reported percentage, kept between polls.
         */
        long dl_progress = 0;
        Runnable r;
        /**
         * Cleared on success or error, so a run that is already queued does nothing.
         */
        boolean downloading = true;
        public showPercentage (final Context context, final long id, final onPercentageChangeListener listener) {
            Handler h = new Handler();
            final DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            r = new Runnable() {
                @Override
                public void run() {
                    if (downloading){
                        try {
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(id);
                            // With no service, the run returns without reporting anything or
                            // reposting.
                            if (downloadManager == null){
                                return;
                            }
                            Cursor c = downloadManager.query(q);
                            c.moveToFirst();
                            int statusCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // A finished download always reports exactly 100, judged from its
                            // status and not from byte counts.
                            if (statusCode == DownloadManager.STATUS_SUCCESSFUL){
                                c.close();
                                downloading = false;
                                h.removeCallbacks(r);
                                dl_progress = 100;
                                listener.onPercentageChange(dl_progress);
                                return;
                            }

                            // The sizes are read as longs before multiplying. 3,000,000 of
                            // 12,000,000 bytes gives 25.
                            long bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long total_size = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            c.close();
                            dl_progress = (bytes_downloaded * 100L / total_size);
                            // A negative result, as when the total reads -1 because it is not
                            // known yet, is reported as 0.
                            if (dl_progress <= 0) {
                                dl_progress = 0;
                            }
                            listener.onPercentageChange(dl_progress);
                            h.postDelayed(r, 1000);

                        }catch (Exception e) {
                            // Any exception, such as an empty cursor for a removed download or a
                            // total size of 0, reports -1 and stops polling.
                            e.printStackTrace();
                            downloading = false;
                            listener.onPercentageChange(-1);
                            h.removeCallbacks(r);
                        }
                    }
                }
            };
            // The first poll runs on a later turn of the Handler, not inside the constructor.
            h.postDelayed(r, 0);
        };
    }

    public static class showPercentageByFileId {
        boolean downloading = true;
        Runnable r;
        public showPercentageByFileId (final Context context, final int id, final onPercentageChangeListener listener) {
            final Handler h = new Handler();
            // Progress comes from DBDownloads, looked up by file id, rather than from
            // DownloadManager.
            final DBDownloads dbDownloads = new DBDownloads(context);
            r = new Runnable() {
                @Override
                public void run() {
                    if (downloading) {
                        try {
                            int percentage = dbDownloads.getProgressByFileId(id);
                            // -1 from the database is passed on and ends polling, without clearing
                            // downloading.
                            if (percentage == -1) {
                                listener.onPercentageChange(-1);
                                return;
                            }
                            // Any other value is reported and polled again a second later, 100
                            // included.
                            listener.onPercentageChange(percentage);
                            h.postDelayed(r, 1000);
                        }catch (Exception e){
                            e.printStackTrace();
                            downloading = false;
                            listener.onPercentageChange(-1);
                            h.removeCallbacks(r);
                        }

                    }
                }
            };
            h.postDelayed(r, 0);
        }
    }
    public static class showAdvancedPercentageByFileId {
        boolean downloading = true;
        Runnable r;
        public showAdvancedPercentageByFileId (final Context context, final int id, final onAdvancedPercentageChangeListener listener) {
            final Handler h = new Handler();
            final DBDownloads dbDownloads = new DBDownloads(context);
            r = new Runnable() {
                @Override
                public void run() {
                    if (downloading) {
                        try {
                            // Element 0 is treated as the percentage; elements 1 and 2 are passed
                            // on as the listener's load_progress and total.
                            long[] progress = dbDownloads.getAdvancedProgressByFileId(id);
                            if (progress[0] == -1) {
                                listener.onPercentageChange(-1, 0, 0);
                                return;
                            }
                            // At 100 the final values are reported and no further poll is posted.
                            if (progress[0] == 100) {
                                listener.onPercentageChange(progress[0], progress[1], progress[2]);
                                return;
                            }
                            listener.onPercentageChange(progress[0], progress[1], progress[2]);
                            h.postDelayed(r, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloading = false;
                            listener.onPercentageChange(-1, 0, 0);
                            h.removeCallbacks(r);
                        }

                    }
                }
            };
            h.postDelayed(r, 0);
        }
    }
    /**
     * Same as showAdvancedPercentageByFileId, but progress is looked up by package name.
     */
    public static class showAdvancedPercentageByPackageName {
        /**
         * Polls DBDownloads by package name every second with the same stop rules: -1 or 100 ends
         * polling, and an exception reports -1, 0, 0.
         */
        boolean downloading = true;
        Runnable r;
        public showAdvancedPercentageByPackageName (final Context context, final String package_name, final onAdvancedPercentageChangeListener listener) {
            final Handler h = new Handler();
            final DBDownloads dbDownloads = new DBDownloads(context);
            r = new Runnable() {
                @Override
                public void run() {
                    if (downloading) {
                        try {
                            long[] progress = dbDownloads.getAdvancedProgressByPackageName(package_name);
                            if (progress[0] == -1) {
                                listener.onPercentageChange(-1, 0, 0);
                                return;
                            }
                            if (progress[0] == 100) {
                                listener.onPercentageChange(progress[0], progress[1], progress[2]);
                                return;
                            }
                            listener.onPercentageChange(progress[0], progress[1], progress[2]);
                            h.postDelayed(r, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloading = false;
                            listener.onPercentageChange(-1, 0, 0);
                            h.removeCallbacks(r);
                        }

                    }
                }
            };
            h.postDelayed(r, 0);
        }
    }
    /**
     * Same as showPercentageByFileId, but progress is looked up by package name.
     */
    public static class showPercentageByPackageName {
        boolean downloading = true;
        Runnable r;

        public showPercentageByPackageName (final Context context, final String package_name, final onPercentageChangeListener listener){
            // Reports an int percentage by package name every second; -1 from DBDownloads or an
            // exception ends polling with -1, and any other value, 100 included, keeps it going.
            final Handler h = new Handler();
            final DBDownloads dbDownloads = new DBDownloads(context);
            r = new Runnable() {
                @Override
                public void run() {
                    if (downloading) {
                        try {
                            int percentage = dbDownloads.getProgressByPackageName(package_name);
                            if (percentage == -1) {
                                listener.onPercentageChange(-1);
                                return;
                            }
                            listener.onPercentageChange(percentage);
                            h.postDelayed(r, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloading = false;
                            listener.onPercentageChange(-1);
                            h.removeCallbacks(r);
                        }
                    }
                }
            };
            h.postDelayed(r, 0);
        }
    }
}
