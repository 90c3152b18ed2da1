/*
 * Lists the installed non-system apps for which the server reports a newer version. The first load
 * starts from whichever of onViewCreated or setUserVisibleHint runs first with the fragment
 * visible, and calls getData(true). getData(true) reads the cached "updates" JSON when CacheHelper
 * accepts it; otherwise it sends the comma-joined package list from get_packages_ids to the server
 * and caches the reply. show_data then filters installed apps through isUpdateAvailable and
 * switches between the list and the empty layout. Pull-to-refresh calls getData(false), which
 * skips the cache.
 */
package com.renvoto.apkStore.allAps;

import Utlis.CacheHelper;
import Utlis.Helper;
import Utlis.CheckNet;
import Utlis.bugs.compareVersionName;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.data.DataUrl;
import com.renvoto.apkStore.data.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatesAppFragment extends Fragment {
    int position_to_uninstall = 0;
    private LinearLayoutManager layoutManager;
    boolean loading = false;
    List<AppData> data;
    RecyclerView recyclerView;
    AppsUpdateAdapter adapter;
    LinearLayout no_download;
    SwipeRefreshLayout swipeRefreshLayout;
    private int last_visible_items;
    private int total_items_count;
    private int id;
    /**
     * Once cleared it stays false for the fragment's lifetime, so later loads come only from
     * pull-to-refresh.
     */
    private boolean firstLoadPending = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_installed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        no_download = view.findViewById(R.id.no_download);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // refresh data
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getData(false);
                    }
                }
        );

        // This and setUserVisibleHint can both trigger the first load. firstLoadPending is
        // cleared before fetching, so only the first of the two calls loads.
        if (this.getUserVisibleHint() && this.firstLoadPending) {
            this.firstLoadPending = false;
            this.getData(true);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the fragment is added with its view shown, so this never
        // reaches getData before onViewCreated has bound swipeRefreshLayout and the other views.
        // In that case onViewCreated does the first load instead.
        if (isVisible() && isVisibleToUser && firstLoadPending) {
            firstLoadPending = false;
            getData(true);
        }
    }

    /**
     * With load_cache true and an accepted cache file, the cached text is parsed and shown with no
     * network call. A JSONException is only logged and leaves the screen as it was. In every other
     * case the request goes to the server, or a toast appears when CheckNet reports no connection.
     */
    private void getData(boolean load_cache) {
        if (getActivity() == null) return;

        if (load_cache && CacheHelper.isFileModified(getActivity(), "updates", CacheHelper.THREE_DAYS)) {
            try {
                show_data(new JSONObject(CacheHelper.getStringCacheFile(getActivity(), "updates")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            if (new CheckNet().check(getActivity())) {

                swipeRefreshLayout.setProgressViewOffset(true, 0, 50);
                swipeRefreshLayout.setRefreshing(true);
                // Configure the refreshing colors
                swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // The user info map becomes the JSON body attached to the GET request.
                Map<String, String> map = new User(getActivity()).getCheckUserInf();
                JSONObject jsonBody = new JSONObject(map);

                JsonObjectRequest jsonRequest = new JsonObjectRequest
                        (Request.Method.GET, DataUrl.getUpdates(getActivity(), get_packages_ids()), jsonBody, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject object) {

                                // The fragment may be detached by the time Volley answers.
                                // Returning here skips both the view updates and the cache write.
                                if (getActivity() == null) return;

                                swipeRefreshLayout.setRefreshing(false);
                                show_data(object);

                                // The cache is written only after a successful response, so the
                                // next getData(true) can show this same reply without the network.
                                CacheHelper.createStringCacheFile(getActivity(), object.toString(), "updates");

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                if (getActivity() == null) return;
                                swipeRefreshLayout.setRefreshing(false);
                                CheckNet.ShowErrorWithToast(getActivity());
                            }
                        });

                // Allows a 15000 ms timeout and 2 retries with Volley's default backoff
                // multiplier.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        15000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Helper.send(getActivity(), jsonRequest);
            } else {
                Toast.makeText(getActivity(), R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void show_data(JSONObject object) {
        // The list is replaced before the activity check, so a detached call still leaves data as
        // an empty list.
        data = new ArrayList<>();
        if (getActivity() == null) return;
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> allInstalledPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
        for (ApplicationInfo appInfo : allInstalledPackages) {
            try {
                // Uses the same system-app filter as get_packages_ids, so the apps shown come from
                // the same set that was sent to the server.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    AppData appData = new AppData();
                    appData.name = appInfo.loadLabel(pm).toString();
                    appData.icon = appInfo.loadIcon(pm);
                    appData.package_name = appInfo.packageName;
                    // version_code is fixed at 0. version_name receives the server's
                    // latest_version, not the installed version.
                    appData.version_code = 0;
                    if (object.has(appData.package_name)) {
                        appData.version_name = object.getJSONObject(appData.package_name).getString("latest_version");
                        appData.id = object.getJSONObject(appData.package_name).getInt("post_id");
                    }
                    // If a package is removed between listing and this lookup, getPackageInfo
                    // throws. The catch below then drops only that app.
                    String installed_version = pm.getPackageInfo(appInfo.packageName, 0).versionName;
                    if (isUpdateAvailable(appInfo.packageName, installed_version, object))
                        data.add(appData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        swipeRefreshLayout.setRefreshing(false);
        if (data.size() > 0) {

            // The host activity must be an AppManagementActivity, or this cast throws. The badge
            // count is sent only when at least one update was found.
            AppManagementActivity activity = ((AppManagementActivity) getActivity());
            if (activity != null) activity.showUpdatesNum(data.size());

            // dismiss no_download_layout
            no_download.setVisibility(View.GONE);

            // show list
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, so each refresh replaces the whole list.
            adapter = new AppsUpdateAdapter(getActivity(), data, layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            // show no_download_layout
            recyclerView.setVisibility(View.GONE);
            no_download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false when the package is missing from the response, when its latest_version is
     * empty, or when the JSON is malformed. Otherwise the answer comes from
     * compareVersionName.isNeedUpdate. For example, an installed "1.2" and a server "1.3" are
     * passed in that order as (installed, latest).
     */
    public boolean isUpdateAvailable(String package_name, String version_name, JSONObject object) {
        try {
            if (object.has(package_name)) {
                if (object.getJSONObject(package_name).getString("latest_version").length() > 0)
                    return compareVersionName.isNeedUpdate(version_name, object.getJSONObject(package_name).getString("latest_version"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins the names of non-system packages with commas. For example, packages a.b and c.d give
     * "a.b,c.d". When there is no activity, the result is an empty string.
     */
    private String get_packages_ids() {
        String ids = "";
        if (getActivity() == null) return ids;
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> allInstalledPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
        for (ApplicationInfo appInfo : allInstalledPackages) {
            try {
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    // A comma is added only between two non-empty parts. The first name goes in
                    // without one, and an empty package name adds nothing.
                    if (ids.length() > 0 && appInfo.packageName.length() > 0)
                        ids += "," + appInfo.packageName;
                    else
                        ids += appInfo.packageName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

}
