/*
 * Shows the stored history as a paged, pull-to-refresh list. Loading starts once, in onViewCreated
 * or in setUserVisibleHint, whichever first sees the fragment visible with an activity, guarded by
 * firstLoadPending. Each load runs get_data 500 ms later on the main thread. get_data reads page
 * page_n from DBHistory, turns each JSON row into AppData, and either creates a new adapter for
 * page 1 or appends to the existing one. Scrolling near the end adds a loading footer and requests
 * the next page, with the loading flag preventing overlapping requests.
 */
package com.renvoto.apkStore.home.history;

import Utlis.CheckNet;

import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.AppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    List<AppData> appDataList;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    HistoryAdapter adapter;
    /**
     * Next page to read, 1-based; it is reset to 1 on refresh and on first load, and advanced only
     * after a full page.
     */
    private int page_n = 1;
    private int per_page = 20;
    private LinearLayoutManager layoutManager;
    /**
     * Number of rows before the end at which the next page is requested.
     */
    private int visible_threshold = 5;
    private int last_visible_items, total_items_count;
    /**
     * Set when a scroll load begins and cleared only when a load returns a full page, so after a
     * short page no further scroll loads start.
     */
    boolean loading = false;
    private TextView no_item;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * Shared by onViewCreated and setUserVisibleHint so that the first load happens only once.
     */
    private boolean firstLoadPending = true;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        no_item = view.findViewById(R.id.no_item);

        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The fragment may already be visible when its view is created; otherwise
        // setUserVisibleHint starts the load later.
        if (getUserVisibleHint() && firstLoadPending && getActivity() != null) {

            firstLoadPending = false;
            page_n = 1;
            swipeRefreshLayout.setProgressViewOffset(true, 0, 50);
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    get_data();
                }
            }, 500);


        }


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                total_items_count = layoutManager.getItemCount();
                last_visible_items = layoutManager.findLastVisibleItemPosition();

                // With 20 items and the last visible at position 15, 20 <= 15 + 5 holds, so the
                // next page is requested.
                if (!loading && (total_items_count <= (last_visible_items + visible_threshold))) {
                    loading = true;
                    adapter.showProgress();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            get_data();
                        }
                    }, 500);


                }

            }
        });


        // swipe down refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1 makes get_data build a fresh adapter, replacing the
                // list rather than appending to it.
                page_n = 1;
                recyclerView.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        get_data();
                    }
                }, 500);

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

        // isVisible() requires the fragment's view to exist, so swipeRefreshLayout has already
        // been set by onViewCreated when this branch runs.
        if (isVisible() && isVisibleToUser && firstLoadPending && getActivity() != null) {

            firstLoadPending = false;
            page_n = 1;

            swipeRefreshLayout.setProgressViewOffset(true, 0, 50);

            swipeRefreshLayout.setRefreshing(true);

            swipeRefreshLayout.
                    setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    get_data();
                }
            }, 500);

        }

    }


    private void get_data() {
        // A missing connection only shows a message; history comes from the local database, so
        // loading continues.
        if (!new CheckNet().check(getActivity())) {
            Toast.makeText(getActivity(), R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
        }

        // The delayed call can run after the activity is gone, in which case it stops here.
        if (getActivity() == null)
            return;
        if (getActivity().isDestroyed())
            return;


        appDataList = new ArrayList<>();
        try {
            DBHistory dbHistory = new DBHistory(getActivity());
            JSONArray items_list_array = dbHistory.getAllInJSONArray(page_n, per_page);

            // Each stored object must contain title, appId, icon, scoreText and url. A missing key
            // throws JSONException, which skips the rest of this load, including stopping the
            // refresh indicator.
            for (int i = 0; i < items_list_array.length(); i++) {
                JSONObject app_json = items_list_array.getJSONObject(i);

                AppData appData = new AppData();
                appData.name = app_json.getString("title");
                appData.package_name = app_json.getString("appId");
                appData.image = app_json.getString("icon");
                appData.rating = app_json.getString("scoreText");
                appData.url = app_json.getString("url");

                appDataList.add(appData);

            }

            // set adapter
            if (page_n == 1) {
                adapter = new HistoryAdapter(getActivity(), appDataList, layoutManager);
                recyclerView.setAdapter(adapter);
            } else {

                // Removes the footer added by the scroll listener before appending the new rows.
                adapter.hideProgress();
                adapter.addNewPage(appDataList);

            }

            if (page_n == 1 && items_list_array.length() == 0) {
                recyclerView.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);

            }


            // A full page means more rows may follow. A shorter page leaves loading true and
            // page_n unchanged, which ends scroll paging until a refresh.
            if (items_list_array.length() == per_page) {

                loading = false;

                page_n += 1;
            }

            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
        } catch (JSONException e) {

            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }

    }
}
