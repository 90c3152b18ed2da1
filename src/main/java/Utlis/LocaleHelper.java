/*
 * Picks the app language, keeps it in preferences and applies it to a Context. The language code
 * is stored in the default shared preferences under SELECTED_LANGUAGE, while an auto flag lives in
 * a separate private file named user; once auto is on, setLocale takes the device language
 * whatever code it is given. onAttach reads the stored code and passes it to setLocale, which
 * rewrites the configuration and returns the context to use. The class also builds lang and
 * country query parameters for URLs, and LanguageChooser shows a dialog that stores a new choice.
 */
package Utlis;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.renvoto.apkStore.R;

import java.util.Locale;

public class LocaleHelper {

    public static String getLanguage(Context context){
        // Falls back to the device language both when nothing is stored and when the stored code
        // is neither ar nor en, so a stored fr gives the device language.
        String language = getPersistedData(context , getDeviceLang());
        if (language.equals("ar") | language.equals("en"))
        {
            return language;
        }
        return getDeviceLang();
    }

    public static String getLanguageName(Context context){
        String language = getPersistedData(context , getDeviceLang());
        // The auto check comes first, so with auto on the result is auto even when a code is
        // stored.
        if (isAuto(context)){
            return "auto";
        }
        // Any stored code other than ar is shown as English.
        if (language.equals("ar"))
        {
            return "العربية";
        }else
            return "English";
    }

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context) {
        String lang = getPersistedData(context, getDeviceLang());
        return setLocale(context, lang);
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = getPersistedData(context, defaultLanguage);
        return setLocale(context, lang);
    }

    public static Context setLocale(Context context, String language) {
        // An explicit auto request sets the flag; isAuto can also report true when no flag has
        // been stored yet.
        if (language.equals("auto") || isAuto(context)) {
            setAuto(context , true);
            language = getDeviceLang();
        }
        // The effective code is stored, never the word auto, so later reads through
        // getPersistedData get a real language code.
        persist(context, language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the locale goes into a new configuration context that the caller must
            // use; older versions change the given context's resources in place and return that
            // same context.
            return updateResources(context, language);
        }

        return updateResourcesLegacy(context, language);
    }

    private static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static void persist(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the JVM default locale, which isAuto compares against.
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    private static void setAuto(Context context , boolean set){
        // The flag lives in the user file, apart from the default preferences that hold the
        // language code.
        SharedPreferences.Editor editor = context.getSharedPreferences("user" , Context.MODE_PRIVATE).edit();
        editor.putBoolean("lang_auto" , set);
        editor.apply();
    }

    public static boolean isAuto(Context context){
        SharedPreferences preferences = context.getSharedPreferences("user" , Context.MODE_PRIVATE);
        // With no flag stored yet, auto counts as on when the stored language (or the device
        // language if none is stored) matches the current default locale: a fresh install on an ar
        // device reads ar on both sides and returns true.
        if ( preferences.getBoolean("lang_auto" ,
                getPersistedData(context , getDeviceLang()).equals(Locale.getDefault().getLanguage()))
                ){
            return true;
        }else
            return false;
    }

    public static String getDeviceLang(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Reads the system-wide configuration, so the result is not affected by the locale
            // this class applies to app contexts or to the JVM default.
            return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        }else {
            return Resources.getSystem().getConfiguration().locale.getLanguage();
        }
    }

    public static String getCountryCode(Context context){
        String country;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }else {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        // Locales without a region give an empty country, so the SIM country is tried next, and eg
        // is the last fallback.
        if (country.length() ==0)
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
        }
        if (country.length() ==0)
        {
            country = "eg";
        }
        // Lower-cased in every case, so EG from the locale becomes eg.
        return country.toLowerCase();
    }

    public static String getUrlLocalePrefix(Context context){
        // Example result: lang=en&country=us.
        return "lang="+getLanguage(context)+"&"+"country="+getCountryCode(context);
    }

    public static String withUrlLocalePrefix(Context context ,String url_last_part){
        // Appends with & when the URL already has a query, otherwise starts one: items?page=2
        // becomes items?page=2&lang=en&country=us, and items becomes items?lang=en&country=us.
        if (url_last_part.contains("?")){
            return  url_last_part + "&" +  LocaleHelper.getUrlLocalePrefix(context);
        }else {
            return url_last_part + "?" +  LocaleHelper.getUrlLocalePrefix(context);
        }
    }

    public static class LanguageChooser{
        private static final String[] language_names = {"auto","English","العربية"};
        /**
         * Evaluated once at class load, so index 0 keeps the device language from that moment.
         * Indices match language_names: 0 auto, 1 en, 2 ar.
         */
        private static final String[] language_codes = {getDeviceLang(),"en","ar"};
        /**
         * Static, so one value is shared by every dialog; the save button reads whatever the last
         * click left here.
         */
        private static int selected;

        /**
         * The dialog is shown from the constructor, so creating a LanguageChooser opens it; a null
         * context returns without showing anything.
         */
        public LanguageChooser(final Context context, final onLanguageChangeListener listener ){
            if (context == null){
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title_select_language);

            // Starts at auto, and stays there when auto is off but the language is neither ar nor
            // en.
            selected = 0;

            if (isAuto(context)){
                selected = 0;
            }
            else if (getLanguage(context).equals("ar")) {
                selected = 2;
            } else if (getLanguage(context).equals("en")){
                selected = 1;
            }

            builder.setSingleChoiceItems(language_names, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    selected = which;
                }
            });

            builder.setNegativeButton(context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                }
            });

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // Order matters: setLocale may swap the code for the device language while the
                    // old auto flag is still set, so setAuto then records the new choice and
                    // persist writes the chosen code last.
                    setLocale(context, language_codes[selected]);
                    setAuto(context , selected == 0 );
                    persist(context, language_codes[selected]);
                    // The listener gets the display name, such as English or auto, not the code.
                    listener.onLanguageChange(language_names[selected]);
                }
            });
        builder.show();
        }

        public interface onLanguageChangeListener
        {
            void onLanguageChange(String language);
        }
    }

}
