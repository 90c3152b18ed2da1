/*
 * Registers the low-importance downloads notification channel that notifications need from API 26
 * on; the channel id and its user-visible name are both downloads.
 */
package Utlis;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {

    public static final String CHANNEL_DOWNLOADS = "downloads";
    public static final String CHANNEL_DOWNLOADS_ID = "downloads";

    public static void createChanelDownload(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // create the silent downloads channel once
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The existence check makes repeated calls do nothing, so the sound is cleared only
            // when the channel is first created.
            if (notificationManager.getNotificationChannel(CHANNEL_DOWNLOADS_ID) == null) {
                NotificationChannel androidChannel = new NotificationChannel(CHANNEL_DOWNLOADS_ID,
                        CHANNEL_DOWNLOADS, NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(androidChannel);
                notificationManager.getNotificationChannel(CHANNEL_DOWNLOADS_ID).setSound(null, null);
            }
        }

    }
}
