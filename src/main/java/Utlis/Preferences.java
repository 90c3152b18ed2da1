/*
 * Gives short access to a named private SharedPreferences file:
 * Preferences.with(context).getFile(name) returns a PrefMethod whose getters read one key with a
 * default and whose setters write one key each.
 */
package Utlis;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private Context context;

    private Preferences(Context context) {
        this.context = context;
    }

    static public Preferences with(Context context) {
        return new Preferences(context);
    }

    public PrefMethod getFile(String file_name) {
        return new PrefMethod(context.getSharedPreferences(file_name, Context.MODE_PRIVATE));
    }

/**
 * An inner class, so each instance holds a reference to the Preferences that created it.
 */
public class PrefMethod {
    SharedPreferences preferences;

    public PrefMethod(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value, but a process that dies first can lose it.
        editor.apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

}
}
