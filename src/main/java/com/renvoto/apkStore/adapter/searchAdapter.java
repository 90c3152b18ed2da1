/*
 * Shows search results as a paged RecyclerView list in which each app row has an install button
 * that starts, tracks and cancels a download. Non-null items get an app row. Null items appended
 * by showProgress get a loading row, and getItemViewType tells the two apart by returning -1 for
 * null. The adapter keeps snapshots of running and recently completed file ids from DBDownloads.
 * Each bind checks a row's id against them to show a live percentage, a done label or an install
 * label, and the install click handlers reload the snapshots before rebinding the row. Tapping a
 * row saves its icon and opens AppActivity with the app's data.
 */
package com.renvoto.apkStore.adapter;

import Utlis.DownloadFile;
import Utlis.PermissionManager;
import Utlis.SaveImage;
import Utlis.download.DBDownloads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renvoto.apkStore.Downloader;
import com.renvoto.apkStore.DownloaderOption;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.home.AppAdapter;

import java.util.ArrayList;
import java.util.List;

public class searchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final List<AppData> data;
    private Context context;
    /**
     * Starts false and is switched on by showRating(); when on, bound rows show a rank number and
     * the top three get a badge.
     */
    private boolean showRating;
    LinearLayoutManager layoutManager;
    private Runnable runnable;

    /**
     * File ids with a running download, loaded in the constructor and reloaded after each start or
     * cancel made from this adapter; between reloads it is a snapshot.
     */
    List<Integer>runningDownloads=new ArrayList<>();
    /**
     * File ids whose download recently completed; reloaded in the constructor and when a download
     * is started here, but not on cancel.
     */
    List<Integer>recentlyCompleteDownloads=new ArrayList<>();
    private DBDownloads dbDownloads;

    /**
     * Opens the downloads database once and keeps it for the click handlers, replacing the empty
     * initial lists with stored snapshots; the toast reports how many running downloads were
     * found.
     */
    public searchAdapter(Context context, List<AppData> data, LinearLayoutManager linearLayoutManager)
    {
        this.context=context;
        this.data=data;
        this.layoutManager=linearLayoutManager;
        dbDownloads =new DBDownloads(context);
        runningDownloads=dbDownloads.getRunningIdsByFileId();
        Toast.makeText(context, String.valueOf(runningDownloads.size()), Toast.LENGTH_SHORT).show();
        recentlyCompleteDownloads=dbDownloads.getRecentlyComplete();
    }

    /**
     * Starts false; when true, a bound loading row swaps its spinner for its text view.
     */
    private boolean no_more;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        LayoutInflater inflater= (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getItemViewType returns -1 only for null items, so any other value, which is the
        // position itself, selects the app row layout.
        if (viewType != -1)
        {
            View v = inflater.inflate(R.layout.item_post1, parent, false);
            return new AppHolder(v);
        } else
        {
            View v = inflater.inflate(R.layout.item_loading, parent, false);
            // Loading rows use the holder type from AppAdapter, and onBindViewHolder casts to that
            // same type.
            return new AppAdapter.LoadingHolder(v);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        if (getItemViewType(position) != -1)
        {
            final AppHolder appHolder = (AppHolder) holder;
            // The item is read at the holder's current adapter position, while the listeners below
            // keep the bind-time position for notifyItemChanged.
            final AppData appData = data.get(holder.getAdapterPosition());


            appHolder.name.setText(appData.name);
            appHolder.size.setText(appData.size);
            appHolder.rate.setText(appData.rating);
            if (context != null)
            {
                // Glide is skipped when no context is held; the placeholder shows until the icon
                // loads.
                Glide.with(context)
                        .load(appData.image)
                        .placeholder(R.drawable.default_img4)
                        .into(appHolder.image);
            }

// check if this file is downloading
            if(runningDownloads.contains(appData.id)){
                // A running download takes precedence over a recent completion of the same file
                // id; the final branch resets the label, which matters because recycled holders
                // keep their old text.
                showDownloadPercentage(appData.id,position,appHolder.install);
            }
            else if(recentlyCompleteDownloads.contains(appData.id)){
                appHolder.install.setText(R.string.button_done);
            }
            else{
                appHolder.install.setText(R.string.button_install);

            }

            if (showRating)
            {
                appHolder.num.setVisibility(View.VISIBLE);
                // Ranks are 1-based: position 0 shows 1 with the rate1 badge and white text, while
                // position 3 shows 4 with no background and text_black6.
                appHolder.num.setText(String.valueOf(position + 1));

                if (position == 0)
                {
                    appHolder.num.setBackgroundResource(R.drawable.rate1);
                } else if (position == 1)
                {
                    appHolder.num.setBackgroundResource(R.drawable.rate2);
                } else if (position == 2)
                {
                    appHolder.num.setBackgroundResource(R.drawable.rate3);
                } else
                {
                    appHolder.num.setBackgroundResource(0);
                }

                if (position > 2)
                {
                    appHolder.num.setTextColor(ContextCompat.getColor(context, R.color.text_black6));
                } else
                {
                    appHolder.num.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }


            appHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    startAppActivity(appData.id, appData, appHolder.image);
                }
            });


            appHolder.install.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // The button's own label drives the action: the install label starts a
                    // download, the done label does nothing, and any other label, such as a
                    // percentage, cancels.
                    if (appHolder.install.getText().toString().equals(context.getString(R.string.button_install))) {

                        if (PermissionManager.checkStorage(context))
                        {
                            // Spaces become underscores and the type is appended, so name "My App"
                            // with type "apk" gives My_App.apk.
                            String file_name = appData.name.replace(" ", "_") + "." + appData.type;

                            Intent intent = new Intent(context, Downloader.class);
                            // The row id returned by the insert is what the Downloader service
                            // receives as its id extra, while appData.id is what the
                            // runningDownloads lookup compares against.
                            long id = dbDownloads.insert(
                                    appData.package_name,
                                    appData.id, appData.name, appData.image, file_name,
                                    "application/vnd.android.package-archive");
                            intent.setAction("START");
                            intent.putExtra("id", id);
                            ContextWrapper contextWrapper=new ContextWrapper(context);
                            // Android O and later use startForegroundService; earlier versions use
                            // a plain startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(intent);
                            } else {
                                contextWrapper.startService(intent);
                            }

                            data.get(holder.getAdapterPosition()).download_id = id;
                            data.get(holder.getAdapterPosition()).downloading = true;

                            // Reloading the snapshots before notifyItemChanged lets the rebind
                            // find this file id running and attach the percentage listener.
                            runningDownloads=dbDownloads.getRunningIdsByFileId();
                            recentlyCompleteDownloads=dbDownloads.getRecentlyComplete();

                            notifyItemChanged(position);

                        }else
                        {
                            // The context must be an Activity because it is cast here; the
                            // permission is requested with code 1 and this click does not start
                            // the download.
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }
                    } else
                    {
                        if (!appHolder.install.getText().toString()
                                .equals(context.getString(R.string.button_done)))
                        {
                            // The cancel goes out as a broadcast to DownloaderOption carrying the
                            // file id and -1 as notifi_id.
                            Intent intent = new Intent(context, DownloaderOption.class);
                            intent.setAction("CANCEL");
                            intent.putExtra("file_id", appData.id);
                            intent.putExtra("notifi_id", -1);
                            context.sendBroadcast(intent);
                            // Only the running list is reloaded here, so the rebind falls through
                            // to the recently-complete check and then to the install label.
                            runningDownloads=dbDownloads.getRunningIdsByFileId();
                            data.get(holder.getAdapterPosition()).download_id = 0;
                            data.get(holder.getAdapterPosition()).downloading = false;

                            notifyItemChanged(position);
                        }

                    }

                }

            });

        } else
        {
            final AppAdapter.LoadingHolder loadingHolder = (AppAdapter.LoadingHolder) holder;

            if (no_more)
            {
                loadingHolder.progressBar.setVisibility(View.GONE);
                loadingHolder.text.setVisibility(View.VISIBLE);
            }
            loadingHolder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * Every bind of a running row registers a new percentage listener that updates the button
     * captured here, with a wake lock of its own, released once when the percentage reaches 100 or
     * the download is gone (-1).
     */
    private void showDownloadPercentage(int id, final int position, final Button install) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is tagged with this class's name and acquired with no timeout, so it is
        // released only from the listener.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();

        new DownloadFile.showPercentageByFileId(context, id, new DownloadFile.onPercentageChangeListener() {

            @Override
            public void onPercentageChange(long percentage) {
                // Any value other than 100 or -1 becomes padded text, e.g. 42 shows as "  42 %  ".
                if (percentage ==100) {
                    install.setText(R.string.button_done);
                    if (wakeLock.isHeld()) wakeLock.release();
                }
                else if(percentage==-1){
                    install.setText(R.string.button_install);
                    if (wakeLock.isHeld()) wakeLock.release();
                }
                else install.setText("  "+ ( percentage) +" %  ");

            }

        });


    }

    /**
     * Bounds are inclusive: with positions 3 to 7 visible, 3, 5 and 7 return true and 8 returns
     * false.
     */
    private boolean is_item_visible(int position) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if(position >= firstVisiblePosition && position <= lastVisibleItemPosition) {
            return true;
        } else
            return false;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each real item's view type is its own position, so a holder is reused only for that same
        // position; -1 marks the null loading item.
        if (this.data.get(position) != null)
        {
            return position;
        } else
        {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // adds a null item so the loading row with the progress bar appears
    public void showProgress()
    {
        // The null entry is what getItemViewType maps to -1, producing the loading row at the end.
        data.add(null);
        notifyItemInserted(data.size() - 1);
    }


    // hide the progress
    public void hideProgress()
    {
        // Assumes the last item is the null from showProgress. After removal data.size() equals
        // the removed index, e.g. 11 items shrink to 10 and index 10 is reported removed. An empty
        // list throws here.
        data.remove(data.size() - 1);
        notifyItemRemoved(data.size());
    }


    public void showNoMore() {
        data.get(data.size() - 1);
        notifyItemRemoved(data.size());
    }

    /**
     * New items go after whatever is last, so hideProgress should run first if a loading item is
     * still at the end; the full refresh rebinds every row.
     */
    public void addNewPage(List<AppData> newAppList) {
        for (int i = 0; i < newAppList.size(); i++)
        {
            data.add(newAppList.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the text and progress bar of a loading row, found by their ids in the given view.
     */
    public static class LoadingHolder extends RecyclerView.ViewHolder
    {
        public TextView text;
        public ProgressBar progressBar;

        public LoadingHolder(View v)
        {
            super(v);
            text= v .findViewById(R.id.text);
            progressBar= v .findViewById(R.id.progress_bar);
        }
    }

    public void showRating()
    {
        this.showRating = true;
    }

    /**
     * Caches the views of one item_post1 row; num is changed only while ranking is on.
     */
    private class AppHolder extends RecyclerView.ViewHolder
    {
        TextView name,num,rate,size;
        ImageView image;
        Button install;

        private AppHolder(View v)
        {
            super(v);
            name= v.findViewById(R.id.name);
            num= v.findViewById(R.id.num);
            rate= v.findViewById(R.id.rate);
            size= v.findViewById(R.id.size);
            image= v.findViewById(R.id.image);
            install= v.findViewById(R.id.install);


        }
    }

    /**
     * The icon is taken from the row's drawing cache and saved as app_icon. The result is stored
     * in Cache_image before the data goes into the bundle, so AppActivity receives it with the
     * serialized AppData.
     */
    private void startAppActivity(int id, AppData data, ImageView imageView)
    {
        Bitmap bitmap ;

        imageView.buildDrawingCache();
        bitmap = imageView.getDrawingCache();

        data.Cache_image = SaveImage.saveToInternalStorage(context, bitmap, "app_icon");

        Intent in = new Intent(context, AppActivity.class);
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putSerializable("data", data);
        in.putExtras(b);
        context.startActivity(in);
    }

}
