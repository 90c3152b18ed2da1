package com.renvoto.apkStore.appFiles;

import Utlis.AppsManager;
import Utlis.CacheHelper;
import Utlis.CheckNet;
import Utlis.DownloadFile;
import Utlis.Helper;
import Utlis.LocaleHelper;
import Utlis.PermissionManager;
import Utlis.SaveImage;
import Utlis.ThemeHelper;
import Utlis.bugs.compareVersionName;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.renvoto.apkStore.Downloader;
import com.renvoto.apkStore.DownloaderOption;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.adapter.AppPagerAdapter;
import com.renvoto.apkStore.appFiles.comments.AddCommentsActivity;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.data.DataUrl;
import com.renvoto.apkStore.home.AppAdapter;
import com.renvoto.apkStore.home.history.DBHistory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app's page: header with icon, name, rating and the install button, then the details and
 * reviews tabs. The "data" extra says which app; the page loads it from data.url, or by data's
 * store id when it has no url, and records the visit in the history. The "activity parent" extra
 * callers add only names the screen they came from; nothing here reads it.
 */
public class AppActivity extends AppCompatActivity {

    private AppData data;
    private ImageView image;
    private TextView name, rate;
    private Button install;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ReviewFragment reviewFragment;
    private DBDownloads dbDownloads;
    private JSONObject jsonObjectUpdates = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before any views are inflated.
        ThemeHelper.updateTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        // Opened from the download notification there is no "data", so nothing to show.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || bundle.getSerializable("data") == null) {
            finish();
            return;
        }
        data = (AppData) bundle.getSerializable("data");
        // Lists send the store id as "id" as well; data's own id is used when it has one. It only
        // matters when data has no url either; the answer's id is used from then on.
        if (data.id == 0)
            data.id = bundle.getInt("id");

        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        rate = findViewById(R.id.rate);
        install = findViewById(R.id.install);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        dbDownloads = new DBDownloads(this);

        // getting cache updates for show status of Button if is update
        if (CacheHelper.isFileModified(this, "updates", CacheHelper.THREE_DAYS)) {
            try {
                jsonObjectUpdates = new JSONObject(CacheHelper.getStringCacheFile(this, "updates"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // What the list already knows shows at once; the answer fills in the rest.
        showHeader(data);
        if (data.button_text != null)
            install.setText(data.button_text);

        get_data(data.url != null ? data.url : DataUrl.getApp(data.id));
    }

    private void get_data(final String url) {

        if (!new CheckNet().check(this)) {
            Toast.makeText(this, R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {

                // The answer can arrive after the page was closed.
                if (isFinishing() || isDestroyed()) return;

                AppData app = new AppData(object);
                app.url = url;
                // The icon the list saved is kept; it shows before the image url loads.
                app.Cache_image = data.Cache_image;
                data = app;

                showHeader(data);
                showButtonState();
                setInstallButton();
                setTabs(object);
                addToHistory();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Helper.send(this, request);
    }

    private void showHeader(AppData appData) {
        name.setText(appData.name);
        rate.setText(appData.rating);
        if (appData.Cache_image != null) {
            SaveImage.loadImageFromStorage(this, appData.Cache_image, image);
        } else {
            Glide.with(this).load(appData.image).placeholder(R.drawable.default_img4).into(image);
        }
    }

    /**
     * The tabs and new comments use the store id from the answer. The details are pushed into
     * AppDetailsFragment and the reviews loaded, once both pages exist.
     */
    private void setTabs(JSONObject object) {
        AppPagerAdapter adapter = new AppPagerAdapter(getSupportFragmentManager(), data.id, this);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        // AppPagerAdapter mirrors its pages in RTL: details is the last page there.
        int details_position = Helper.isRTL(this) ? adapter.getCount() - 1 : 0;
        int reviews_position = Helper.isRTL(this) ? 0 : 1;
        tabLayout.getTabAt(details_position).setText(R.string.tab_details);
        tabLayout.getTabAt(reviews_position).setText(R.string.tab_reviews);

        // As in HomeFragment: in RTL the pager opens on its last index and the tab strip is LTR.
        if (Helper.isRTL(this)) {
            viewPager.setCurrentItem(adapter.getCount() - 1);
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // The pager would only add the pages on its next layout; adding them now lets the
        // details be pushed at once. The pager finds them again by their tags.
        adapter.startUpdate(viewPager);
        final AppDetailsFragment details = (AppDetailsFragment) adapter.instantiateItem(viewPager, details_position);
        reviewFragment = (ReviewFragment) adapter.instantiateItem(viewPager, reviews_position);
        adapter.finishUpdate(viewPager);

        try {
            details.showDescription(object.getString("description"));
            details.showNews(object.getString("recentChanges"), data.version_name,
                    object.getString("androidVersionText"), object.getString("genre"));
            // Trimming waits for the placeholders' resizing, posted when they were attached: one
            // removed before its layout has no height to scale from and divides by zero.
            final int shots_count = object.getJSONArray("screenshots").length();
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    details.addEmptyScreenShots(shots_count);
                }
            });
            details.ShowShots(object.getJSONArray("screenshots"), 0);
            details.get_data2(object.getString("similar"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reviewFragment.get_data();

        findViewById(R.id.add_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppActivity.this, AddCommentsActivity.class);
                intent.putExtra("post_id", data.id);
                // Request code 1, as CommentsAdapter uses for replies.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * The same states, in the same order, as AppAdapter's rows: running, installed, done, update,
     * install.
     */
    private void showButtonState() {
        if (dbDownloads.getRunningDownloads().contains(data.package_name)) {
            showDownloadPercentage();
        } else if (AppsManager.getApps(this).contains(data.package_name)) {
            String version_name_from_install = AppsManager.getVersionName(data.package_name, this);
            if (data.version_name != null && version_name_from_install != null) {
                if (compareVersionName.isNeedUpdate(version_name_from_install, data.version_name)) {
                    install.setText(R.string.button_update);
                } else {
                    install.setText(R.string.open);
                }
            }
        } else if (new AppAdapter(this, new ArrayList<AppData>(), null).getRecentlyCompleteDownloads().contains(data.package_name)) {
            // The lists' own scan of the downloaded archives.
            install.setText(R.string.button_done);
        } else if (jsonObjectUpdates.has(data.package_name)) {
            install.setText(R.string.button_update);
        } else {
            install.setText(R.string.button_install);
        }
    }

    private void showDownloadPercentage() {
        new DownloadFile.showPercentageByPackageName(this, data.package_name, new DownloadFile.onPercentageChangeListener() {
            @Override
            public void onPercentageChange(long percentage) {
                if (percentage == 100) {
                    install.setText(R.string.button_done);
                } else if (percentage == -1) {
                    install.setText(R.string.button_install);
                } else {
                    install.setText("  " + String.valueOf(percentage) + " %  ");
                }
            }
        });
    }

    /**
     * The actions of AppAdapter's install button; update downloads as install does, tagged
     * "update" as AppsUpdateAdapter tags it.
     */
    private void setInstallButton() {
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // check internet
                if (CheckNet.isNotConnected(AppActivity.this)) {
                    CheckNet.ShowErrorWithToast(AppActivity.this);
                    return;
                }

                String text = install.getText().toString();

                // open case
                if (text.equalsIgnoreCase(getString(R.string.open))) {
                    AppsManager.launchApp(AppActivity.this, data.package_name);
                }

                // install and update case
                else if (text.equalsIgnoreCase(getString(R.string.button_install)) || text.equalsIgnoreCase(getString(R.string.button_update))) {

                    if (!PermissionManager.checkStorage(AppActivity.this)) {
                        ActivityCompat.requestPermissions(AppActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }

                    String file_name = data.name.replace(" ", "_") + "." + data.type;
                    Intent intent = new Intent(AppActivity.this, Downloader.class);
                    long download_id = dbDownloads.insert(data.package_name, data.id, data.name, data.image,
                            file_name, "application/vnd.android.package-archive");
                    if (text.equalsIgnoreCase(getString(R.string.button_update)))
                        dbDownloads.setCategory(download_id, "update");

                    // waits in the queue until the service takes it
                    dbDownloads.changeStateByPackageName(data.package_name, DownloadItem.SCHEDULE);

                    // start the service only when no download is already running
                    if (dbDownloads.getDownloadsByState(DownloadItem.RUNNING, System.currentTimeMillis() - DownloadItem.TIME_OUT).size() == 0) {
                        intent.setAction("START");
                        intent.putExtra("id", download_id);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                    }

                    showDownloadPercentage();
                }

                // done case
                else if (text.equalsIgnoreCase(getString(R.string.button_done))) {
                }

                // a running percentage: cancel download; the percentage then turns back to install
                else {
                    Intent intent = new Intent(AppActivity.this, DownloaderOption.class);
                    intent.setAction("CANCEL");
                    intent.putExtra("package_name", data.package_name);
                    intent.putExtra("notifi_id", -1);
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Stored under the package name as the JSON HistoryFragment reads.
     */
    private void addToHistory() {
        JSONObject history = new JSONObject();
        try {
            history.put("title", data.name);
            history.put("appId", data.package_name);
            history.put("icon", data.image);
            history.put("scoreText", data.rating);
            history.put("url", data.url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new DBHistory(this).insert(data.package_name, history.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A comment or a reply was added: reload the reviews.
        if (requestCode == 1 && resultCode == RESULT_OK && reviewFragment != null) {
            reviewFragment.get_data();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
