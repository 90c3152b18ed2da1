/*
 * Searches a backend app catalogue and lists the matches as tappable rows. Inserting text runs an
 * automatic search capped at 10 rows, the search button runs one capped at 120, and deleting text
 * clears the list. Before sending a new request, startSearch cancels the one still held in
 * jsonObjectRequest, so an older query's response does not replace a newer one. showResult
 * inflates a row per result, and tapping a row opens AppActivity with that app's data. Theme and
 * locale are applied before any view is built.
 */
package com.renvoto.apkStore;

import Utlis.CheckNet;
import Utlis.Helper;
import Utlis.LocaleHelper;
import Utlis.ThemeHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private RelativeLayout loading;
    private LinearLayout result;
    /**
     * The request in flight, kept so the next search can cancel it; null until the first search.
     */
    JsonObjectRequest jsonObjectRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views use it.
        ThemeHelper.updateTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText search_text = findViewById(R.id.search_text);
        ImageView searchButton = findViewById(R.id.btn_search);
        loading = findViewById(R.id.loading);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        result = findViewById(R.id.result);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button search: up to 120 rows from the current text.
                startSearch(search_text.getText().toString() , 120);
            }
        });

        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count is the number of characters just inserted. A pure deletion gives 0 and clears
                // the list instead of searching.
                if (count > 0) {
                    // auto search
                    startSearch(charSequence.toString() , 10);
                } else {
                    // Deleting text hides the spinner and empties the list rather than searching a
                    // shorter query.
                    loading.setVisibility(View.GONE);
                    if (result.getChildCount() > 0) {
                        result.removeAllViews();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    /**
     * Shows the spinner and clears old rows at once. If offline, it hides the spinner again and
     * shows an error toast without sending anything. result_count is passed on to showResult as
     * the row cap.
     */
    public void startSearch(String txt , int result_count) {
        loading.setVisibility(View.VISIBLE);
        if (result.getChildCount() > 0) {
            result.removeAllViews();
        }

        if (CheckNet.isNotConnected(this)) {
            loading.setVisibility(View.GONE);
            CheckNet.ShowErrorWithToast(this);
        } else {

            // Cancelling the older request keeps its response from arriving after this one and
            // filling the list with stale rows.
            if (jsonObjectRequest != null) {
                jsonObjectRequest.cancel();
            }

            // Uri.encode escapes the query, so "two words" is sent as q=two%20words and a
            // character such as & cannot end the parameter early.
            jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.store-backend.example/api/apps/?q=" + Uri.encode(txt), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loading.setVisibility(View.GONE);
                    try {
                        // A response without a "results" array throws JSONException, which is only
                        // logged, leaving the list empty and the spinner hidden.
                        showResult(response.getJSONArray("results"), txt, result_count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    loading.setVisibility(View.GONE);
                    // On a network or server failure the spinner is hidden and the same error
                    // toast as when offline is shown.
                    CheckNet.ShowErrorWithToast(SearchActivity.this);
                }
            });

            Helper.send(this, jsonObjectRequest);

        }
    }

    /**
     * Clears the list again, then adds rows in array order until resultCount is reached. With 25
     * results and a cap of 10, rows 0 to 9 are added and the loop breaks at 10. A missing field
     * throws JSONException out of the loop, so rows added before it stay shown.
     */
    private void showResult(JSONArray array, final String search_key, int resultCount) {
        try {
            if (result.getChildCount() > 0) {
                result.removeAllViews();
            }
            for (int i = 0; i < array.length(); i++) {
                if (i < resultCount) {
                    // After the activity is destroyed, no row is inflated and Glide is not started
                    // for it.
                    if (!this.isDestroyed()) {
                        JSONObject object = array.getJSONObject(i);
                        final AppData appData = new AppData();
                        appData.name        = object.getString("title");
                        appData.package_name = object.getString("appId");
                        appData.image        = object.getString("icon");
                        appData.rating       = object.getString("scoreText");
                        // All five keys must be present; getString throws on a missing one.
                        appData.url          = object.getString("url");

                        View view = getLayoutInflater().inflate(R.layout.item_search, null, false);
                        ImageView image = view.findViewById(R.id.image);
                        TextView name = view.findViewById(R.id.name);
                        TextView version_name = view.findViewById(R.id.version_name);

                        // Glide loads the icon asynchronously into the row's image view.
                        Glide.with(this).load(appData.image).into(image);
                        name.setText(appData.name);
                        // The rating text goes into the view named version_name.
                        version_name.setText(appData.rating);

                        result.addView(view);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each row's listener captures its own AppData, so tapping opens
                                // the app that row shows.
                                startAppActivity(0, appData, search_key);
                            }
                        });

                    }
                } else {
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends id, the AppData as a Serializable under "data", and a fixed parent label under
     * "activity parent" to AppActivity.
     */
    private void startAppActivity(int id, AppData app, String title) {
        Intent intent = new Intent(this, AppActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putSerializable("data" , app);
        bundle.putString("activity parent" , "app page visit from search");

        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button closes the screen, just as the back icon does.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Wraps the base context through LocaleHelper.onAttach before the activity uses it, so
     * resources follow the locale that helper supplies.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
