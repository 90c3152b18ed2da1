/*
 * Vibrates the device once for a given number of milliseconds, doing nothing when the context or
 * the vibrator service is missing.
 */
package Utlis;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.Nullable;

public class VibrateHelper {
    public static void vibrate(@Nullable Context context, long milliseconds) {
        if(context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator != null) {
                // API 26 and up use a one-shot effect at amplitude 10 out of 255; older versions
                // take the plain duration call.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, 10));
                } else
                    vibrator.vibrate(milliseconds);
            }
        }
    }
}
