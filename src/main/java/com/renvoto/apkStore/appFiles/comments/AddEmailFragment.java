/*
 * Collects the author's name and email for a comment, then posts the comment and closes the
 * screen. Its arguments carry the comment text and the two ids from AddCommentsActivity, which
 * calls send_comment when Done is pressed, as does the Go key on the email field. send_comment
 * checks the network, the content, the name and the email in that order, and stops at the first
 * failure with a toast. When all checks pass it swaps the form for a spinner and sends the
 * request. A successful reply finishes the host activity with RESULT_OK.
 */
package com.renvoto.apkStore.appFiles.comments;

import Utlis.CheckNet;
import Utlis.Helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.DataUrl;
import com.renvoto.apkStore.data.User;

import java.util.Map;

import org.json.JSONObject;

public class AddEmailFragment extends Fragment
{
    private EditText email, name;
    private ProgressBar progress_bar;
    private LinearLayout main;
    private String content, parent_id, post_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be set before this fragment is created, as AddCommentsActivity does;
        // without it this line throws.
        content = getArguments().getString("content");
        post_id = getArguments().getString("post_id");
        parent_id = getArguments().getString("parent_id");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_add_comment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        email = view.findViewById(R.id.email);
        name = view.findViewById(R.id.name);
        progress_bar = view.findViewById(R.id.progress_bar);
        main = view.findViewById(R.id.main);

        name.requestFocus();

        email.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    send_comment();
                }

                return false;
            }
        });
    }

    public void send_comment()
    {
        if (!new CheckNet().check(getActivity()))
        {
            CheckNet.ShowErrorWithToast(getActivity());
            return;
        }

        final String name_string = name.getText().toString();
        final String email_string = email.getText().toString();

        if (content.length() == 0)
        {
            Toast.makeText(getActivity(), R.string.please_add_comment_text, Toast.LENGTH_SHORT).show();
            return;
        }

        if (name_string.length() == 0)
        {
            Toast.makeText(getActivity(), R.string.please_add_your_name, Toast.LENGTH_SHORT).show();
            return;
        }

        if (email_string.length() < 5 || !email_string.contains("@"))
        {
            Toast.makeText(getActivity(), R.string.please_enter_valid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // The form is hidden while the request is in flight.
        main.setVisibility(View.GONE);
        progress_bar.setVisibility(View.VISIBLE);

        User user = new User(getActivity());
        // The user's stored details go in the request body as JSON, while the comment fields go in
        // the query string.
        Map<String, String> params = user.getCheckUserInf();

        JSONObject js = new JSONObject(params);

        // user-entered values are encoded so they cannot alter the query string
        String url_post = post_id
                + "?parent=" + parent_id
                + "&content=" + Uri.encode(content.trim())
                + "&author_name=" + Uri.encode(name_string.trim())
                + "&author_email=" + Uri.encode(email_string.trim());

        // With post_id "12" and parent_id "0", the URL is the comments base followed by
        // "12?parent=0&content=…".
        String url = DataUrl.addComments() + url_post;

        // Back can detach this fragment before the reply comes; the reply goes to the activity
        // that sent the request.
        final Activity activity = getActivity();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, js, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Intent returnIntent = new Intent();
                // RESULT_OK lets the screen that started this one for a result know that a comment
                // was posted.
                activity.setResult(Activity.RESULT_OK,returnIntent);
                activity.finish();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();

                Toast.makeText(activity , error.toString() , Toast.LENGTH_LONG).show();
            }
        });

        // Each attempt waits 15000 ms, with up to two retries at the default backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Helper.send(getActivity(), request);
    }
}
