/*
 * Binds a list of top-level comments to rows, each with the author, text and avatar. The comment's
 * replies are inflated into a nested layout at bind time, straight from the raw JSON it holds.
 * Each row has a one-item report menu and a reply button. The reply button opens
 * AddCommentsActivity for a result, passing the comment's id as the parent and the adapter's id as
 * the post. The context passed in is cast to Activity for that call, so it must be an Activity.
 */
package com.renvoto.apkStore.appFiles.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renvoto.apkStore.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Keeps the caller's list reference, so changes made to that list appear here after a notify
     * call.
     */
    private final List<ModelComment> data;
    /**
     * The id of the post or app being commented on, sent as post_id with every reply.
     */
    private final int id;

    public CommentsAdapter(Context context, List<ModelComment> comments , int id)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        data = comments;
        this.id = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = inflater.inflate(R.layout.item_comment, parent, false);
        return new AppHolder(v);
    }

    private class AppHolder extends RecyclerView.ViewHolder
    {
        TextView comment_text , user_name;
        ImageView user_image , option;
        LinearLayout child_comments;
        TextView replay;

        public AppHolder(View v)
        {
            super(v);
            comment_text = v.findViewById(R.id.comment_text);
            user_name = v.findViewById(R.id.user_name);
            user_image = v.findViewById(R.id.user_image);
            option = v.findViewById(R.id.option);
            child_comments = v.findViewById(R.id.child_comments);
            replay = v.findViewById(R.id.replay);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        final AppHolder appHolder = (AppHolder) holder;
        // Reads the holder's current adapter position instead of the position passed in.
        final ModelComment model = data.get(holder.getAdapterPosition());

        appHolder.user_name.setText(model.user_name);
        appHolder.comment_text.setText(model.comment_text);
        // The default avatar shows while loading and also when the URL fails.
        Glide.with(context).load(model.url_image).placeholder(R.drawable.me).error(R.drawable.me).into(appHolder.user_image);

        // A recycled row still holds the replies of the comment it showed before.
        appHolder.child_comments.removeAllViews();

        try
        {
            // The loop runs from the last reply to the first, and addView appends each one. With
            // three replies at indexes 0, 1 and 2, index 2 is shown at the top.
            for (int i = model.child_comments.length() - 1 ; i >= 0 ; i--)
            {
                JSONObject jsonObject = model.child_comments.getJSONObject(i);

                // The model only holds the parsed fields for this view; it is not added to data.
                ModelComment reply = new ModelComment();
                reply.user_name = jsonObject.getString("comment_author");
                reply.comment_text = jsonObject.getString("comment_content");
                reply.url_image = jsonObject.getString("comment_avatar");

                View v = inflater.inflate(R.layout.item_comment2 , appHolder.child_comments , false);

                TextView replyText = v.findViewById(R.id.comment_text);
                replyText.setText(reply.comment_text);

                TextView replyName = v.findViewById(R.id.user_name);
                replyName.setText(reply.user_name);

                ImageView user_image = v.findViewById(R.id.user_image);
                // Each reply avatar falls back to the same default image as the main row.
                Glide.with(context).load(reply.url_image).error(R.drawable.me).placeholder(R.drawable.me).into(user_image);

                appHolder.child_comments.addView(v);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        appHolder.option.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu is built on each tap, and its single item only shows a confirmation
                // toast.
                PopupMenu popupMenu = new PopupMenu(context, appHolder.option);
                popupMenu.getMenu().add(R.string.report);
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        Toast.makeText(context, R.string.button_done, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
            }
        });

        appHolder.replay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context , AddCommentsActivity.class);
                intent.putExtra("parent_id" , model.id);
                // Request code 1 identifies this flow when the result comes back to the hosting
                // activity.
                intent.putExtra("post_id" , id);
                ((Activity)context).startActivityForResult(intent , 1);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }
}
