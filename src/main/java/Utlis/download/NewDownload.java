/*
 * Downloads one file over HTTP into the directory given by Helper.getDownloadDir(), resuming from
 * any bytes already on disk, and keeps the file's row in DBDownloads and a notification in step.
 * downloadNewFile drives the transfer: it marks the row STARTING, copies 8 KB chunks into the
 * file, and about once a second writes progress, works out remaining time and refreshes an ongoing
 * notification. The row also carries control: a CANCELED or PAUSED state read from it ends the
 * loop, while the notification's buttons send CANCEL, PAUSE or RESUME intents to the Downloader
 * service. Success marks the row COMPLETED and posts a notification that opens the file; I/O
 * errors mark it FAILED.
 */
package Utlis.download;

import Utlis.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;

import com.renvoto.apkStore.Downloader;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NewDownload {


    Context context;
    private DBDownloads dbDownloads;
    /**
     * Speed is recomputed on every fourth progress write. The counter starts at 4 and speed at 0,
     * so write 1 computes it, writes 2 to 4 count down to 0, and write 5 computes again.
     */
    private int MEDIUM_TIMES_TO_CALCULATE_SPEED=4;


    public NewDownload(Context context){
        this.dbDownloads= new DBDownloads(context);
        this.context=context;
    }

    /**
     * Blocks for the whole transfer, and Android refuses network access on the main thread. fileID
     * keys every row update, notificationId names the notification and is the request code of its
     * button intents, and filename is resolved inside the download directory.
     */
    public void downloadNewFile(int notificationId,int fileID,String filename, String url) {

        dbDownloads.changeStateByFileId(fileID,DownloadItem.STARTING);

        long total = 0;
        long downloaded = 0;
        long time, lastDownloaded = 0, lastTime = 0;
        long speed = 0;
        // Minimum milliseconds between two progress writes. Because lastTime starts at 0, the very
        // first chunk already triggers both the state check and a progress write.
        int WRITE_TIME_LIMIT = 1000;
        int progress = 0;
        boolean firstOnProgress = false;
        int speedCalculationNeeded = MEDIUM_TIMES_TO_CALCULATE_SPEED;


        try{
            // A name such as "../x" resolves outside the download directory and is rejected before
            // any connection opens. The outer catch then marks the row FAILED.
            File file = new File(Helper.getDownloadDir(), filename);
            File downloadDir = new File(Helper.getDownloadDir(), ".");
            if (!isInsideDirectory(downloadDir, file))
                throw new IOException("Invalid file name: " + filename);

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection(); 
            urlConnection.setConnectTimeout(DownloadItem.TIME_OUT); 
            urlConnection.setReadTimeout(DownloadItem.TIME_OUT); 

            BufferedOutputStream bufOutStream;
            FileOutputStream fileOutputStream ;
            if (file.exists()) {
                downloaded = file.length();
                // Request headers must be set before getResponseCode, which sends the request.
                urlConnection.setRequestProperty("Range", "bytes=" + (file.length()) + "-");
                // A server that ignores the range answers 200 with the whole file, which then
                // replaces the part on disk.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    downloaded = 0;
                // Appends only when the server honours the range. For example, with 4000 bytes on
                // disk and a 206 answer, new bytes go after byte 4000; with a 200 answer, or an
                // empty existing file, the file is truncated and rewritten.
                fileOutputStream = new FileOutputStream(file.getPath(), downloaded > 0);
                // For a ranged answer the content length counts only the remaining bytes, so
                // adding the bytes on disk gives the full size. getContentLength returns -1 when
                // the server sends no length.
                total=downloaded+urlConnection.getContentLength();
            } 
            else {
                fileOutputStream = new FileOutputStream(file.getPath(), false);
                total= urlConnection.getContentLength();
            }

            bufOutStream = new BufferedOutputStream(fileOutputStream);

            try {
                if(total!=0)
                    dbDownloads.setSizeByFileId(fileID,total);


                // HttpURLConnection throws an IOException here for error status codes. It passes
                // the inner catch, which handles only timeouts, and the outer catch marks the row
                // FAILED.
                InputStream responseStream = urlConnection.getInputStream();

                byte[] buffer = new byte[8192];

                for (int read; (read = responseStream.read(buffer)) >= 0; ) {
                    time = System.currentTimeMillis();
                    // look for cancel or pause requests at most every half second
                    if (time - lastTime > 500) {
                        // The state is checked on every chunk read more than 500 ms after the last
                        // progress write. The chunk just read is dropped before it is counted or
                        // written, so the bytes on disk still match what a later Range request
                        // will ask for.
                        int state=dbDownloads.getDownloadStateByFileId(fileID);
                        if(state==DownloadItem.CANCELED){
                            // The row and the partial file stay as they are; only the notification
                            // goes.
                            hideNotification(notificationId);
                            return;

                        }
                        else if(state==DownloadItem.PAUSED)  {
                            // The file is kept, so a later call for the same filename finds it on
                            // disk and asks for the rest with a Range request. The notification
                            // switches to the pause icon with a Resume button.
                            updateNotification(filename,progress,notificationId,fileID,"",true);
                            return;
                        }
                    }
                    downloaded += read;

                    bufOutStream.write(buffer, 0, read);


                    // Completion is detected here only when the byte count exactly equals total;
                    // a file of unknown length is done when its stream ends, after the loop.
                    if(downloaded==total) {
                        // The last bytes reach the file before the row and the notification say done.
                        bufOutStream.flush();
                        dbDownloads.updateProgressByFileId(fileID,100,downloaded);
                        dbDownloads.changeStateByFileId(fileID,DownloadItem.COMPLETED);

                        raiseNotification(file,notificationId,filename);
                        // Nothing is left to read, and a progress update below would replace the
                        // complete notification.
                        break;
                    }

                    if ((System.currentTimeMillis() - lastTime) > WRITE_TIME_LIMIT) {

                        if (!firstOnProgress){
                            // RUNNING is written once, on the first progress write, which is
                            // normally the first chunk.
                            dbDownloads.changeStateByFileId(fileID,DownloadItem.RUNNING);
                            firstOnProgress=true;
                        }
                        // Integer math in thousands of bytes. For example, 5,000,000 of 10,000,000
                        // bytes gives 5000*100/10000 = 50. A total under 1000 bytes, or none
                        // reported, shows 0 until the file is done.
                        progress=total/1000>0 ? (int)((downloaded/1000 * 100)/(total/1000)) : 0;

                       dbDownloads.updateProgressByFileId(fileID,progress,downloaded);

                        if(speedCalculationNeeded==0 || speed==0){
                            speedCalculationNeeded=MEDIUM_TIMES_TO_CALCULATE_SPEED;
                            speed = this.getDownloadSpeed(downloaded, lastDownloaded, lastTime);
                        }

                        // The notification is refreshed before lastTime and lastDownloaded move,
                        // so the remaining time is worked out over the interval since the previous
                        // write.
                        this.updateNotification(filename,progress,notificationId,fileID,getRemainingTime(downloaded, lastDownloaded, lastTime, total, speed),false);

                        lastTime = System.currentTimeMillis();
                        lastDownloaded = downloaded;

                        speedCalculationNeeded--;
                    }
                }

                bufOutStream.flush();
                // The stream ended before the count reached total. With no length reported
                // that is the whole file; otherwise the connection was cut short.
                if(downloaded!=total) {
                    if(urlConnection.getContentLength()>=0)
                        throw new IOException("Connection closed after " + downloaded + " of " + total + " bytes");
                    // The content length is negative here, and total was built from it, so only
                    // the byte count is trusted as the final size.
                    dbDownloads.updateProgressByFileId(fileID,100,downloaded);
                    dbDownloads.changeStateByFileId(fileID,DownloadItem.COMPLETED);
                    raiseNotification(file,notificationId,filename);
                }
            }
            catch (SocketTimeoutException ste){
                // Caught inside so that the connection is still disconnected by the finally below
                // before the row is marked FAILED.
                this.showNotificationError(ste.toString(),notificationId);
                dbDownloads.changeStateByFileId(fileID,DownloadItem.FAILED);
            }finally {
                // Reached on every way out of the inner try, including the cancel and pause
                // returns, so the file and the connection are released each time.
                fileOutputStream.getFD().sync();
                bufOutStream.close();
                urlConnection.disconnect();
            }
        }catch (IOException ioe){ 
            this.showNotificationError(ioe.toString(),notificationId);
            dbDownloads.changeStateByFileId(fileID,DownloadItem.FAILED);
        }finally {
            // Runs after every outcome, success, failure, cancel or pause alike, but calls
            // syncAllDownloads only once no download is counted as active.
            if(dbDownloads.getActiveDownloadCount()==0)
                dbDownloads.syncAllDownloads();

        }

    }



    /**
     * A separator is added to the directory path so that a sibling such as "/dl2/f" is not taken
     * as inside "/dl". Canonical paths resolve "..", and on most systems symbolic links, before
     * the prefix test.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
            dirPath += File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private void hideNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    private void raiseNotification(File file,int notificationId,String fileName) {


        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "downloads");
        nb.setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        nb.setContentTitle(context.getString(R.string.download_complete))
                .setContentText(fileName)
                .setSmallIcon(android.R.drawable.stat_sys_download_done);

        // A content URI with FLAG_GRANT_READ_URI_PERMISSION lets the viewer app read the file
        // without access to the app's storage.
        Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is looked up by notificationId.
        notifyIntent.setDataAndType(FileProvider.getUriForFile(context, "com.example.apkStore.provider", file),new DBDownloads(context).getMimeTypeById(notificationId));
        notifyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(appIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, nb.build());
    }

    private void updateNotification(String filename,int progress,int notificationId,int download_id,String remaining_time,boolean pause) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, this.buildUpdateNotification(filename,progress,notificationId,download_id,remaining_time,pause));
    }

    /**
     * The notification is ongoing, so it cannot be swiped away while the transfer runs. Cancel is
     * always offered; the pause flag chooses between a Resume and a Pause button and the matching
     * icon.
     */
    private Notification buildUpdateNotification(String filename,int progress,int notificationId,int download_id,String remaining_time,boolean pause) {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context,"downloads");

        nb.setContentTitle(filename)
                .setOngoing(true)
                .setContentText(context.getString(R.string.remaining_time)+" :"+remaining_time)
                .setProgress(100, progress, false);
        nb.setContentIntent(getDownloadPageIntent(download_id));
        nb.addAction(0,context.getString(R.string.button_cancel),this.getDownloadOptionIntent(notificationId,download_id,"CANCEL"));
        nb.setSubText(String.valueOf(progress)+" %");
        if(pause){
            nb.setSmallIcon(android.R.drawable.ic_media_pause);
            nb.addAction(0,context.getString(R.string.button_resume),this.getDownloadOptionIntent(notificationId,download_id,"RESUME"));
        }else{
            nb.setSmallIcon(android.R.drawable.stat_sys_download);
            nb.addAction(0,context.getString(R.string.button_pause),this.getDownloadOptionIntent(notificationId,download_id,"PAUSE"));
        }
        return nb.build();
    }

    private PendingIntent getDownloadOptionIntent(int notificationId,int download_id,String option_type) {

        Intent notifyIntent = new Intent(context, Downloader.class);
        notifyIntent.putExtra(DownloadItem.COLUMN_ID, download_id);
        notifyIntent.putExtra("notification_id", notificationId);
        notifyIntent.setAction(option_type);

        // Each option uses its own action string and each download its notification id as the
        // request code, so every download's CANCEL, PAUSE and RESUME get separate PendingIntents.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one of the same download and action.
        PendingIntent pendingIntent = PendingIntent.getService(context, notificationId, notifyIntent,  PendingIntent.FLAG_UPDATE_CURRENT);


        return pendingIntent;
    }

    /**
     * Opens AppActivity with no extras. Request code 0 and no flags make every download's
     * notification share this one PendingIntent.
     */
    private PendingIntent getDownloadPageIntent(int download_id) {

        Intent notifyIntent = new Intent(context, AppActivity.class);
        return PendingIntent.getActivity(context, 0, notifyIntent, 0);
    }


    /**
     * Callers reach this only more than 1000 ms after lastTime, so the divisor is at least
     * 1,000,000. On the first write lastTime is 0, so the whole epoch time is the divisor and the
     * result is 0, which makes the next write compute speed again. For example, 2,000,000 bytes
     * over 1000 ms gives 2,000,000*1024/1,000,000 = 2048.
     */
    private long getDownloadSpeed(long downloaded,long lastDownloaded,long lastTime){
        return ((downloaded - lastDownloaded)*1024) / ((System.currentTimeMillis() - lastTime)*1000);
    }


    private String getRemainingTime(long downloaded,long lastDownloaded,long lastTime,long total,long speed){

        // The first write has lastTime 0 and lastDownloaded 0, so it always shows the
        // "calculating" text.
        if(lastTime==0||lastDownloaded==0||total==0)
            return context.getString(R.string.calculating);


        String res="";
        long t;
        // The rate is recomputed here from the interval since the last write, in the same way as
        // getDownloadSpeed.
        speed=((downloaded - lastDownloaded)*1024) / ((System.currentTimeMillis() - lastTime)*1000);
        if(speed==0)
            return context.getString(R.string.calculating);

        // t is split using thousandths of a second. For example, t = 3,725,000 gives 1 hour,
        // leaving 125,000, then 2 minutes, leaving 5000, then 5 seconds: "1hour and 2 minute
        // 5second ".
        t=(total-downloaded)/speed ;

        if(t>1000*60*60*24) {
            long days = Math.abs(t / (1000 * 60 * 60 * 24));
            res = String.valueOf(days)+"days ";
            t-=days*(1000 * 60 * 60 * 24);
        }
        if(t>1000*60*60) {
            long hours = Math.abs(t / (1000 * 60 * 60));
            if(res.length()>0)res+="and ";
            res += String.valueOf(hours)+"hour ";
            t-=hours*(1000 * 60 * 60);
        }
        if(t>1000*60) {
            long minutes = Math.abs(t / (1000 * 60));
            if(res.length()>0)res+="and ";
            res += String.valueOf(minutes)+" minute ";
            t-=minutes*(1000 * 60);
        }
        if(t<1000*60)
            res += String.valueOf(t / 1000)+"second ";

        // A value that splits evenly ends at t = 0. For example, 120,000 gives "2 minute 0second
        // ", but the "calculating" text is returned instead.
        if(t==0)
            return context.getString(R.string.calculating);


        return res;
    }

    /**
     * Uses the same notificationId, so the error replaces the progress notification. Its title is
     * the exception's toString().
     */
    private void showNotificationError(String error,int notificationId) {


        NotificationCompat.Builder nb = new NotificationCompat.Builder(context,"downloads");
        nb.setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        nb.setContentTitle(error)
                .setSmallIcon(android.R.drawable.stat_notify_error);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, nb.build());
    }

}
