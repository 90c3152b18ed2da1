/*
 * Queries the PackageManager for installed apps, launch intents and version data, each through a
 * static method that takes the caller's Context. Failures are absorbed: an unknown package gives
 * null or 0 instead of an exception, and an app without a launch intent is simply not started.
 */
package Utlis;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppsManager {

    /**
     * Returns package names of installed apps without FLAG_SYSTEM.
     */
    public static List<String> getApps(Context context) {

        List<String> packageNames = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // The two flags are OR-ed into one bit mask that asks for extra data per entry; only
        // packageName and flags are read below.
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : apps) {
            try {
                // System apps are left out, including updated system apps, which keep FLAG_SYSTEM;
                // all other apps are kept in the order PackageManager returns them.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    packageNames.add(appInfo.packageName);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
        return packageNames;
    }

    public static void launchApp(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        // Null when the package is not installed or has no launcher entry, and then nothing is
        // started.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static String getVersionName (String package_name, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(package_name,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package gives callers null.
            return null;
        }
        return pInfo.versionName;
    }
    public static int getVersionCode (String package_name, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(package_name,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for an unknown package.
            return 0;
        }
        return pInfo.versionCode;
    }


}
