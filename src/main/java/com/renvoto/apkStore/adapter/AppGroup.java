/*
 * Builds one home-screen group of six app tiles inside a container view, replacing whatever the
 * container held. The tiles are filled from JSON whose "results" array holds at least six apps,
 * given either as a full response object to set_data or as a bare array to show(JSONArray).
 * set_data stores the parsed apps in appDataList, and a chain of showApp1 through showApp6 draws
 * each tile in turn, the last step also wiring the tile clicks. A tile click saves the icon
 * currently drawn in that tile to internal storage and passes the app to the onAppClick listener.
 * The "more" view forwards to onButtonMoreClick. Both listeners are called without a null check,
 * so they must be set before the user can click.
 */
package com.renvoto.apkStore.adapter;

import Utlis.CacheHelper;
import Utlis.CheckNet;
import Utlis.Helper;
import Utlis.SaveImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.data.DataUrl;
import com.renvoto.apkStore.data.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppGroup implements View.OnClickListener {
    private Context context;
    private View container, view;
    private ImageView img1, img2, img3, img4, img5;
    private ImageView img6;
    /**
     * Cache file name, set only by show(String, boolean); set_data writes the raw response under
     * it when networkAvailable is true.
     */
    private String url_name;
    /**
     * Holds the apps for tiles 1 to 6 by index; the click handlers read it at click time, so after
     * a refresh a tile reports the app now at its index.
     */
    private List<AppData> appDataList = new ArrayList<>();
    private onAppClickListener mListener;
    private onButtonMoreClickListener mButtonMoreListener;

    public interface onAppClickListener {
        void onAppClick(AppData appData);
    }

    public interface onButtonMoreClickListener {
        void onButtonMoreClick();
    }

    /**
     * Every other method reads view, which is assigned only when the inflater service is found.
     */
    public AppGroup(Context context, View container) {
        this.context = context;
        this.container = container;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            ViewGroup vg = (ViewGroup) container;
            // The layout is inflated without attaching, then the container is emptied and given
            // this view, so the container ends up holding only this group.
            view = inflater.inflate(R.layout.app_group, vg, false);

            img1 = view.findViewById(R.id.img1);
            img2 = view.findViewById(R.id.img2);
            img3 = view.findViewById(R.id.img3);
            img4 = view.findViewById(R.id.img4);
            img5 = view.findViewById(R.id.img5);
            img6 = view.findViewById(R.id.img6);

            Helper.setHeightEqualWidth(img1);
            Helper.setHeightEqualWidth(img2);
            Helper.setHeightEqualWidth(img3);
            Helper.setHeightEqualWidth(img4);
            Helper.setHeightEqualWidth(img5);
            Helper.setHeightEqualWidth(img6);
            vg.removeAllViews();
            vg.addView(view);
        }

    }

    public void show(String type, boolean networkAvailable) {
        // The cache name is derived from the type and the categories prefix.
        url_name = DataUrl.getUrlName(type, CacheHelper.prefix_categories);

        LinearLayout more = view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonMoreListener.onButtonMoreClick();
            }
        });
        // The networkAvailable flag is passed along, but get_data does its own connectivity check.
        get_data(type, networkAvailable);
    }

    /**
     * Passes false as networkAvailable, so data shown from an array is never written to the cache
     * and url_name need not be set.
     */
    public void show(JSONArray apps) {

        final JSONObject jsonObject = new JSONObject();
        try {
            // set_data reads the list from "results"
            jsonObject.put("results", apps);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout more = view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonMoreListener.onButtonMoreClick();
            }
        });
        set_data(jsonObject, false);

    }

    public void setGroupTitle(String title) {
        TextView textView = view.findViewById(R.id.group_title);
        textView.setText(title);
    }

    public void hideButtonMore() {
        view.findViewById(R.id.more).setVisibility(View.GONE);
    }

    /**
     * Reacts only to a view whose id is more; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.more) {
            mButtonMoreListener.onButtonMoreClick();
        }
    }

    public void setOnAppClick(onAppClickListener listener) {
        mListener = listener;
    }

    public void setButtonMoreClick(onButtonMoreClickListener listener) {
        mButtonMoreListener = listener;
    }

    private void get_data(String type, boolean networkAvailable) {


        // With no connection the user only sees a toast, and no request is made.
        if (!new CheckNet().check(context)) {
            Toast.makeText(context, R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
        } else {
            User user = new User(context);
            Map<String, String> params = user.getCheckUserInf();
            JSONObject jsonObject = new JSONObject(params);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    "https://api.appshop.example/api/apps/?lang=ar", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // On success the handler reads "results" as a JSON object and shows
                            // its number of names in a toast. A parse failure or a network error
                            // is only printed.
                            try {
                                JSONObject results = jsonObject.getJSONObject("results");
                                Toast.makeText(context, String.valueOf(results.length()), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });

            int socketTimeout = 15000;
            // Volley's DefaultRetryPolicy grows the timeout by the multiplier after each failure.
            // With the default multiplier of 1, the attempts get 15000, 30000 and 60000 ms, so
            // there are three tries in all.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley will not store this response in its cache.
            jsonObjectRequest.setShouldCache(false);
            Helper.send(context, jsonObjectRequest);
        }
    }


    /**
     * Apps past the sixth are ignored. A missing key in any of the first six throws before
     * showApp1, so the tiles keep their earlier content, and the exception text is shown in a long
     * toast.
     */
    public void set_data(JSONObject response, boolean networkAvailable) {

        LinearLayout more = view.findViewById(R.id.more);
        // The more listener is set again here, so data filled through any entry point still has a
        // working more button.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonMoreListener.onButtonMoreClick();
            }
        });

        try {
            JSONArray data = response.getJSONArray("results");
            // The six tiles read indices 0 to 5, so a shorter list is refused before any app is added.
            if (data.length() < 6) throw new JSONException("fewer than six apps: " + data.length());
            // A refresh calls this again: its apps replace the ones shown before.
            appDataList.clear();

            for (int i = 0; i < 6; i++) {
                JSONObject app_inf = data.getJSONObject(i);
                AppData appData = new AppData();
                appData.name = app_inf.getString("title");
                appData.package_name = app_inf.getString("appId");

                appData.image = app_inf.getString("icon");

                appData.rating = app_inf.getString("scoreText");

                appData.url = app_inf.getString("url");

                appDataList.add(appData);
            }
            showApp1();

            // Only a response that came from the network is written to the cache, so cached data
            // read back with networkAvailable false is not rewritten.
            if (networkAvailable) {
                Context context = this.context.getApplicationContext();
                CacheHelper.createStringCacheFile(context, response.toString(), url_name);
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Reloads all six icons and needs six entries; a completed set_data always leaves exactly six.
     * An empty list means nothing has been parsed yet, so it returns.
     */
    public void loadImages() {
        if (appDataList.size() == 0)
            return;
        Context context = this.context.getApplicationContext();


        // The application context ties Glide's request to the application's lifecycle rather than
        // to a screen's.
        Glide.with(context)
                .load(appDataList.get(0).image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img1);

        Glide.with(context)
                .load(appDataList.get(1).image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img2);

        Glide.with(context)
                .load(appDataList.get(2).image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img3);

        Glide.with(context)
                .load(appDataList.get(3).image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img4);

        Glide.with(context)
                .load(appDataList.get(4).image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img5);

        Glide.with(context)
                .load(appDataList.get(5).image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img6);

    }

    // show apps' views
    private void showApp1() {

        // Each showAppN fills tile N from appDataList entry N-1 and then calls the next one, so
        // tiles are drawn strictly in order and only showApp6 wires the clicks.
        AppData appData = appDataList.get(0);

        TextView name1 = view.findViewById(R.id.name1),
                size1 = view.findViewById(R.id.size1);

        RatingBar rating = view.findViewById(R.id.rating_bar1);


        Context context = this.context.getApplicationContext();
        Glide.with(context)
                .load(appData.image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img1);
        name1.setText(appData.name);
        size1.setText(appData.size);
        // getRating5 returns text that is parsed here. Float.parseFloat throws
        // NumberFormatException for text that is not a number, and set_data's JSONException
        // handler does not catch that exception.
        rating.setRating(Float.parseFloat(appData.getRating5()));


        showApp2();
    }

    private void showApp2() {
        AppData appData = appDataList.get(1);

        TextView name2 = view.findViewById(R.id.name2),
                size2 = view.findViewById(R.id.size2);

        RatingBar rating = view.findViewById(R.id.rating_bar2);

        Context context = this.context.getApplicationContext();
        Glide.with(context)
                .load(appData.image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img2);
        name2.setText(appData.name);
        size2.setText(appData.size);
        rating.setRating(Float.parseFloat(appData.getRating5()));

        showApp3();
    }

    private void showApp3() {
        AppData appData = appDataList.get(2);

        TextView name3 = view.findViewById(R.id.name3),
                size3 = view.findViewById(R.id.size3);


        RatingBar rating = view.findViewById(R.id.rating_bar3);

        Context context = this.context.getApplicationContext();
        Glide.with(context)
                .load(appData.image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img3);
        name3.setText(appData.name);
        size3.setText(appData.size);
        rating.setRating(Float.parseFloat(appData.getRating5()));

        showApp4();
    }

    private void showApp4() {
        AppData appData = appDataList.get(3);


        TextView name4 = view.findViewById(R.id.name4),
                size4 = view.findViewById(R.id.size4);


        RatingBar rating = view.findViewById(R.id.rating_bar4);
        Context context = this.context.getApplicationContext();
        Glide.with(context)
                .load(appData.image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img4);
        name4.setText(appData.name);
        size4.setText(appData.size);
        rating.setRating(Float.parseFloat(appData.getRating5()));

        showApp5();
    }

    private void showApp5() {

        AppData appData = appDataList.get(4);


        TextView name5 = view.findViewById(R.id.name5),
                size5 = view.findViewById(R.id.size5);


        RatingBar rating = view.findViewById(R.id.rating_bar5);
        Context context = this.context.getApplicationContext();
        Glide.with(context)
                .load(appData.image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img5);
        name5.setText(appData.name);
        size5.setText(appData.size);
        rating.setRating(Float.parseFloat(appData.getRating5()));

        showApp6();
    }

    private void showApp6() {
        AppData appData = appDataList.get(5);


        TextView name6 = view.findViewById(R.id.name6),
                size6 = view.findViewById(R.id.size6);


        RatingBar rating = view.findViewById(R.id.rating_bar6);
        Context context = this.context.getApplicationContext();
        Glide.with(context)
                .load(appData.image)
                .placeholder(R.drawable.default_img)
                .crossFade()
                .into(img6);
        name6.setText(appData.name);
        size6.setText(appData.size);
        rating.setRating(Float.parseFloat(appData.getRating5()));


        // Each handler captures what its ImageView currently draws, which is still the placeholder
        // if Glide has not finished. It saves that bitmap under the name "app_icon", stores the
        // returned value in Cache_image, and then notifies the listener.
        LinearLayout item1 = view.findViewById(R.id.item1);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img1.buildDrawingCache();
                Bitmap image = img1.getDrawingCache();
                String imageName = "app_icon";
                // The app is looked up when the click happens, not when the listener is set.
                AppData appData = appDataList.get(0);
                appData.Cache_image = SaveImage.saveToInternalStorage(AppGroup.this.context, image, imageName);
                mListener.onAppClick(appData);
            }
        });

        // The same steps for tile 2 with index 1; tiles 3 to 6 follow the same pattern with
        // indices 2 to 5.
        LinearLayout item2 = view.findViewById(R.id.item2);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img2.buildDrawingCache();
                Bitmap image = img2.getDrawingCache();
                String imageName = "app_icon";
                AppData appData = appDataList.get(1);
                appData.Cache_image = SaveImage.saveToInternalStorage(AppGroup.this.context, image, imageName);
                mListener.onAppClick(appData);
            }
        });
        LinearLayout item3 = view.findViewById(R.id.item3);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img3.buildDrawingCache();
                Bitmap image = img3.getDrawingCache();
                String imageName = "app_icon";
                AppData appData = appDataList.get(2);
                appData.Cache_image = SaveImage.saveToInternalStorage(AppGroup.this.context, image, imageName);
                mListener.onAppClick(appData);
            }
        });
        LinearLayout item4 = view.findViewById(R.id.item4);
        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img4.buildDrawingCache();
                Bitmap image = img4.getDrawingCache();
                String imageName = "app_icon";
                AppData appData = appDataList.get(3);
                appData.Cache_image = SaveImage.saveToInternalStorage(AppGroup.this.context, image, imageName);
                mListener.onAppClick(appData);
            }
        });
        LinearLayout item5 = view.findViewById(R.id.item5);
        item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img5.buildDrawingCache();
                Bitmap image = img5.getDrawingCache();
                String imageName = "app_icon";
                AppData appData = appDataList.get(4);
                appData.Cache_image = SaveImage.saveToInternalStorage(AppGroup.this.context, image, imageName);
                mListener.onAppClick(appData);
            }
        });

        LinearLayout item6 = view.findViewById(R.id.item6);
        item6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img6.buildDrawingCache();
                Bitmap image = img6.getDrawingCache();
                String imageName = "app_icon";
                AppData appData = appDataList.get(5);
                appData.Cache_image = SaveImage.saveToInternalStorage(AppGroup.this.context, image, imageName);
                mListener.onAppClick(appData);
            }
        });
    }


}
