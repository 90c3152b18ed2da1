/*
 * A RecyclerView adapter for apps that have updates. Each row shows the name, the version, the
 * icon and a button whose text is the row's state: update, a percentage, or done. Tapping "update"
 * records a download in DBDownloads with category "update" and starts the Downloader service.
 * Tapping a percentage broadcasts a cancel to DownloaderOption. Tapping the row opens AppActivity
 * with the serialized AppData. runningDownloads is read from DBDownloads and refreshed after a
 * start or cancel; at bind time it decides which rows attach a progress listener. That listener
 * writes to a button only while the row's position is on screen.
 */
package com.renvoto.apkStore.allAps;

import Utlis.DownloadFile;
import Utlis.PermissionManager;
import Utlis.SaveImage;
import Utlis.download.DBDownloads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.apkStore.Downloader;
import com.renvoto.apkStore.DownloaderOption;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class AppsUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AppData> data;
    private final LinearLayoutManager layoutManager;
    boolean no_more = true;

    private PowerManager.WakeLock mWakeLock;
    List<Integer> downloading_list = new ArrayList<>();
    private Runnable runnable;
    private LayoutInflater inflater;
    private Context context;
    private DBDownloads dbDownloads;
    /**
     * Holds the AppData.id values of running downloads, compared against each row in
     * onBindViewHolder. The constructor replaces the initial empty list.
     */
    List<Integer> runningDownloads = new ArrayList<>();
    List<Integer> recentlyCompleteDownloads = new ArrayList<>();


    public AppsUpdateAdapter(Context context, List<AppData> data, LinearLayoutManager layoutManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.layoutManager = layoutManager;

        dbDownloads = new DBDownloads(context);
        runningDownloads = dbDownloads.getRunningIdsByFileId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_post2, parent, false);
        return new MyAppHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final MyAppHolder appHolder = (MyAppHolder) holder;

        // The item is taken at the holder's current adapter position. The position parameter is
        // still used for notifyItemChanged and the visibility checks.
        final AppData appData = data.get(holder.getAdapterPosition());

        appHolder.name.setText(appData.name);

        String version_name = appData.version_name;

        // Appends the code only when it is positive: "2.1" with code 45 shows "2.1(45)", and code
        // 0 shows "2.1".
        if (appData.version_code > 0) {
            version_name += "(" + String.valueOf(appData.version_code) + ")";
        }

        appHolder.version_name.setText(version_name);
        appHolder.image.setImageDrawable(appData.icon);


        // A row whose id is in runningDownloads attaches a live percentage listener; any other row
        // starts with the update label.
        if (runningDownloads.contains(appData.id)) {

            showDownloadPercentage(appData.id, position, appHolder.button);

        } else
            appHolder.button.setText(R.string.button_update);


        appHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // START THE UPDATE DOWNLOAD
                if (appHolder.button.getText().toString().equals(context.getString(R.string.button_update))) {

                    if (PermissionManager.checkStorage(context)) {

                        // Spaces become underscores: "My App" is saved as "My_App.apk".
                        String file_name = appData.name.replace(" ", "_") + ".apk";

                        Intent intent = new Intent(context, Downloader.class);

                        // The row id returned by insert is what the Downloader service receives as
                        // the "id" extra.
                        long id = dbDownloads.insert(appData.package_name, appData.id, appData.name, "", file_name, "application/vnd.android.package-archive");

                        dbDownloads.setCategory(id, "update");

                        intent.setAction("START");

                        intent.putExtra("id", id);

                        ContextWrapper contextWrapper = new ContextWrapper(context);
                        // From Android 8.0, a service started while the app may be in the
                        // background must use startForegroundService, and that service must then
                        // call startForeground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            contextWrapper.startService(intent);
                        }

                        data.get(holder.getAdapterPosition()).download_id = id;
                        data.get(holder.getAdapterPosition()).downloading = true;

                        runningDownloads = dbDownloads.getRunningIdsByFileId();
                        recentlyCompleteDownloads = dbDownloads.getRecentlyComplete();

                        // Rebinding runs onBindViewHolder again, which now finds the app id in the
                        // refreshed runningDownloads and attaches the percentage listener.
                        notifyItemChanged(position);

                    } else {
                        // Requires that the adapter was built with an Activity context; any other
                        // Context throws ClassCastException at this cast.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    }
                }

                else if (appHolder.button.getText().toString().equals(context.getString(R.string.button_done))) {
                    //ignore
                } else {

                    //CANCEL WHEN RUNNING
                    Intent intent = new Intent(context, DownloaderOption.class);
                    // The cancel is addressed by app id under "file_id", not by the download row
                    // id.
                    intent.setAction("CANCEL");
                    intent.putExtra("file_id", appData.id);
                    intent.putExtra("notifi_id", -1);
                    context.sendBroadcast(intent);

                    runningDownloads = dbDownloads.getRunningIdsByFileId();

                    data.get(holder.getAdapterPosition()).download_id = 0;
                    data.get(holder.getAdapterPosition()).downloading = false;

                    notifyItemChanged(position);

                }
            }

        });

        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (context == null) return;

                // The Drawable fields are cleared before the item is serialized into the Intent.
                // The on-screen icon is passed instead through the result of SaveImage stored in
                // Cache_image.
                appData.icon = null;
                appData.image = null;

                // Builds and reads the ImageView's drawing cache to get a bitmap of the icon as
                // currently displayed.
                appHolder.image.buildDrawingCache();
                Bitmap cache = appHolder.image.getDrawingCache();

                appData.Cache_image = SaveImage.saveToInternalStorage(context, cache, "app_icon");
                appData.button_text = context.getString(R.string.button_update);

                Intent intent = new Intent(context, AppActivity.class);

                Bundle b = new Bundle();
                b.putSerializable("data", appData);
                intent.putExtras(b);

                context.startActivity(intent);


            }
        });
    }

    private void updateProgress(final int pos, final int id, final MyAppHolder appHolder) {

        final Handler handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                if (is_item_visible(pos)) {

                    int progress = dbDownloads.getProgressByFileId(id);

                    if (progress == 100) {
                        appHolder.button.setText(R.string.button_done);
                        recentlyCompleteDownloads = dbDownloads.getRecentlyComplete();
                    } else if (progress == -1) {
                        appHolder.button.setText(R.string.button_install);
                    } else {
                        appHolder.button.setText("  " + String.valueOf(progress) + " %  ");
                        handler.postDelayed(runnable, 1000);
                    }
                }
            }
        };

        handler.postDelayed(runnable, 0);
    }

    /**
     * Maps each reported value to a label: 100 shows done, -1 resets to update so the row can be
     * started again, and anything else shows a padded label such as "  42 %  ".
     */
    private void showDownloadPercentage(int downloadID, final int position, final Button button) {

        new DownloadFile.showPercentageByFileId(context, downloadID, new DownloadFile.onPercentageChangeListener() {
            @Override
            public void onPercentageChange(long percentage) {

                // Callbacks for a position outside the visible range are ignored, so nothing is
                // written to a button whose row is off screen.
                if (is_item_visible(position)) {

                    if (percentage == 100) {
                        button.setText(R.string.button_done);
                    } else if (percentage == -1) {
                        button.setText(R.string.button_update);
                    } else {
                        button.setText("  " + String.valueOf(percentage) + " %  ");
                    }
                }

            }
        });
    }

    /**
     * The range is inclusive: with first 3 and last 8, position 8 counts as visible and 9 does
     * not.
     */
    private boolean is_item_visible(int pos) {
        // IF IS VISIBLE
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        return pos >= first && pos <= last;
    }

    /**
     * Rows after the removed one shift down, so they are rebound over the range from pos to the
     * end. With five items and pos 1, the range is (1, 3).
     */
    public void uninstallDone(int pos) {
        data.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, data.size() - pos);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class MyAppHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView version_name;
        ImageView image;
        Button button;


        private MyAppHolder(View item_view) {
            super(item_view);

            name = item_view.findViewById(R.id.name);
            version_name = item_view.findViewById(R.id.version_name);
            image = item_view.findViewById(R.id.image);

            // The row's "uninstall" view serves as the update, progress and cancel button.
            button = item_view.findViewById(R.id.uninstall);
        }
    }
}
