/*
 * Static helpers used across the app: sending Volley requests, reading theme colours and drawable
 * ids, converting between dp and pixels, creating folders in external storage, putting an activity
 * in full screen, sizing ImageViews after layout, and reading storage state and layout direction.
 * The methods share no state; each reads what it needs from the Context or Environment it is
 * given.
 */
package Utlis;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class Helper {
    /** Sends the request on a queue of its own, whose threads stop once the request is finished. */
    public static void send(Context context, Request<?> request) {
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> finished) {
                queue.stop();
            }
        });
        queue.add(request);
    }

    public static int getColorAttr(Context context , int id_color){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs true, an attribute that points to a colour resource is followed through
        // to the colour, so data holds the packed ARGB value.
        theme.resolveAttribute(id_color, typedValue, true);
        @ColorInt int color = typedValue.data;
        return color ;
    }

    public static  int getImageId(String name , Context context){
        // Returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name , "drawable" , (context).getPackageName());
    }

   public static int dp2px(int dpValue , Context context) {
        float scale = Float.valueOf(context.getResources().getDisplayMetrics().density);
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 100 dp at
        // density 2.625 gives 262.5 + 0.5, which becomes 263.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidthPX(Context context){
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        // The width goes through whole dp and back, so the result can be a pixel short: 1080 px at
        // density 2.625 is 411 dp, which dp2px turns into 1079.
        int dp_width=(int)(dm.widthPixels/dm.density);

        return dp2px(dp_width,context);
    }
    public static int getScreenHeightPX(Context context){
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        int dp_height=(int)(dm.heightPixels/dm.density);

        return dp2px(dp_height,context);
    }

    public static int getScreenWidthDP(Context context){
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        // The division truncates, so 1080 px at density 2.625 reports 411 dp.
        int dp_width=(int)(dm.widthPixels/dm.density);

        return dp_width;
    }
    public static int getScreenHeightDP(Context context){
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        int dp_height=(int)(dm.heightPixels/dm.density);

        return dp_height;
    }

    public static File getDownloadDir(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
    public static String getDownloadedFile(String name){
        // Builds the path only; nothing checks that such a file exists.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + name;
    }

    /*** path : the directory inside external storage in which the folder is created*/
    public static File CreateDir(String path , String folder_name ){
        // A non-empty path gets a leading slash, so path docs and folder x give docs/x under the
        // storage root, while an empty path puts the folder straight under the root.
        path = path.length()>0?"/"+path:path;
        String default_path = Environment.getExternalStorageDirectory().getAbsolutePath()+path;
        File folder = new File(default_path , folder_name);
        if (!folder.exists()) {
            // The mkdirs result is not checked, so the returned folder can still be missing when
            // storage is unavailable or not writable.
            folder.mkdirs();
        }
        return folder ;
    }
    public static File CreatePublicDir(String folderName){
        File folder = new File(Environment.getExternalStorageDirectory(),folderName);
        if (!folder.exists()){
            folder.mkdirs();
        }
        return folder;
    }

    public static String getPackageNameFolder(Context context)
    {
        File folder = new File(Environment.getExternalStorageDirectory(),context.getPackageName());
        if (!folder.exists()){
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static String getSdCardDir(){
        // System.getenv returns null when the variable is not set on the device.
        return System.getenv("SECONDARY_STORAGE");
    }

    public static void setFullScreen(Context context)
    {
        // context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity)context;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // hide the navigation bar in sticky immersive mode
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void setHeightEqualWidth(final ImageView iv)
    {
        // Runs later on the UI thread, after layout has given the view its width; read earlier,
        // getWidth would return 0.
        iv.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = iv.getLayoutParams();
                // Changes the existing params in place, so settings from the parent layout are
                // kept; requestLayout makes the new height take effect.
                params.height = iv.getWidth();
                iv.requestLayout();
            }
        });
    }

    /*** Scales the image so its height is the given percent of the screen width, keeping its aspect ratio.**/
    public static void resizeImage(final ImageView iv ,final int setHeightPercentToWide )
    {
        iv.post(new Runnable() {
            @Override
            public void run() {
                if (iv.getContext() == null){
                    return;
                }
                int screen_width = Helper.getScreenWidthPX(iv.getContext());
                // Example: on a 1080 px screen with 50, target_height is 540; a view 400 wide and
                // 270 high gives percent 50 and target_width 800, keeping the 400:270 ratio.
                int target_height = (screen_width * setHeightPercentToWide) / 100;
                // Integer percentages drop fractions, so the width can land slightly off the exact
                // ratio.
                int percent = (iv.getHeight() * 100) / target_height;
                int target_width = (iv.getWidth() * 100) / percent;
                // These are LinearLayout params, so the view is expected to sit in a LinearLayout;
                // they replace any earlier params and add a 2 dp end margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(target_width,target_height);
                params.setMarginEnd(Helper.dp2px(2,iv.getContext()));
                iv.setLayoutParams(params);
            }
        });
    }

    public static void resizeImage(final ImageView iv ,final int image_wide,final int image_height,final int setHeightPercentToScreenWide )
    {
        iv.post(new Runnable() {
            @Override
            public void run() {
                if (iv.getContext() == null){
                    return;
                }
                int target_height = (Helper.getScreenWidthPX(iv.getContext()) * setHeightPercentToScreenWide) / 100;
                // Same arithmetic as the other overload, but from the image size passed in rather
                // than the view's current size, so it does not depend on the view having been
                // measured.
                int percent = (image_height * 100) / target_height;
                int target_width = (image_wide * 100) / percent;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(target_width,target_height);
                params.setMarginEnd(Helper.dp2px(2,iv.getContext()));
                iv.setLayoutParams(params);
            }
        });
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted volume counts as writable; read-only media returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isRTL(Context context){
        // Uses the given context's configuration, so a context returned by LocaleHelper.setLocale
        // reports the direction set there for the chosen language.
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            return true;
        return false;
    }
    public static int getLayoutDirection(Context context){
        return context.getResources().getConfiguration().getLayoutDirection();
    }

}
