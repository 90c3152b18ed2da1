package com.renvoto.apkStore.allAps;

import Utlis.PermissionManager;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvoto.apkStore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists up to 50 download records. Data loads only when storage permission is granted.
 */
public class DownloadsFragment extends Fragment {

    List<DownloadItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    DownloadsAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout no_download;
    private LinearLayoutManager layoutManager;
    private DBDownloads dbDownloads;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_installed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbDownloads = new DBDownloads(getActivity());
        // get reference to the empty-state layout
        no_download = view.findViewById(R.id.no_download);

        // get reference to the recycler view
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // init layout manager and set it to the recycler view
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //init swipeRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        //set swipe refreshListener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        //check permission
        if (!PermissionManager.checkStorage(getActivity())) {
            return;
        }

        // get data if view is visible
        if (getUserVisibleHint()) {
            // get data
            getData();

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // detaching the adapter releases its wake lock
        recyclerView.setAdapter(null);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view exists, so getData never runs before the views are
        // found.
        if (isVisible() && isVisibleToUser) {
            // get data
            getData();
        }
    }

    private void getData() {

        //check permission
        if (!PermissionManager.checkStorage(getActivity())) {
            return;
        }

        //stop refreshing
        swipeRefreshLayout.setRefreshing(false);

        // Replaces the list with at most 50 records from the database.
        items = dbDownloads.getAllDownloads(50, "");
        //show recycler view if has data
        if (items.size() > 0) {
            //hide empty image view
            no_download.setVisibility(View.GONE);
            //show recycler view
            recyclerView.setVisibility(View.VISIBLE);
            // create an Object for Adapter
            adapter = new DownloadsAdapter(getActivity(), items);
            // disable item animations
            recyclerView.setItemAnimator(null);
            // set the adapter to the recycler view
            recyclerView.setAdapter(adapter);
        }
        // show empty image
        else {
            recyclerView.setVisibility(View.GONE);
            //show empty image view
            no_download.setVisibility(View.VISIBLE);
        }

    }

}
