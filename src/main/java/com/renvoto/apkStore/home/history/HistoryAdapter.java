/*
 * Shows history entries in a RecyclerView list, with a loading footer represented by a null entry
 * in the shared data list. The fragment owns the list and drives paging through showProgress,
 * hideProgress, addNewPage and showNoMore. View types tell the two row kinds apart, and a null
 * entry gets type -1 and the loading layout. Each app row can delete its record from DBHistory and
 * from the list, or open AppActivity with the app's data and a saved copy of its icon.
 */
package com.renvoto.apkStore.home.history;

import Utlis.SaveImage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list instance the fragment builds, so adds and removes here change the
     * fragment's page too; null marks the loading footer.
     */
    private final List<AppData> data;
    private Context context;
    /**
     * Once set, the footer shows its text instead of the spinner on its next bind.
     */
    private boolean no_more;

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ProgressBar progressBar;

        public LoadingHolder(View v) {
            super(v);
            text = itemView.findViewById(R.id.text);
            progressBar = v.findViewById(R.id.progress_bar);
        }
    }

    private class AppHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView rate;
        TextView progress_text;
        ImageView image;
        Button button;
        ProgressBar progressBar;
        ImageView delete;

        private AppHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            rate = v.findViewById(R.id.rate);
            progress_text = v.findViewById(R.id.progress_text);
            image = v.findViewById(R.id.image);
            button = v.findViewById(R.id.button);
            progressBar = v.findViewById(R.id.progressBar);
            delete = v.findViewById(R.id.delete);

        }
    }

    public HistoryAdapter(Context context, List<AppData> data, LinearLayoutManager linearLayoutManager) {
        this.context = context;
        this.data = data;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // Any type other than -1 is an app row, since getItemViewType returns the position for
        // non-null entries.
        if (viewType != -1) {
            v = inflater.inflate(R.layout.item_post_history, parent, false);
            vh = new AppHolder(v);
        } else {
            v = inflater.inflate(R.layout.item_loading, parent, false);
            vh = new HistoryAdapter.LoadingHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != -1) {
            // Reads the entry by the holder's current adapter position rather than the position
            // argument.
            final AppData appData = data.get(holder.getAdapterPosition());
            final AppHolder appHolder = (AppHolder) holder;
            appHolder.name.setText(appData.name);
            appHolder.rate.setText(appData.rating);
            // Glide needs a context, and without one the icon is not loaded. skipMemoryCache makes
            // each bind bypass Glide's memory cache.
            if (context != null) {
                Glide.with(context).load(appData.image).
                        placeholder(R.drawable.default_img4).skipMemoryCache(true).into(appHolder.image);
            }
            appHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the database row by package name, then the list entry at the
                    // position looked up at click time, after earlier deletions may have shifted
                    // rows.
                    DBHistory dbHistory = new DBHistory(context);
                    dbHistory.deleteItem(appData.package_name);
                    data.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());
                }
            });
            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAppActivity(appData.id, appData, appHolder.image);
                }
            });

        } else {

            final LoadingHolder loadingHolder = (LoadingHolder) holder;
            if (no_more) {
                loadingHolder.progressBar.setVisibility(View.GONE);
                loadingHolder.text.setVisibility(View.VISIBLE);
            }
            loadingHolder.progressBar.setIndeterminate(true);

        }

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Each non-null item gets its own view type equal to its position, so item 4 gets type 4,
     * while the null footer gets -1.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        AppData app = data.get(position);
        if (app != null)
            viewType = position;
        else viewType = -1;
        return viewType;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends the null footer and announces it at the new last index.
     */
    public void showProgress() {
        data.add(null);
        notifyItemInserted(data.size() - 1);
    }

    /**
     * Drops the last entry, expected to be the footer from showProgress. With 21 entries it
     * removes index 20 and notifies index 20, which equals the new size.
     */
    public void hideProgress() {
        data.remove(data.size() - 1);
        notifyItemRemoved(data.size());
    }

    /**
     * Rebinds the last row so an existing footer switches from the spinner to the no-more text.
     */
    public void showNoMore() {
        no_more = true;
        data.get(data.size() - 1);
        notifyItemChanged(data.size() - 1);
    }

    /**
     * Appends the new rows after hideProgress has removed any footer, then redraws the whole list.
     */
    public void addNewPage(List<AppData> new_items) {
        for (int i = 0; i < new_items.size(); i++) {
            data.add(new_items.get(i));
        }
        notifyDataSetChanged();


    }

    /**
     * item_id receives the app's id and is sent as the "id" extra. The icon's current bitmap is
     * saved to internal storage as "app_icon", and its path goes into Cache_image before appData
     * is serialized into the intent.
     */
    private void startAppActivity(int item_id, AppData appData, ImageView image_view_temp) {

        // Builds the view's drawing cache so that getDrawingCache returns the currently displayed
        // icon as a bitmap.
        image_view_temp.buildDrawingCache();
        Bitmap bitmap = image_view_temp.getDrawingCache();

        appData.Cache_image = SaveImage.saveToInternalStorage(context,
                bitmap, "app_icon");

        Intent intent = new Intent(context, AppActivity.class);
        Bundle args = new Bundle();
        args.putInt("id", item_id);
        args.putSerializable("data", appData);
        intent.putExtras(args);
        context.startActivity(intent);

    }

}
