/*
 * Binds a list of AppData to a RecyclerView in which a null entry is a footer row. getItemViewType
 * returns 1 for real entries, which are inflated from item_post3 into AppHolder. It returns 0 for
 * null, inflated from item_loading into AppAdapter.LoadingHolder. showProgress, hideProgress,
 * showNoMore and addNewPage change the very list the caller passed in and then notify the view, so
 * caller and adapter share one list.
 */
package com.renvoto.apkStore.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class FeaturedAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    private final List<AppData> data;

    private Context context;

    /**
     * Once no_more is set it is never cleared, so every footer bound afterwards shows its text
     * instead of the spinner.
     */
    private boolean no_more;
    private ProgressDialog mProgressDialog;

    List<Integer> downloading_list = new ArrayList();

    public FeaturedAppAdapter(Context context, List<AppData> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_post3, parent, false);
            return new AppHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_loading, parent, false);
            return new AppAdapter.LoadingHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            final AppHolder appHolder = (AppHolder) holder;
            // The row is read by the holder's adapter position rather than by the position
            // argument.
            AppData appData = data.get(holder.getAdapterPosition());

            appHolder.name.setText(appData.name);
            // Name, size and rating come from the entry, while the image is always the same
            // drawable resource.
            appHolder.size.setText(appData.size);
            appHolder.rate.setText(appData.rating);
            appHolder.image.setBackgroundResource(R.drawable.icon_001f99f32b8ce952b50422dfc57f1b9c);

            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            AppAdapter.LoadingHolder loadingHolder = (AppAdapter.LoadingHolder) holder;
            // no_more hides the spinner and shows the text view instead.
            if (no_more) {
                loadingHolder.progressBar.setVisibility(View.GONE);
                loadingHolder.text.setVisibility(View.VISIBLE);
            }
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are footers (type 0); any other entry is an app row (type 1).
        return data.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class AppHolder extends RecyclerView.ViewHolder {
        TextView name, rate, size;
        ImageView image;
        Button install;

        private AppHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            rate = itemView.findViewById(R.id.rate);
            size = itemView.findViewById(R.id.size);
            image = itemView.findViewById(R.id.image);
            install = itemView.findViewById(R.id.install);
        }
    }

    /**
     * Appends a null footer: with 20 entries it lands at index 20 and notifyItemInserted(20) is
     * sent.
     */
    public void showProgress() {
        data.add(null);
        notifyItemInserted(data.size() - 1);
    }

    /**
     * Removes the last entry whatever it is, so call it only while a footer is at the end; an
     * empty list throws. After removal the size equals the removed index: 21 entries, index 20
     * removed, notifyItemRemoved(20).
     */
    public void hideProgress() {
        data.remove(data.size() - 1);
        notifyItemRemoved(data.size());
    }

    /**
     * Expects a non-empty list ending in the footer, which is rebound so it picks up no_more.
     */
    public void showNoMore() {
        no_more = true;
        data.get(data.size() - 1);
        notifyItemChanged(data.size() - 1);
    }

    /**
     * New entries go after whatever is last, so a footer still present would end up between the
     * pages; the whole list is then rebound.
     */
    public void addNewPage(List<AppData> newData) {
        for (int i = 0; i < newData.size(); i++) {
            data.add(newData.get(i));
        }
        notifyDataSetChanged();
    }
}
