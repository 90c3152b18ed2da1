/*
 * Lists the comments for one app, fetched as a JSON array from the server. The views are looked up
 * in onViewCreated, and get_data, called from outside, fetches the comments and switches between
 * three states: loading, empty and list. Each array entry becomes a ModelComment. The list is then
 * handed to a CommentsAdapter together with the app id, which the adapter uses when a reply is
 * written. A missing network connection or a failed request hides the spinner and shows a toast.
 */
package com.renvoto.apkStore.appFiles;

import Utlis.CheckNet;
import Utlis.Helper;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.comments.CommentsAdapter;
import com.renvoto.apkStore.appFiles.comments.ModelComment;
import com.renvoto.apkStore.data.DataUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFragment extends Fragment
{
    private CommentsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on each successful response, so repeated calls replace the list rather
     * than adding to it.
     */
    private List<ModelComment> data;
    private TextView no_item;
    private ProgressBar progress_bar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        no_item = view.findViewById(R.id.no_item);
        progress_bar = view.findViewById(R.id.progress_bar);
    }

    /**
     * Must be called after onViewCreated, because the three views it shows and hides are assigned
     * there. The app id comes from the fragment's "id" argument.
     */
    public void get_data()
    {
        // Shows the spinner alone while the request runs; the response handler later reveals
        // either the list or the empty message.
        progress_bar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        no_item.setVisibility(View.GONE);

        if (getArguments() == null)
            return;

        final int id = getArguments().getInt("id");

        if (!new CheckNet().check(getActivity()))
        {
            progress_bar.setVisibility(View.GONE);
            CheckNet.ShowErrorWithToast(getActivity());
            return;
        }

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, DataUrl.getAppComments(id), null, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                data = new ArrayList<>();
                try
                {
                    // The reply can arrive after the fragment has been detached, and then no views
                    // are updated.
                    if (getActivity() == null)
                        return;

                    // An empty array shows the "no items" text in place of the list.
                    if (response.length() <= 0)
                    {
                        no_item.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.GONE);
                        return;
                    }

                    // getInt and getString throw JSONException when a key is missing, which ends
                    // the loop; the catch below only prints the exception.
                    for (int i = 0; i < response.length(); i++)
                    {
                        JSONObject jsonObject = response.getJSONObject(i);

                        ModelComment model = new ModelComment();
                        model.id = jsonObject.getInt("comment_ID");
                        model.user_name = jsonObject.getString("comment_author");
                        model.comment_text = jsonObject.getString("comment_content");
                        model.url_image = jsonObject.getString("comment_avatar");

                        // Replies are stored as the raw array parsed from a JSON string and are
                        // turned into views later by CommentsAdapter.
                        model.child_comments = new JSONArray(jsonObject.getString("child_comments"));

                        data.add(model);
                    }

                    // The app id is passed on so that a reply started from a row is posted to this
                    // app.
                    adapter = new CommentsAdapter(getActivity(), data , id);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                    progress_bar.setVisibility(View.GONE);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();

                if (getActivity() == null)
                    return;

                progress_bar.setVisibility(View.GONE);
                CheckNet.ShowErrorWithToast(getActivity());
            }
        });

        // Each attempt waits 15000 ms. Up to two retries follow, and Volley multiplies the timeout
        // by the default backoff factor after each one.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so that a comment just posted appears on the next fetch.
        request.setShouldCache(false);
        Helper.send(getActivity(), request);
    }
}
