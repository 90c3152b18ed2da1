/*
 * Shows a paged, pull-to-refresh list of apps for one category, with a banner ad above it. The
 * category id and title arrive as intent extras. get_data is the one path for the first load, the
 * refresh gesture and scroll-triggered paging: it sends a Volley GET for the URL built from id,
 * page_n and per_page, and turns the "results" array into AppData rows. The scroll listener, the
 * refresh listener and the response callbacks share page_n, loading and adapter. Page 1 builds a
 * fresh adapter, any later page is appended, and page_n advances only after a page parses.
 */
package com.renvoto.apkStore.home;

import Utlis.CheckNet;
import Utlis.Helper;
import Utlis.LocaleHelper;
import Utlis.ThemeHelper;
import Utlis.download.DBDownloads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.SearchActivity;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.data.DataUrl;
import com.renvoto.apkStore.data.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {

    private String id;
    private int last_visible_items;
    private LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    List<AppData> appDataList;
    SwipeRefreshLayout swipeRefreshLayout;
    AppAdapter adapter;
    User usr = new User(this);
    /**
     * page_n is the number of the next page to ask for. It starts at 1, a refresh resets it to 1,
     * and it grows by one per parsed page; per_page is sent unchanged with every request.
     */
    private int page_n = 1, per_page = 20;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is updated before setContentView, so any theme it sets is in force when the
        // layout is inflated.
        ThemeHelper.updateTheme(this);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        set_up_ads();

        // The launching intent must carry extras holding "id" and "title"; without extras
        // getExtras returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        String title = bundle.getString("title");
        TextView txt_title = toolbar.findViewById(R.id.title);
        txt_title.setText(title);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
       layoutManager = new LinearLayoutManager(CategoryActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        appDataList = new ArrayList<>();
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setProgressViewOffset(true, 0, 50);
        // The refresh spinner is shown up front so the first load looks like a refresh; every
        // outcome of get_data turns it off again.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat
                .getColor(this, R.color.colorPrimary));
        // The first page is requested directly; the scroll and refresh listeners below build the
        // same URL with the current page_n.
        get_data(DataUrl.getCategoryApps(CategoryActivity.this, id, page_n, per_page));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                total_items_count = layoutManager.getItemCount();
                last_visible_items = layoutManager.findLastVisibleItemPosition();

                // Paging fires when the last visible row is within visible_threshold (5) of the
                // end. With 20 rows, last visible position 15 gives 20 <= 20 and loads, while
                // position 14 gives 20 <= 19 and does not.
                if (!loading && total_items_count <= (last_visible_items + visible_threshold)) {
                    // loading is set before the delayed request so further scroll events do not
                    // queue more requests. A parsed page clears it; a failed one also removes the
                    // loading row, so scrolling asks again.
                    loading = true;
                    adapter.showProgress();
                    // The request runs 2000 ms later and reads page_n at that moment, not when the
                    // scroll happened.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            get_data(DataUrl.getCategoryApps(CategoryActivity.this, id, page_n, per_page));
                        }
                    }, 2000);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page_n to 1 makes the response path build a new adapter, so the
                // refreshed first page replaces the whole list instead of being appended.
                page_n = 1;
                get_data(DataUrl.getCategoryApps(CategoryActivity.this, id, page_n, per_page));
            }
        });

        RelativeLayout search = findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home item closes the screen; the event is still passed on to super.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void set_up_ads(){
        // A 50dp-high banner is created in code and added to banner_container, which must exist in
        // activity_category.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad load failures are shown to the user as a long toast; the other callbacks do
                // nothing.
                Toast.makeText(CategoryActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd();
    }

    /**
     * Requests one page from url and shows it. Page 1 replaces the list and later pages append to
     * it. Nothing is requested while offline.
     */
    private void get_data(final String url) {

        // Ids of running downloads are read once, before the request, and later matched against
        // each app's package name. A download that starts or ends while the request is in flight
        // is not seen.
        DBDownloads db = new DBDownloads(this);
        final List downloads_ids = db.getRunningIdsByFileId();

        boolean connected = new CheckNet().check(this);
        // Offline, no request is made and the spinner is stopped. If this call came from paging,
        // the loading row is removed and loading is cleared so a later scroll can try again.
        if (!connected) {
            Toast.makeText(this, R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
            if (loading) { adapter.hideProgress(); loading = false; }
            return;
        }
        User user = new User(this);
        Map<String, String> params = user.getCheckUserInf();
        final JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // appDataList is replaced by a new list for each response, so it holds
                        // only this page's rows.
                        appDataList = new ArrayList();
                        try {
                            // A response that arrives after the activity is destroyed is dropped
                            // before any view is touched.
                            if (isDestroyed()) { return; }
                            // Every key read below is required. A missing "results" array, or a
                            // missing field in any entry, throws JSONException, which discards the
                            // whole page and goes to the catch block.
                            JSONArray jArray = response.getJSONArray("results");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject app = jArray.getJSONObject(i);
                                AppData appData = new AppData();
                                appData.name = app.getString("title");
                                appData.package_name = app.getString("appId");
                                appData.image = app.getString("icon");
                                appData.rating = app.getString("scoreText");
                                appData.url = app.getString("url");
                                appData.id = app.getInt("id");
                                appData.type = app.getString("type");
                                // An app counts as downloading when its package name is among the
                                // running download ids. Those rows get download_id 6 and the
                                // downloading flag; all others get download_id 0.
                                boolean downloading = downloads_ids.contains(appData.package_name);
                                if (downloading) {
                                    appData.download_id = 6;
                                    appData.downloading = true;
                                } else {
                                    appData.download_id = 0;
                                }
                                appData.button_text = getString(R.string.button_install);
                                appDataList.add(appData);
                            }
                            // page_n is still the number of the page just fetched here, because it
                            // is only incremented further down.
                            if (page_n == 1) {
                                adapter = new AppAdapter(CategoryActivity.this, appDataList, layoutManager);
                                adapter.showRating();
                                // With the item animator removed, row inserts and removals are not
                                // animated; the cache keeps up to 20 off-screen row views bound.
                                recyclerView.setItemAnimator(null);
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setItemViewCacheSize(20);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // The loading row added by the scroll listener is removed before
                                // the new page is appended, so the new rows follow the existing
                                // ones directly.
                                adapter.hideProgress();
                                adapter.showRating();
                                adapter.addNewPage(appDataList);
                            }
                            // page_n grows only after a successful parse, so a failed page is
                            // asked for again with the same number, while an empty results array
                            // still advances it. Example: after page 1 parses, page_n is 2 and the
                            // next scroll requests page 2.
                            loading = false;
                            page_n++;
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed page ends paging the same way as a network error: the
                            // loading row is removed, the spinner stopped and the exception text
                            // shown.
                            if (loading) { adapter.hideProgress(); loading = false; }
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
                            Toast.makeText(CategoryActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors, including one left after the retries run out, clear the loading
                // state so scrolling can ask for the page again.
                if (loading) { adapter.hideProgress(); loading = false; }
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
                Toast.makeText(CategoryActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
        // Each attempt waits up to 25000 ms, with at most 2 retries using Volley's default backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Helper.send(CategoryActivity.this, jsonObjectRequest);
    }

    /**
     * Localization
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // This activity's resources come from the context returned by LocaleHelper, so its locale
        // applies before any string is loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onDestroy() {
        // The banner's resources are released before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * total_items_count is refreshed from the layout manager on every scroll event and is used
     * only for the paging test.
     */
    private int total_items_count;
    private int visible_threshold = 5;
    /**
     * loading is true from the moment a scroll triggers paging until that page is parsed or fails,
     * and it blocks further paging meanwhile.
     */
    boolean loading = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
