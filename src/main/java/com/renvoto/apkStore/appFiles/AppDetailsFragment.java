/*
 * Holds the detail tab for one app: description, what's-new text, version/category/requirements
 * rows, screenshots and similar apps. onViewCreated binds the views, adds four placeholder
 * screenshots, and wires a more/less toggle and a refresh gesture. The other content is filled
 * later through public methods. ShowShots loads screenshots one index at a time, and each Glide
 * completion starts the next. get_data2 hands a similar-apps response to an AppGroup inside
 * `similar`. get_data and ShowApp fill nine inflated item views by position.
 */
package com.renvoto.apkStore.appFiles;

import Utlis.CheckNet;
import Utlis.EasyStringBuilder;
import Utlis.Helper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.adapter.AppGroup;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.data.DataUrl;
import com.renvoto.apkStore.data.User;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailsFragment extends Fragment {

    TextView describe;
    TextView tv_whats_new;
    private TextView tv_version, tv_category, tv_requirements, tv_latest_version;
    public LinearLayout shots;
    HorizontalScrollView horizontalScrollView;
    private LinearLayout similar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public AppDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        similar = view.findViewById(R.id.similar);
        describe = view.findViewById(R.id.describe);
        tv_whats_new = view.findViewById(R.id.tv_whats_new);
        tv_version = view.findViewById(R.id.tv_version);
        tv_requirements = view.findViewById(R.id.tv_requirements);
        tv_category = view.findViewById(R.id.tv_category);
        tv_latest_version = view.findViewById(R.id.tv_latest_version);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        Button more = view.findViewById(R.id.more);
        shots = view.findViewById(R.id.screen_shots2);
        horizontalScrollView = view.findViewById(R.id.horizontal_scrollview);

        // Four placeholders give the screenshot row its size before any URLs arrive. ShowShots
        // later reuses them by index.
        addEmptyScreenShots(4);

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three lines is the collapsed state. 300 lines lets the description show in
                // practice in full, and the button label switches to match.
                if (describe.getMaxLines() == 3) {
                    more.setText(R.string.button_less);
                    describe.setMaxLines(300);
                } else {
                    more.setText(R.string.button_more);
                    describe.setMaxLines(3);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing reloads nothing. It only clears the spinner after 3000 ms on the
                // thread that created the Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3 * 1000); // Delay in millis
            }
        });

    }

    public void showDescription(String content) {

        // On API 24 and above, toString() strips the spans, so the description shows as plain
        // text. The older branch keeps the styled Spanned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            describe.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            describe.setText(Html.fromHtml(content));
        }

        // The text is set first. Hiding the progress bar and showing the section need the root
        // view, which is null before onCreateView and after onDestroyView.
        if (getView() == null) return;

        getView().findViewById(R.id.progress_bar1).setVisibility(View.GONE);
        getView().findViewById(R.id.up_describe).setVisibility(View.VISIBLE);
    }

    /**
     * Trims or pads the screenshot row to exactly num children. With 6 children and num 4, indices
     * 5 and 4 are removed. With 2 children and num 4, two placeholders are added.
     */
    public void addEmptyScreenShots(int num) {
        if (getActivity() == null) return;

        if (shots.getChildCount() > num) {
            // Removing from the last index down keeps the remaining indices unchanged while the
            // loop runs.
            for (int i = shots.getChildCount() - 1; i >= num; i--) {
                shots.removeView(shots.getChildAt(i));
            }
        } else {
            // On RTL layouts the scroll view is forced to LTR and scrolled to the left edge, so
            // the first screenshot sits at the start. This is done again after adding views
            // because the content width changes.
            if (Helper.isRTL(getActivity())) {
                horizontalScrollView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                horizontalScrollView.fullScroll(View.FOCUS_LEFT);
            }

            for (int i = shots.getChildCount(); i < num; i++) {
                // add new screen shot
                ImageView img = new ImageView(getActivity());
                img.setBackgroundResource(R.drawable.default_img2);

                Helper.resizeImage(img, 50);
                shots.addView(img);
            }

            if (Helper.isRTL(getActivity())) {
                horizontalScrollView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                horizontalScrollView.fullScroll(View.FOCUS_LEFT);
            }

        }
    }

    /**
     * Loads one screenshot at index position, then moves to the next only from Glide's
     * onResourceReady. For 3 URLs the calls go 0, 1, 2, and then 3 equals the length and returns.
     * If a load does not reach onResourceReady, no later index is started.
     */
    public void ShowShots(JSONArray shots_json_arr, final int position) {
        if (getActivity() == null) return;

        // The full URL array is built before the end check, so each click handler receives every
        // screenshot URL.
        final String arr[] = get_shots_arr(shots_json_arr);

        if (position == shots_json_arr.length()) return;

        String shotUrl = null;

        try {
            // When the element can't be read, shotUrl stays null and Glide is given null.
            shotUrl = shots_json_arr.getString(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView img;

        // A view already at this index, such as a placeholder, is reused. Otherwise a new
        // ImageView is appended at the end of the row.
        if (shots.getChildCount() > position)
            // sets into already exists image view
            img = (ImageView) shots.getChildAt(position);
        else {
            img = new ImageView(getActivity());
            shots.addView(img);
        }

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery receives the tapped index and the full URL array so it can open on
                // that screenshot.
                Intent intent = new Intent(getActivity(), GallerySlidesActivity.class);
                Bundle data = new Bundle();
                data.putInt("position", position);
                data.putStringArray("arr", arr);
                intent.putExtras(data);
                startActivity(intent);
            }
        });


        final ImageView finalImg = img;
        Glide.with(getActivity()).load(shotUrl).placeholder(R.drawable.default_img2).crossFade().into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                int width = resource.getIntrinsicWidth();
                int height = resource.getIntrinsicHeight();
                finalImg.setImageDrawable(resource);
                Helper.resizeImage(finalImg, width, height, 50);
                // The next call runs from a Glide callback after this one returns, so the chain
                // does not nest on the stack.
                ShowShots(shots_json_arr, position + 1);
            }
        });

    }

    /**
     * Copies the array into String[] by index. Each element is cast to String. After a
     * JSONException the remaining slots stay null.
     */
    private String[] get_shots_arr(JSONArray shots_json_arr) {
        String arr[] = new String[shots_json_arr.length()];

        try {
            for (int i = 0; i < shots_json_arr.length(); i++)
                arr[i] = (String) shots_json_arr.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Each of the three rows is "label : value", with the label coloured text_black3. The single
     * builder is reset with startBuild before each row.
     */
    public void showNews(String news, String latest_version, String requirements, String category) {

        EasyStringBuilder easyStringBuilder = new EasyStringBuilder(getActivity());

        easyStringBuilder.startBuild();
        easyStringBuilder.addTextColor(getString(R.string.latest_version), R.color.text_black3);
        easyStringBuilder.addText(" : " + latest_version);
        tv_latest_version.setText(easyStringBuilder.getSpannableString(), TextView.BufferType.SPANNABLE);

        easyStringBuilder.startBuild();
        easyStringBuilder.addTextColor(getString(R.string.category), R.color.text_black3);
        easyStringBuilder.addText(" : " + category);
        tv_category.setText(easyStringBuilder.getSpannableString(), TextView.BufferType.SPANNABLE);

        easyStringBuilder.startBuild();
        easyStringBuilder.addTextColor(getString(R.string.requirements), R.color.text_black3);
        easyStringBuilder.addText(" : " + requirements);
        tv_requirements.setText(easyStringBuilder.getSpannableString(), TextView.BufferType.SPANNABLE);

        // Empty news or the exact string "<p><p>" hides the what's-new section. The text below is
        // still set into the hidden view.
        if (news.length() == 0 || news.equals("<p><p>"))
            if (getView() != null)
                getView().findViewById(R.id.up_whats_new).setVisibility(View.GONE);

        // Removes the localized "what's new" string from the HTML so the heading text does not
        // appear in the body.
        news = news.replace(getString(R.string.what_s_new), "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_whats_new.setText(Html.fromHtml(news, Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            tv_whats_new.setText(Html.fromHtml(news));
        }

    }

    public void get_data2(String url) {

        if (getActivity() == null) return;

        // String.replace turns every "http:" in the URL into "https:", not only the scheme.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.replace("http:", "https:"), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject object) {

                //check for valid activity
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
                    return;

                // AppGroup builds its views inside `similar`, with the "more" button hidden.
                // Tapping an app opens AppActivity with the serialized AppData.
                final AppGroup appGroup = new AppGroup(getActivity(), similar);
                appGroup.hideButtonMore();
                appGroup.setGroupTitle(getActivity().getString(R.string.similar_apps));
                appGroup.set_data(object, false);
                appGroup.setOnAppClick(new AppGroup.onAppClickListener() {
                    @Override
                    public void onAppClick(AppData appData) {
                        Intent intent = new Intent(getActivity(), AppActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", appData);
                        // Marks the origin of the visit as the similar-apps list for the opened
                        // AppActivity.
                        bundle.putString("activity parent", "app page visit from similar apps");
                        intent.putExtras(bundle);
                        if (getActivity() != null)
                            getActivity().startActivity(intent);
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Helper.send(getActivity(), request);
    }

    /**
     * Inflates nine empty item views, each image sized at 20% of the screen width in pixels. It
     * then requests similar apps for app_id. Each returned app i fills slot i through ShowApp.
     * Without a connection, a toast is shown and nothing is inflated.
     */
    private void get_data(int app_id) {

        if (!new CheckNet().check(getActivity())) {
            Toast.makeText(getActivity(), R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
            return;
        }

        for (int i = 0; i < 9; i++) {
            View v = getLayoutInflater().inflate(R.layout.item_app, similar, false);
            ImageView img = v.findViewById(R.id.img);
            img.getLayoutParams().width = Helper.getScreenWidthPX(getActivity()) * 20 / 100;
            img.getLayoutParams().height = Helper.getScreenWidthPX(getActivity()) * 20 / 100;
            img.requestLayout();
            similar.addView(v);
        }

        Map<String, String> map = new User(getActivity()).getCheckUserInf();
        JSONObject jsonBody = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, DataUrl.getSimilarApps(app_id), jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject object) {

                if (getActivity() == null) return;

                try {
                    JSONArray apps = object.getJSONArray("apps");
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject item_json = apps.getJSONObject(i);
                        AppData item_data = new AppData(item_json);
                        ShowApp(item_data, similar, i);
                    }

                } catch (JSONException ignored) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley's response cache is turned off for this request, so each call asks the server
        // again.
        request.setShouldCache(false);
        Helper.send(getActivity(), request);
    }

    private void ShowApp(final AppData appData, View v, int position) {

        LinearLayout container = (LinearLayout) v;
        View item = null;

        // getChildAt returns null for an index past the last child. The null check below then
        // skips extra apps. For example, with 12 apps, positions 9 to 11 find no slot and are
        // ignored.
        if (container.getChildCount() >= position) {
            item = container.getChildAt(position);
        }

        if (item == null) return;

        ImageView img = item.findViewById(R.id.img);
        TextView name = item.findViewById(R.id.name);
        TextView rate = item.findViewById(R.id.rate);

        if (getActivity() != null)
            Glide.with(getActivity())
                    .load(appData.image)
                    .placeholder(R.drawable.default_img4)
                    .into(img);
        name.setText(appData.name);
        rate.setText(appData.rating);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppActivity.class);
                Bundle data = new Bundle();
                // The opened AppActivity receives both the numeric id and the whole serialized
                // AppData.
                data.putInt("id", appData.id);
                data.putSerializable("data", appData);
                intent.putExtras(data);
                if (getActivity() != null)
                    getActivity().startActivity(intent);
            }
        });

    }

}
