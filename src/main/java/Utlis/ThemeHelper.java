/*
 * Maps a theme number saved in the app's private "user" preferences to a style resource and
 * applies it. saveTheme and getTheme share the "theme" key. Each of the three update methods reads
 * that number and picks from its own family of styles: without an action bar, with a title bar, or
 * with a transparent status bar. An update method must run before views are inflated, since
 * Android applies a theme only to views created after setTheme.
 */
package Utlis;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvoto.apkStore.R;

public class ThemeHelper {

    /**
     * Theme numbers as stored by saveTheme; each matches the literal case label of the same number
     * in the switches below, so changing a value means changing every switch too.
     */
    public static int THEME_GREEN = 0, THEME_NIGHT = 1, THEME_ORANGE = 2, THEME_BLUE = 3, THEME_GREY = 4, THEME_CRIMSON = 5;

    /**
     * Picks the no-action-bar style for the saved number; any number outside 0 to 5 falls back to
     * plain AppTheme rather than to a no-action-bar style.
     */
    public static void updateTheme(final Context context) {
        int theme = getTheme(context);
        int resId;
        switch (theme) {
            case 0:
                resId = R.style.AppTheme_NoActionBar;
                break;
            case 1:
                resId = R.style.AppThemeNightMode_NoActionBar;
                break;
            case 2:
                resId = R.style.AppTheme_color2_NoActionBar;
                break;
            case 3:
                resId = R.style.AppTheme_color3_NoActionBar;
                break;
            case 4:
                resId = R.style.AppTheme_color4_NoActionBar;
                break;
            case 5:
                resId = R.style.AppTheme_color5_NoActionBar;
                break;
            default:
                resId = R.style.AppTheme;
                break;
        }
        // Sets the style on the application context as well as the given one, so both carry the
        // chosen theme.
        context.setTheme(resId);
        context.getApplicationContext().setTheme(resId);
    }
    /**
     * Same mapping as updateTheme but to the styles without the NoActionBar suffix; case 0 and the
     * default both give AppTheme.
     */
    public static void updateThemeWithTitle(final Context context) {
        int theme = getTheme(context);
        int resId;
        switch (theme) {
            case 0:
                resId = R.style.AppTheme;
                break;
            case 1:
                resId = R.style.AppThemeNightMode;
                break;
            case 2:
                resId = R.style.AppTheme_color2;
                break;
            case 3:
                resId = R.style.AppTheme_color3;
                break;
            case 4:
                resId = R.style.AppTheme_color4;
                break;
            case 5:
                resId = R.style.AppTheme_color5;
                break;
            default:
                resId = R.style.AppTheme;
                break;
        }
        context.setTheme(resId);
        context.getApplicationContext().setTheme(resId);
    }

    /**
     * Transparent-status-bar variant; unknown numbers fall back to TransStatusTheme, the same
     * style as case 0.
     */
    public static void updateThemeTransStatus(final Context context) {
        int theme = getTheme(context);
        int resId;
        switch (theme) {
            case 0:
                resId = R.style.TransStatusTheme;
                break;
            case 1:
                resId = R.style.AppThemeNightMode_TransStatus;
                break;
            case 2:
                resId = R.style.TransStatusTheme_Color2;
                break;
            case 3:
                resId = R.style.TransStatusTheme_Color3;
                break;
            case 4:
                resId = R.style.TransStatusTheme_Color4;
                break;
            case 5:
                resId = R.style.TransStatusTheme_Color5;
                break;
            default:
                resId = R.style.TransStatusTheme;
                break;
        }
        context.setTheme(resId);
        context.getApplicationContext().setTheme(resId);
    }
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getTheme call right after already sees the new number.
     */
    public static void saveTheme(final Context context, int theme) {
        // File name and key must match getTheme.
        SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("theme", theme);
        editor.apply();
    }

    public static int getTheme(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns 3, the value of THEME_BLUE, when nothing has been saved yet.
        return sharedPref.getInt("theme", 3);
    }
}
