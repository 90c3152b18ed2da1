/*
 * Reads and writes per-user settings in the private SharedPreferences file "user", opening it on
 * each call through the stored context. getCheckUserInf instead reports the device's default
 * locale.
 */
package com.renvoto.apkStore.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class User {
    public Context context;

    public User(Context context) {
        this.context = context;
    }

    /**
     * This constructor leaves context null, so getCheckUserInf is the only method that works on
     * such an instance; the preference methods dereference context.
     */
    public User() {

    }

    public void set_boolean(String key, boolean value) {
        SharedPreferences local_prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor local_edit = local_prefs.edit();
        local_edit.putBoolean(key, value);
        // apply updates the in-memory values at once and writes them to disk in the background.
        local_edit.apply();
    }

    public boolean get_boolean(String key, boolean defaultValue) {
        SharedPreferences local_prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return local_prefs.getBoolean(key, defaultValue);
    }

    public void set_token(String token) {
        SharedPreferences local_prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor local_edit = local_prefs.edit();
        local_edit.putString("token", token);
        local_edit.apply();
    }

    public String getToken() {
        SharedPreferences local_prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns an empty string when no token has been stored.
        return local_prefs.getString("token", "");
    }

    public Map<String, String> getCheckUserInf() {
        Map<String, String> params = new HashMap<>();
        {
            // Language and country come from the default locale, not from the app language chosen
            // through LocaleHelper.
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("device_country", Locale.getDefault().getCountry());
        }
        return params;
    }
}
