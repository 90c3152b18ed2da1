/*
 * A RecyclerView adapter that shows a paged list of store apps, with a trailing loading row, and
 * gives each row a single action button. The button's label is worked out at bind time from four
 * sources, checked in order: running downloads in DBDownloads, installed packages, .apk/.xapk
 * archives found on storage, and a cached "updates" JSON. The click handler then reads that label
 * back as the row's state, to launch the app, schedule a download through the Downloader service,
 * or broadcast a cancel to DownloaderOption. The caller drives paging with showProgress,
 * hideProgress, addNewPage and showNoMore. The runningDownloads and recentlyCompleteDownloads
 * snapshots are shared by all rows and are refreshed only after a button click.
 */
package com.renvoto.apkStore.home;

import Utlis.AppsManager;
import Utlis.CacheHelper;
import Utlis.CheckNet;
import Utlis.DownloadFile;
import Utlis.Helper;
import Utlis.PermissionManager;
import Utlis.SaveImage;
import Utlis.bugs.compareVersionName;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvoto.apkStore.Downloader;
import com.renvoto.apkStore.DownloaderOption;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.zeroturnaround.zip.ZipException;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Rows come from the shared data list, in which a null element stands for the loading row rather
 * than an app.
 */
public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is used directly, not copied; showProgress, hideProgress and addNewPage
     * change its contents, so the caller sees those changes too.
     */
    private final List<AppData> data;
    private Context context;
    private LinearLayoutManager layoutManager;
    private boolean no_more;
    private boolean showRating;
    /**
     * Package names of downloads that DBDownloads reports as running; taken in the constructor and
     * refreshed only after an install, update or cancel click.
     */
    private List<String> runningDownloads;
    /**
     * Package names read from .apk and .xapk archives found on storage; rows for these show the
     * done label.
     */
    private List<String> recentlyCompleteDownloads;
    private DBDownloads dbDownloads;
    /**
     * Keys are package names. The empty default makes has() return false for every row when the
     * cache check fails or the JSON cannot be parsed.
     */
    private JSONObject jsonObjectUpdates = new JSONObject();
    private Runnable runnable;
    private List<String> installedApps;

    public AppAdapter(Context context, List<AppData> data, LinearLayoutManager layoutManager) {
        this.context = context;
        this.data = data;
        this.layoutManager = layoutManager;
        dbDownloads = new DBDownloads(context);
        runningDownloads = dbDownloads.getRunningDownloads();
        recentlyCompleteDownloads = getRecentlyCompleteDownloads();
        // A snapshot of installed packages taken once per adapter; apps installed later are not
        // seen until a new adapter is built.
        installedApps = AppsManager.getApps(context);

        // getting cache updates for show status of Button if is update
        if (CacheHelper.isFileModified(context, "updates", CacheHelper.THREE_DAYS)) {
            try {
                // If parsing fails, the field keeps its empty default, so no row gets the update
                // label from this source.
                jsonObjectUpdates = new JSONObject(CacheHelper.getStringCacheFile(context, "updates"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getItemViewType returns -1 only for the null placeholder, so every other value, whatever
        // it is, gets the app row layout.
        if (viewType != -1) {
            view = inflater.inflate(R.layout.item_post1, parent, false);
            return new AppHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_loading, parent, false);
            return new LoadingHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // check if is product or loading
        if (getItemViewType(position) != -1) {
            final AppHolder appHolder = (AppHolder) holder;

            final AppData appData = data.get(holder.getAdapterPosition());
            appHolder.name.setText(appData.name);
            appHolder.size.setText(appData.size);
            appHolder.rate.setText(appData.rating);
            if (context != null) {
                Glide.with(context).load(appData.image).placeholder(R.drawable.default_img4).into(appHolder.image);
            }


            // setting state install button - from downloads
            if (runningDownloads.contains(appData.package_name)) {
                // show download progress
                showDownloadPercentage(appData.package_name, appHolder.install);
            }

            // installed
            else if (installedApps.contains(appData.package_name)) {
                // The installed branch sets update when isNeedUpdate reports the store's
                // version_name as newer than the installed one, and open otherwise. If either
                // version name is null, the text is not set here, so a recycled button keeps its
                // previous label.
                String version_name_from_install = AppsManager.getVersionName(appData.package_name, context);
                if (appData.version_name != null && version_name_from_install != null) {
                    if (compareVersionName.isNeedUpdate(version_name_from_install, appData.version_name)) {
                        appHolder.install.setText(R.string.button_update);
                    } else {
                        appHolder.install.setText(R.string.open);
                    }
                }
            }

            // done
            else if (recentlyCompleteDownloads.contains(appData.package_name)) {
                // The branches are tested in order: running, installed, archive on storage, cached
                // update. For example, an installed app whose apk is still on storage shows open
                // or update, not done.
                appHolder.install.setText(R.string.button_done);
            }

            // update
            else if (jsonObjectUpdates.has(appData.package_name)) {
                // This branch only runs for packages missing from installedApps, so the cache can
                // mark an app for update even when it is not installed.
                appHolder.install.setText(R.string.button_update);
            }

            // install
            else {
                appHolder.install.setText(R.string.button_install);
            }


            // if should show rating
            if (showRating) {
                // The rank is 1-based: position 0 shows "1" on the rate1 background. num is only
                // changed when showRating is set; otherwise it keeps its state from the layout.
                appHolder.num.setVisibility(View.VISIBLE);
                appHolder.num.setText(String.valueOf(position + 1));
                // set every 3 top image
                if (position == 0) {
                    appHolder.num.setBackgroundResource(R.drawable.rate1);
                } else if (position == 1) {
                    appHolder.num.setBackgroundResource(R.drawable.rate2);
                } else if (position == 2) {
                    appHolder.num.setBackgroundResource(R.drawable.rate3);
                } else {
                    // Clearing the background matters because a recycled view may still carry a
                    // top-three badge.
                    appHolder.num.setBackgroundResource(0);
                }
                // to change text color between white and black
                if (position > 2) {
                    appHolder.num.setTextColor(ContextCompat.getColor(context, R.color.text_black6));
                } else {
                    appHolder.num.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }

            // item click
            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row opens the detail screen, passing along this row's icon as
                    // it is currently drawn.
                    startAppActivity(appData.id, appData, appHolder.image);
                }
            });
            appHolder.install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // check internet
                    if (CheckNet.isNotConnected(context)) {
                        CheckNet.ShowErrorWithToast(context);
                        return;
                    }

                    // open case
                    if (appHolder.install.getText().toString().equalsIgnoreCase(context.getString(R.string.open))) {
                        AppsManager.launchApp(context, appData.package_name);
                    }

                    // install and update case
                    else if (appHolder.install.getText().toString().equalsIgnoreCase(context.getString(R.string.button_install))
                            || appHolder.install.getText().toString().equalsIgnoreCase(context.getString(R.string.button_update))) {

                        // check permission
                        if (!PermissionManager.checkStorage(context)) {
                            // The cast requires the context to be an Activity. The download is not
                            // started here, so the user has to tap again after granting the
                            // permission.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            return;
                        }

                        // For example, name "My App" with type "apk" gives "My_App.apk".
                        String file_name = appData.name.replace(" ", "_") + "." + appData.type;
                        // prepare intent to start service in background to download work also when app is minimum
                        Intent intent = new Intent(context, Downloader.class);
                        // save data in DB to get details from it when resume process from another application
                        long download_id = dbDownloads.insert(appData.package_name, appData.id, appData.name, appData.image,
                                file_name, "application/vnd.android.package-archive");

                        // change from add to downloading
                        dbDownloads.changeStateByPackageName(appData.package_name, DownloadItem.SCHEDULE);


                        // start the service only when no download is already running
                        if (dbDownloads.getDownloadsByState(DownloadItem.RUNNING, System.currentTimeMillis() - DownloadItem.TIME_OUT).size() == 0) {
                            // The service is only started when the DB holds no RUNNING download
                            // within TIME_OUT of now. Otherwise the new row is left in SCHEDULE
                            // state and no service is started here.
                            appData.open_from_notification = true;
                            intent.setAction("START");
                            intent.putExtra("id", download_id);
                            ContextWrapper contextWrapper = new ContextWrapper(((Activity) context).getBaseContext());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On Android O and later, a service that runs in the background
                                // must be started as a foreground service. Older versions use
                                // startService on the Activity's base context.
                                context.startForegroundService(intent);
                            } else {
                                contextWrapper.startService(intent);
                            }

                        }


                        // set download state and id
                        data.get(holder.getAdapterPosition()).download_id = download_id;
                        // These two fields are set on the element at the holder's current adapter
                        // position, which may differ from the bound position if the list has
                        // shifted.
                        data.get(holder.getAdapterPosition()).downloading = true;


                        // Both snapshots are refreshed before notifyItemChanged, so the rebind can
                        // find the package among running downloads and show its percentage.
                        runningDownloads = dbDownloads.getRunningDownloads();
                        recentlyCompleteDownloads = getRecentlyCompleteDownloads();

                        // update specific index that should download app on state
                        notifyItemChanged(position);


                    }

                    // done case
                    else if (appHolder.install.getText().toString().equalsIgnoreCase(context.getString(R.string.button_done))) {
                    } else {
                        // cancel download
                        Intent intent = new Intent(context, DownloaderOption.class);
                        // The cancel goes out as a broadcast keyed by package name, with -1 passed
                        // as the notification id.
                        intent.setAction("CANCEL");
                        intent.putExtra("package_name", appData.package_name);
                        intent.putExtra("notifi_id", -1);
                        context.sendBroadcast(intent);


                        // Only the running list is refreshed here; recentlyCompleteDownloads keeps
                        // its earlier contents.
                        runningDownloads = dbDownloads.getRunningDownloads();


                        data.get(holder.getAdapterPosition()).download_id = 0l;
                        data.get(holder.getAdapterPosition()).downloading = false;

                        // update specific index that should download app on state
                        notifyItemChanged(position);
                    }


                }
            });
        } else {
            // load
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // check to show text that are end of item
            if (no_more) {
                // Once showNoMore has been called, the spinner is swapped for the end-of-list
                // text.
                loadingHolder.progressBar.setVisibility(View.GONE);
                loadingHolder.text.setVisibility(View.VISIBLE);
            }
            // This runs on every bind of the loading row, including when the bar is hidden.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Each call acquires a new wake lock and registers a new listener for the given package.
     * Because every rebind of a running row calls this, one row can have several listeners writing
     * to the same button.
     */
    private void showDownloadPercentage(String package_name, final Button btn) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while progress is reported. Each row has its
        // own, released on the first callback that reports 100 (the poller goes on reporting it)
        // or on the -1 of a failed or canceled download.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        new DownloadFile.showPercentageByPackageName(context, package_name, new DownloadFile.onPercentageChangeListener() {
            @Override
            public void onPercentageChange(long percentage) {
                if (percentage == 100) {
                    btn.setText(R.string.button_done);
                    // Don't forget to release the WakeLock!
                    if (wakeLock.isHeld()) wakeLock.release();
                } else if (percentage == -1) {
                    btn.setText(R.string.button_install);
                    if (wakeLock.isHeld()) wakeLock.release();
                } else {
                    // For example, 42 gives "  42 %  "; the spaces pad the label inside the
                    // button.
                    btn.setText("  " + String.valueOf(percentage) + " %  ");
                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Keeps the default id behaviour, since stable ids are not enabled anywhere in this
        // adapter.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is the loading row. Any other row uses its own position as its view type,
        // so each app row has a distinct type value, and onCreateViewHolder only checks for -1.
        if (data.get(position) == null) {
            return -1;
        } else {
            return position;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the null loading placeholder while it is present.
        return data.size();
    }

    public void showProgress() {
        // Appends the null placeholder that getItemViewType maps to the loading row.
        data.add(null);
        notifyItemInserted(data.size() - 1);
    }

    public void hideProgress() {
        // This removes the last element whatever it is, so it must follow a matching showProgress;
        // otherwise a real app row is dropped. After removal, data.size() equals the index that
        // was removed.
        data.remove(data.size() - 1);
        notifyItemRemoved(data.size());
    }

    public void showNoMore() {
        // The flag is read only when the loading row binds, so the last element should be the null
        // placeholder for the end text to show.
        no_more = true;
        AppData appData = data.get(data.size() - 1);
        notifyItemChanged(data.size() - 1);
    }

    public void addNewPage(List<AppData> newData) {
        // New items are appended after any placeholder still in the list; notifyDataSetChanged
        // then rebinds every row.
        for (int i = 0; i < newData.size(); i++) {
            data.add(newData.get(i));
        }
        notifyDataSetChanged();
    }

    public void showRating() {
        // Only rows bound after this call show their rank, because nothing is rebound here.
        showRating = true;
    }

    public List<String> getRecentlyCompleteDownloads() {
        // Collects package names from archives in the download directory and the storage root; a
        // package present in both places appears twice.
        List<String> packageList = new ArrayList<>();
        List<AppData> appModels = getDownloadedApps();
        for (int i = 0; i < appModels.size(); i++) {
            packageList.add(appModels.get(i).package_name);
        }
        return packageList;
    }

    private List<AppData> getDownloadedApps() {
        // get apps only for this
        List<AppData> downloadedApps = new ArrayList<>();

        // check permission
        if (!PermissionManager.checkStorage(context)) {
            // Without the storage permission the list stays empty, so no row shows the done label.
            return downloadedApps;
        }

        // search and get specific file name from all file in storage
        File dir = Helper.getDownloadDir();
        // Only the top level of each directory is scanned, not its subfolders.
        File[] files = dir.listFiles();

        // search for get versions apk app
        for (File file : files) {

            if (file != null && file.getName().endsWith(".apk")) {

                // save name of apk in storage to check on is install on not
                if (getAppDataFromArchiveFile(file) != null) {
                    // Each matching archive is parsed twice, once for the null check and once for
                    // the value that is added.
                    downloadedApps.add(getAppDataFromArchiveFile(file));
                }
            } else if (file != null && file.getName().endsWith(".xapk")) {

                // save name of apk in storage to check on is install on not
                if (getAppDataFromXapkFile(file) != null) {
                    downloadedApps.add(getAppDataFromXapkFile(file));
                }
            }
        }

        // search and get specific file name from all file in storage
        dir = Environment.getExternalStorageDirectory();
        // The second scan covers archives saved directly in the external storage root.
        files = dir.listFiles();

        // search for get versions apk app
        for (File file : files) {

            if (file != null && file.getName().endsWith(".apk")) {

                // save name of apk in storage to check on is install on not
                if (getAppDataFromArchiveFile(file) != null) {
                    downloadedApps.add(getAppDataFromArchiveFile(file));
                }
            } else if (file != null && file.getName().endsWith(".xapk")) {

                // save name of apk in storage to check on is install on not
                if (getAppDataFromXapkFile(file) != null) {
                    downloadedApps.add(getAppDataFromXapkFile(file));
                }
            }
        }


        return downloadedApps;
    }

    private AppData getAppDataFromArchiveFile(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo returns null for a file it cannot parse. The dereference below
            // then throws, and the catch turns that into a null result.
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
            AppData appData = new AppData();

            final ApplicationInfo applicationInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadLabel and loadIcon read resources
            // from the file, since the package is not installed.
            applicationInfo.sourceDir = file.getPath();
            applicationInfo.publicSourceDir = file.getPath();

            appData.name = applicationInfo.loadLabel(pm).toString();
            appData.package_name = info.packageName;
            appData.version_name = info.versionName;
            appData.file_path = file.getPath();
            appData.icon = applicationInfo.loadIcon(pm);
            return appData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private AppData getAppDataFromXapkFile(File file) {
        AppData appData = new AppData();
        BitmapDrawable icon;
        String json = null;
        try {
            // An .xapk is read as a zip: manifest.json supplies name, package_name and
            // version_name, and icon.png supplies the icon.
            byte[] readBuffer = ZipUtil.unpackEntry(file, "manifest.json");
            // An archive without the manifest entry yields null too, so the caller skips the file.
            if (readBuffer == null) return null;
            json = new String(readBuffer, "utf-8");
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            byte[] readBuffer = ZipUtil.unpackEntry(file, "icon.png");
            // If icon.png is missing, readBuffer is null and the exception leaves the icon null.
            // Bytes that cannot be decoded give a drawable with a null bitmap.
            icon = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(readBuffer, 0, readBuffer.length));
        } catch (Exception e) {
            icon = null;
            e.printStackTrace();
        }

        try {
            // getString throws on a missing key. Fields set before that key are kept and the
            // object is still returned, so the caller adds it to the list.
            JSONObject jsonObject = new JSONObject(json);
            appData.name = jsonObject.getString("name");
            appData.package_name = jsonObject.getString("package_name");
            appData.version_name = jsonObject.getString("version_name");
            appData.icon = icon;
            appData.file_path = file.getPath();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return appData;
    }

    private void startAppActivity(int item_id, AppData appData, ImageView imageView) {

        // Takes a snapshot of the icon as drawn in the row. The value returned by
        // saveToInternalStorage is stored on appData before the object is serialized into the
        // intent.
        imageView.buildDrawingCache();
        Bitmap bm = imageView.getDrawingCache();
        appData.Cache_image = SaveImage.saveToInternalStorage(context, bm, "app_icon");

        Intent intent = new Intent(context, AppActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", item_id);
        bundle.putString("activity parent", "app page visit from other");
        // putSerializable requires AppData to be Serializable, and the detail screen receives a
        // copy of the object rather than this row's instance.
        bundle.putSerializable("data", appData);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Holds the views of the item_post1 layout; num is only shown when ranks are enabled.
     */
    private class AppHolder extends RecyclerView.ViewHolder {
        TextView name, rate, size, num;
        ImageView image;
        Button install;

        private AppHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            num = itemView.findViewById(R.id.num);
            rate = itemView.findViewById(R.id.rate);
            size = itemView.findViewById(R.id.size);
            image = itemView.findViewById(R.id.image);
            install = itemView.findViewById(R.id.install);
        }
    }

    /**
     * Holds the item_loading layout's spinner and end-of-list text, which switch roles once
     * showNoMore is called.
     */
    public static class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView text;

        public LoadingHolder(View v) {
            super(v);
            text = v.findViewById(R.id.text);
            progressBar = v.findViewById(R.id.progress_bar);
        }
    }


}
