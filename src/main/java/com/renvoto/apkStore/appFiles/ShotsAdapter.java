/*
 * Feeds a RecyclerView with screenshot images, one row per URL in data. Each row loads its URL
 * through Glide into a SimpleTarget that the holder keeps. When the image arrives, the ImageView
 * is first resized from the image's own width and height and then shown. Rows are reused, so
 * binding cancels the previous load and clears the image before a new load starts.
 */
package com.renvoto.apkStore.appFiles;

import Utlis.Helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvoto.apkStore.R;

public class ShotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private boolean showRating, no_more;
    /**
     * Public so that callers can read the URL array; each entry is one row.
     */
    public String[] data;

    public ShotsAdapter(Context context, String[] data)
    {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inflater is taken from the parent's context, so the rows use the RecyclerView's
        // theme.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.item_image, parent, false);

        return new MyHolder(v);
    }

    private class MyHolder extends RecyclerView.ViewHolder
    {
        public ImageView img;
        // The row's last load, canceled when the row is bound again.
        public SimpleTarget<GlideDrawable> target;

        public MyHolder(View v)
        {
            super(v);
            img = v.findViewById(R.id.img);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        final MyHolder myHolder = (MyHolder) holder;

        String num = String.valueOf(position) + " / " + String.valueOf(data.length);

        // A recycled row drops the load and the image of the position it showed before.
        if (myHolder.target != null)
            Glide.clear(myHolder.target);
        myHolder.img.setImageDrawable(null);

        // An empty URL starts no load, and the row stays blank because its image was cleared
        // above.
        if (!data[position].equals(""))
        {
            myHolder.target = Glide.with(context).load(data[position]).crossFade().into(new SimpleTarget<GlideDrawable>()
            {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation)
                {
                    // The drawable's intrinsic size is the size of the loaded image, and
                    // resizeImage uses it to set the view's dimensions.
                    int w = resource.getIntrinsicWidth();
                    int h = resource.getIntrinsicHeight();

                    Helper.resizeImage(myHolder.img, w, h, 50);
                    // The drawable is set only after resizing, so the image is never drawn at the
                    // old row's size.
                    myHolder.img.setImageDrawable(resource);
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return data.length;
    }
}
