/*
 * Binds installed-app records into item_post2 rows showing name, version and icon, and leaves the
 * button's action to the owning screen. The caller's list is kept by reference, so the removals
 * made by uninstallDone change that list as well.
 */
package com.renvoto.apkStore.allAps;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.AppData;

import java.util.List;

/**
 * Shows AppData rows with a single action button. The button label comes from the caller, and
 * clicks are passed to the listener with the package name and the row's position at the click.
 */
public class MyAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    // List items
    private final List<AppData> data;

    // Context is used to create a LayoutInflater, and when creating the Holder to attach a listener to it
    private Context context;
    // Inflater to read XML and create View(s)
    private LayoutInflater inflater;
    boolean no_more = true;
    private final LinearLayoutManager layoutManager;
    private String button_name;
    /**
     * position is the holder's position at the time of the click, and it is NO_POSITION (-1) if
     * the row is being removed.
     */
    public interface onAppButtonClickListener{public void onAppButtonClick(String package_name,int position);}
    /**
     * It is called without a null check, so it must be set before any button can be clicked.
     */
    onAppButtonClickListener mListener;
    public MyAppsAdapter(Context context, final List<AppData> data, LinearLayoutManager layoutManager, String button_name) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.button_name = button_name;
        this.layoutManager = layoutManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_post2, parent, false);
        return new MyAppHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyAppHolder myHolder = (MyAppHolder) holder;
        final AppData appData = data.get(holder.getAdapterPosition());

        myHolder.name.setText(appData.name);
        String version_name = appData.version_name;
        // Example: version_name "2.1" with version_code 15 shows "2.1(15)"; a code of 0 or less
        // shows the name alone.
        if (appData.version_code > 0)
            version_name += "(" + String.valueOf(appData.version_code) + ")";
        myHolder.version_name.setText(version_name);

        // The Drawable was loaded by the caller and is set as it is.
        myHolder.image.setImageDrawable(appData.icon);

        myHolder.uninstall.setText(button_name);
        myHolder.uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAppButtonClick(appData.package_name,myHolder.getAdapterPosition());
            }
        });

    }

    public void setOnAppButtonClickListener(onAppButtonClickListener listener){this.mListener=listener;}

    public void uninstallDone(int position)
    {

        // The position must be in range, or remove throws. Example: with five rows,
        // uninstallDone(1) leaves four and rebinds rows 1 to 3, which have shifted up.
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, (data.size()-position));

    }
    @Override
    public int getItemCount() {
        return data.size();
    }



    private class MyAppHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView version_name;
        ImageView image;
        Button uninstall;

        private MyAppHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            version_name = itemView.findViewById(R.id.version_name);
            image = itemView.findViewById(R.id.image);
            uninstall = itemView.findViewById(R.id.uninstall);

        }

    }

}
