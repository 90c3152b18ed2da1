/*
 * Lists the APK and XAPK files found in the download directory and at the top level of external
 * storage. getData runs on pull-to-refresh and when the fragment becomes visible to the user. It
 * does nothing until storage permission is granted. Each .apk is read through PackageManager
 * archive info, and each .xapk through the manifest.json and icon.png inside it. The results go to
 * a new ApkFilesAdapter, or an empty-state layout is shown instead. getData uses pm and the views
 * found in onViewCreated, so that method must run first.
 */
package com.renvoto.apkStore.allAps;

import Utlis.Helper;
import Utlis.PermissionManager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.zeroturnaround.zip.ZipException;
import org.zeroturnaround.zip.ZipUtil;

public class ApkFragment extends Fragment {

    /**
     * Replaced with a new list on every getData call and handed straight to the adapter.
     */
    List<AppData> data;
    ApkFilesAdapter adapter;
    LinearLayout no_download;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    private PackageManager pm;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_installed, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Used only by getAppDataFromArchiveFile to parse .apk files and load their labels and
        // icons.
        pm = getActivity().getPackageManager();

        no_download = view.findViewById(R.id.no_download);

        recyclerView = view.findViewById(R.id.recycler_view);
        // Item changes never resize the RecyclerView itself, so layout passes can skip measuring
        // it again.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh is always bound, so it loads once permission is granted. Without
        // storage permission, it is requested with code 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        if (!PermissionManager.checkStorage(getActivity())) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }


    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is false until the fragment's view exists and is shown. A hint that arrives
        // earlier loads nothing, and loading waits for the next hint or a pull-to-refresh.
        if (isVisible()) {

            if (isVisibleToUser) {
                getData();
            }
        }
    }

    private void getData() {

        // The spinner is stopped before the permission check, so it also stops when the method
        // returns early. The scan itself runs on the calling thread.
        swipeRefreshLayout.setRefreshing(false);

        if (!PermissionManager.checkStorage(getActivity())) {
            return;
        }

        // A new list is built each call, so repeated refreshes do not pile up duplicate entries.
        data = new ArrayList<>();

        // Only direct children are checked, and the suffix match is case-sensitive, so "game.APK"
        // is not listed. A file whose parse returns null is skipped.
        for (File f : Helper.getDownloadDir().listFiles()) {
            if (f != null && f.getName().endsWith(".apk")) {
                if (getAppDataFromArchiveFile(f) != null)
                    data.add(getAppDataFromArchiveFile(f));
            } else if (f != null && f.getName().endsWith(".xapk")) {
                if (getAppDataFromXapkFile(f) != null)
                    data.add(getAppDataFromXapkFile(f));
            }
        }

        // Only the top level of external storage is scanned; files in subfolders other than the
        // download directory are not found.
        for (File f : Environment.getExternalStorageDirectory().listFiles()) {
            if (f != null && f.getName().endsWith(".apk")) {
                if (getAppDataFromArchiveFile(f) != null)
                    data.add(getAppDataFromArchiveFile(f));
            } else if (f != null && f.getName().endsWith(".xapk")) {
                if (getAppDataFromXapkFile(f) != null)
                    data.add(getAppDataFromXapkFile(f));
            }
        }

        // At least one file shows the list with a fresh adapter; zero files hides the list and
        // shows no_download.
        if (data.size() > 0) {

            no_download.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter = new ApkFilesAdapter(getActivity(), data);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            no_download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads manifest.json and icon.png from the archive. An unreadable archive (ZipException) or
     * one with no manifest.json returns null, so the file is skipped. A failed icon only leaves
     * icon null.
     */
    private AppData getAppDataFromXapkFile(final File f) {

        AppData appData = new AppData();
        String jsonString = null;
        BitmapDrawable icon = null;

        try {
            byte[] manifest = ZipUtil.unpackEntry(f, "manifest.json");
            if (manifest == null) return null;
            jsonString = new String(manifest, "utf-8");
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // A missing icon entry or undecodable bytes throws inside this block. The broad catch
        // turns that into a null icon and keeps the rest of the entry.
        try {
            byte[] icon_data = ZipUtil.unpackEntry(f, "icon.png");
            Bitmap image = BitmapFactory.decodeByteArray(icon_data, 0, icon_data.length);
            icon = new BitmapDrawable(getResources(), image);

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonString);

            appData.name = jsonObj.getString("name");
            appData.package_name = jsonObj.getString("package_name");
            appData.version_name = jsonObj.getString("version_name");
            appData.icon = icon;
            appData.file_path = f.getPath();


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appData;
    }

    private AppData getAppDataFromArchiveFile(File f) {
        PackageInfo info;
        try {
            // getPackageArchiveInfo returns null for a file it cannot parse. The dereference of
            // info then throws, and the catch below makes the method return null so the file is
            // skipped.
            info = pm.getPackageArchiveInfo(f.getPath(), PackageManager.GET_ACTIVITIES);

            AppData appData = new AppData();

            ApplicationInfo appInfo = info.applicationInfo;

            // Pointing both source paths at the archive lets loadLabel and loadIcon read resources
            // from an APK that is not installed.
            appInfo.sourceDir = f.getPath();
            appInfo.publicSourceDir = f.getPath();

            appData.name = appInfo.loadLabel(pm).toString();
            appData.package_name = info.packageName;
            appData.version_name = info.versionName;
            appData.file_path = f.getPath();
            appData.icon = appInfo.loadIcon(pm);

            return appData;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
