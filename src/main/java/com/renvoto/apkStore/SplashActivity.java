/*
 * Checks a remote update manifest at startup, then opens either the update screen or the main
 * screen. When the network check passes, it fetches a JSON array and reads min_version,
 * latest_version and latest_version_file from the first object. If the installed version code is
 * below min_version it opens UpdateActivity with the file URL, and otherwise MainActivity. Being
 * offline, a request failure or a parse error also leads to MainActivity. Each launch finishes the
 * splash, so back does not return to it. The remaining helpers keep a last-check time and an
 * update flag in this activity's private preferences.
 */
package com.renvoto.apkStore;

import Utlis.AppsManager;
import Utlis.Helper;
import Utlis.CheckNet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.renvoto.apkStore.data.User;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
     */
    long checkInterval = 1000 * 60 * 60 * 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set: the splash only starts the check, and a later callback launches the
        // next screen.
        checkUpdate();
    }

    private void startAppNormally() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens MainActivity with the update details as extras, under the same keys
     * startUpdateActivity uses.
     */
    private void startApp(String method, String url, int new_version, String new_version_name , String new_features) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("method", method);
        intent.putExtra("url", url);
        intent.putExtra("new_version", new_version);
        intent.putExtra("new_version_name", new_version_name);
        intent.putExtra("new_features", new_features);
        startActivity(intent);
        finish();
    }

    /**
     * Opens UpdateActivity with method, URL, version code, version name and feature text as
     * extras, then finishes the splash.
     */
    private void startUpdateActivity(String method, String url, int new_version, String new_version_name , String new_features) {
        Intent intent = new Intent(this, UpdateActivity.class);
        intent.putExtra("method", method);
        intent.putExtra("url", url);
        intent.putExtra("new_version", new_version);
        intent.putExtra("new_version_name", new_version_name);
        intent.putExtra("new_features", new_features);
        startActivity(intent);
        finish();
    }

    public void checkUpdate() {
        CheckNet checkNet = new CheckNet();
        // Offline: goes straight to the main screen without asking for the manifest.
        if (checkNet.check(this)) {

            User u = new User(this);
            Map<String, String> params = u.getCheckUserInf();
            final JSONObject jsonParams = new JSONObject(params);

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, "https://dl.updates-host.example/app_update/update.json", null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    JSONObject object;
                    try {
                        // An empty array makes getJSONObject(0) throw, which falls into the catch
                        // below and starts the app normally.
                        object = response.getJSONObject(0);
                        int current_v = AppsManager.getVersionCode(getPackageName() , SplashActivity.this);

                        // Skips launching anything if the splash was destroyed while the request
                        // was pending.
                        if (!isDestroyed()) {
                            int min_v = object.getInt("min_version");
                            int latest_v = object.getInt("latest_version");
                            String app_url = object.getString("latest_version_file");
                            Log.v("app_update current_v : " , String.valueOf(current_v));
                            Log.v("app_update min_v : " , String.valueOf(min_v));
                            Log.v("app_update latest_v : " , String.valueOf(latest_v));
                            // Only the minimum forces the update. With installed version 12 and
                            // min_version 15, the update screen opens with latest_version. With
                            // installed version 15 or more, the app starts normally even if a
                            // newer version exists.
                            if (current_v < min_v) {
                                startUpdateActivity("from_url", app_url, latest_v, "", "");
                            } else {
                                startAppNormally();
                            }
                        }
                    } catch (JSONException e) {
                        Log.v("app_update error : " , e.toString());
                        e.printStackTrace();
                        // A malformed manifest, including one with a missing key, still lets the
                        // app start.
                        startAppNormally();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.v("app_update error : " , error.toString());
                    error.printStackTrace();
                    // Any Volley error, including a timeout after the retries, ends in a normal
                    // start.
                    startAppNormally();
                }
            });
            // The first attempt waits 10,000 ms, with up to 2 retries (three attempts in all) and
            // Volley's default backoff multiplier.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            Helper.send(this, jsonArrayRequest);


        } else {
            startAppNormally();
        }
    }

    /**
     * Saves the current time under last_check; apply writes to disk in the background.
     */
    public void set_last_check() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("last_check", System.currentTimeMillis());
        editor.apply();
    }
    /**
     * A stored 0 means no check was ever recorded. The first call then records now and returns
     * now, so it reports a check as just made.
     */
    public long get_last_check() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        long last_check = sharedPref.getLong("last_check", 0);
        if (last_check == 0) {
            set_last_check();
            return System.currentTimeMillis();
        } else {
            return last_check;
        }
    }
    public void set_need_update(int new_version_status) {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("need_update", new_version_status);
        editor.apply();
    }
    /**
     * Any non-zero stored need_update gives false. Otherwise the stored value, 0 by default, is
     * compared with the installed version code.
     */
    public boolean get_need_update() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        int need_update = sharedPref.getInt("need_update", 0);
        if (need_update != 0) {
            return false;
        } else {
            return AppsManager.getVersionCode(getPackageName(), this) == need_update;
        }
    }

}
