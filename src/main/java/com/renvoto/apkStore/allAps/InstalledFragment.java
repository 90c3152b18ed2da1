/*
 * Lists user-installed, non-system apps with an uninstall button and removes a row after a
 * successful uninstall. The list is built on the main thread from PackageManager the first time
 * the fragment becomes visible after its view exists, and again on each swipe refresh; each load
 * creates a new MyAppsAdapter. A button click stores the row position and opens the system
 * uninstall screen with request code 1. onActivityResult then asks the adapter to drop that
 * position when the result is RESULT_OK.
 */
package com.renvoto.apkStore.allAps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.renvoto.apkStore.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class InstalledFragment extends Fragment {

    MyAppsAdapter adapter;
    LinearLayout no_download;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private int id;
    boolean loading = false;
    private int last_visible_items = 0;
    /**
     * Cleared on the first visible load; swipe refresh reloads without checking it.
     */
    private boolean firstLoadPending = true;
    private int total_items_count = 0;
 /**
  * Holds the clicked row between startActivityForResult and onActivityResult; a second click
  * before the result arrives overwrites it.
  */
 int position_to_uninstall=0 ;
/**
 * Replaced with a new list on each getData and handed to the new adapter, which edits it in place.
 */
List<AppData> data;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return   inflater.inflate(R.layout.fragment_installed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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

    }
    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view is attached, so a hint that arrives earlier loads
        // nothing and leaves the flag set.
        if (isVisible() && isVisibleToUser && firstLoadPending) {
            // load only once
            firstLoadPending = false;
            // get data
            getData();
        }
    }

    private void getData() {

        // Reset before the activity check, so a call while detached leaves an empty list and the
        // views unchanged.
        data= new ArrayList<>();

         if (getActivity()==null)
        return;
        final PackageManager pm=getActivity().getPackageManager();
        // Returns every installed app, including the system apps filtered out below.
        List<ApplicationInfo> packages=pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);

        for (ApplicationInfo appInfo: packages)
        {
            // Any exception while reading one app skips only that app, for example a package
            // removed between listing and lookup.
            try {
                // skip system apps
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    // Updated system apps keep FLAG_SYSTEM, so they are skipped along with the
                    // preinstalled ones.
                    AppData post = new AppData();
                    post.name = appInfo.loadLabel(pm).toString();
                    post.package_name = appInfo.packageName;
                    // Both version fields come from separate getPackageInfo calls with no flags.
                    post.version_code = pm.getPackageInfo(appInfo.packageName, 0).versionCode;
                    post.version_name = pm.getPackageInfo(appInfo.packageName, 0).versionName;
                    post.icon = appInfo.loadIcon(pm);
                    data.add(post);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            //hide refreshing
           swipeRefreshLayout.setRefreshing(false);

        }
//show recycler view if has data
            if(data.size()>0) {

                //hide empty image view
                no_download.setVisibility(View.GONE);
                //show recycler view


                recyclerView.setVisibility(View.VISIBLE);
                // create an Object for Adapter
                adapter = new MyAppsAdapter(getActivity(),data,layoutManager,getString(R.string.button_uninstall));
                // set the adapter to the recycler view
                recyclerView.setAdapter(adapter);
            }
            // show empty image
            else {

                recyclerView.setVisibility(View.GONE);

                //show empty image view
                no_download.setVisibility(View.VISIBLE);
            }

            // Null only when no load has yet found any apps; after an empty reload the previous
            // adapter is still here and gets the listener again.
            if (adapter == null)
                return;
            adapter.setOnAppButtonClickListener(new MyAppsAdapter.onAppButtonClickListener() {
                @Override
                public void onAppButtonClick(String package_name, int position) {

                    position_to_uninstall=position;
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.setData(Uri.parse("package:" + package_name));
                    // Asks the uninstaller to return a result code, so the RESULT_OK check below
                    // reflects the outcome.
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    startActivityForResult(intent, 1);
                }
            });


    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Any other result, such as the user cancelling, leaves the row in place.
            if (resultCode == Activity.RESULT_OK) {

                //tell the adapter to remove the item with this position
               adapter.uninstallDone(position_to_uninstall);
            }
        }
    }


}
