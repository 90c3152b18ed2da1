/*
 * Reports whether storage and install permissions are held right now, without asking the user for
 * them. Below API 23 permissions are granted at install time, so each check returns true there.
 */
package Utlis;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionManager  {

    public static boolean checkStorage(Context context)
    {
        boolean granted = false;
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
            // Reflects the current grant, which the user can revoke from settings at any time, so
            // callers check again before each use.
            int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            granted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }else {
            granted = true;
        }
        return granted;
    }

    public static boolean checkReadFile(Context context) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
            int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            granted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }else {
            granted = true;
        }
        return granted;
    }

    public static boolean checkInstallPermission(Context context)
    {
        boolean granted = false;
        // From API 26 installs from unknown sources are an app-op the user allows per app, which
        // the declared permission does not show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            granted = context.getPackageManager().canRequestPackageInstalls();
        } else if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
            // On API 23 to 25 this is a plain manifest permission check.
            int permissionCheck = context.checkSelfPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            granted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }else {
            granted = true;
        }
        return granted;
    }

}
