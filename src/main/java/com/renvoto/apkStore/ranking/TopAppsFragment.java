/*
 * Shows one ranked app list in a pull-to-refresh RecyclerView and picks the request URL from the
 * "page" argument set by the pager adapter. The first load starts in onViewCreated or in
 * setUserVisibleHint, whichever first sees the tab visible, and a pull to refresh restarts from
 * page 1. get_tab_data chooses the URL and get_data sends a Volley GET. Its listener turns the
 * "results" array into AppData items, then either creates a new AppAdapter or appends to the
 * current one, depending on the shared page_n counter.
 */
package com.renvoto.apkStore.ranking;

import Utlis.CheckNet;
import Utlis.Helper;
import Utlis.LocaleHelper;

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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.data.User;
import com.renvoto.apkStore.home.AppAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopAppsFragment extends Fragment {

    /**
     * Read by the response listener: 1 means replace the list, any higher value means append. It
     * is reset to 1 before every first load and refresh, and incremented after each parsed
     * response.
     */
    private int page_n = 1;
    private int per_page = 20;
    private int item_count = 0;
    private int visible_threshold = 5;
    boolean loading = false;

    RecyclerView recyclerView;
    AppAdapter adapter;
    List<AppData> appDataList;
    ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private int last_visible_items, total_items_count;
    private int id;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-shot guard per view: whichever of onViewCreated and setUserVisibleHint first sees the tab
     * visible starts the load, and the other then skips it.
     */
    private boolean firstLoadPending = true;

    /**
     * Which of the four lists to load, 0 to 3, taken from the "page" argument in onViewCreated.
     */
    private int tabPosition = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top_apps, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        if(getArguments() != null) {
            tabPosition = getArguments().getInt("page", 0);
        }

        // Covers a tab that is already visible when its view is built. Tabs swiped to later are
        // started from setUserVisibleHint. A view built again for this instance loads again.
        firstLoadPending = true;
        if (getUserVisibleHint() && firstLoadPending && (getActivity() != null)) {
            firstLoadPending = false;
            page_n = 1;

            // The spinner is pushed to offset 50 while loading and is put back to 100 once a
            // response or an error arrives.
            swipeRefreshLayout.setProgressViewOffset(true, 0, 50);
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            get_tab_data();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page_n makes the next response build a new adapter, which replaces the
                // list instead of appending to it.
                page_n = 1;
                get_tab_data();
            }
        });
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is true only once the view exists and is attached, so swipeRefreshLayout is
        // set here. A hint that arrives before onViewCreated falls through, and onViewCreated
        // starts the load instead.
        if (isVisible() && isVisibleToUser && firstLoadPending && (getActivity() != null)) {
            firstLoadPending = false;
            page_n = 1;

            swipeRefreshLayout.setProgressViewOffset(true, 0, 50);
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            get_tab_data();
        }

    }

    private void get_tab_data() {
        // Tab 0 has no other query, so the locale part follows "?"; the other tabs append it with
        // "&". Positions outside 0–3 send no request.
        String locale_url = LocaleHelper.getUrlLocalePrefix(getActivity());
        switch (tabPosition) {
            case 0:
                get_data("https://api.appcatalog.example/api/apps/" + "?" + locale_url);
                break;
            case 1:
                get_data("https://api.appcatalog.example/api/apps/?category=GAME_ACTION" + "&" + locale_url);
                break;
            case 2:
                get_data("https://api.appcatalog.example/api/apps/?collection=topselling_free_games" + "&" + locale_url);
                break;
            case 3:
                get_data("https://api.appcatalog.example/api/apps/?collection=topselling_free" + "&" + locale_url);
                break;
            default:
                break;
        }
    }

    //Do not forget to initialize the layoutManager and the view
    private void get_data(String url) {

        CheckNet checkNet = new CheckNet();

        if (!checkNet.check(getActivity())) {
            Toast.makeText(getActivity(), R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
        } else {

            User u = new User(getActivity());
            // The map from User.getCheckUserInf becomes the JSON body of the GET request.
            Map<String, String> param = u.getCheckUserInf();
            JSONObject jsonObj = new JSONObject(param);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, jsonObj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The response can arrive after the fragment has left its activity;
                            // returning here avoids touching views with no context or a destroyed
                            // one.
                            if(getActivity() == null) return;
                            if (getActivity().isDestroyed()) return;
                            appDataList = new ArrayList<>();

                            try {

                                // Every element must carry each key read below. A missing key
                                // throws JSONException, which skips the rest of this handler and
                                // reports the error in a toast.
                                JSONArray array = response.getJSONArray("results");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    AppData data = new AppData();
                                    data.name = obj.getString("title");
                                    data.package_name = obj.getString("appId");
                                    data.image = obj.getString("icon");
                                    data.rating = obj.getString("scoreText");
                                    data.url = obj.getString("url");
                                    data.id = obj.getInt("id");
                                    data.type = obj.getString("type");

                                    appDataList.add(data);
                                }

                                // For example, on the first response page_n is 1, so a new adapter
                                // with ratings shown is attached and page_n becomes 2. A later
                                // response for the same list is then appended.
                                if (page_n == 1) {
                                    adapter = new AppAdapter(getActivity(), appDataList, layoutManager);
                                    adapter.showRating();
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    //the data was sent back after the scrolling so remove progress bar and added
                                    //the new data
                                    adapter.hideProgress();
                                    adapter.showRating();
                                    adapter.addNewPage(appDataList);
                                }

                                loading = false;
                                page_n++;

                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setProgressViewOffset(false, 0, 100);

                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // The stack trace is printed before the activity check, so a detached fragment
                    // still logs the error. The spinner is stopped and its offset restored as on
                    // the success path.
                    if (getActivity() == null) return;
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
                    CheckNet.ShowErrorWithToast(getActivity());
                }
            });

            // The first attempt has a 50 s timeout, with 2 retries. Volley's default backoff
            // multiplier of 1 doubles the timeout on each retry, so the three attempts wait 50,
            // 100 and 200 s.
            request.setRetryPolicy(new DefaultRetryPolicy( 50000,
                    2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            Helper.send(getActivity(), request);
        }
    }

}
