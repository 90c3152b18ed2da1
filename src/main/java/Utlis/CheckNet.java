/*
 * Reports whether a Wi-Fi or mobile network is connected by scanning every NetworkInfo from
 * ConnectivityManager, and shows a toast when neither is. check and isNotConnected run the same
 * scan and return opposite answers.
 */
package Utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.renvoto.apkStore.R;

public class CheckNet {
    public boolean check (Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        boolean wifi = false, mobile = false;
        for (NetworkInfo ni : netInfo) {
            // Type names are matched without regard to case; an entry with any other type name
            // never sets a flag.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    wifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobile = true;
        }
        if (wifi || mobile) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Static inverse of check: true only when no WIFI or MOBILE entry reports isConnected.
     */
    public static boolean isNotConnected (Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        boolean wifi = false, mobile = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    wifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobile = true;
        }
        if (wifi || mobile) {
            return false;
        }else {
            return true;
        }
    }
    public static void ShowErrorWithToast (Context context) {
        // A null context skips the toast silently.
        if (context != null) {
            Toast.makeText(context,R.string.MSG_CONNECTION_FAILED,Toast.LENGTH_SHORT).show();
        }
    }

    public static void CheckNetAndShowError (Context context){
        // Nothing is shown while a connection exists.
        if (CheckNet.isNotConnected(context)) {
            CheckNet.ShowErrorWithToast(context);
        }
    }
}
