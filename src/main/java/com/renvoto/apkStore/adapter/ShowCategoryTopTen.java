/*
 * Shows a titled row of one category's apps with a "more" link. The static ShowEmpty builds the
 * view with nine placeholder items and records its "more" button in a static field. The
 * constructor then starts a Volley request for the category's apps, fills the placeholders by
 * index when the response arrives, and makes "more" open CategoryActivity for that category.
 * Tapping a filled item opens AppActivity with that app's data.
 */
package com.renvoto.apkStore.adapter;

import Utlis.CheckNet;
import Utlis.Helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.data.DataUrl;
import com.renvoto.apkStore.data.User;
import com.renvoto.apkStore.home.CategoryActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCategoryTopTen {

    /**
     * Used for the network check, the Glide loads and starting activities from click handlers.
     */
    private final Context context;
    private View view=null;
    // Set by ShowEmpty, used by the constructor
    private static LinearLayout more;


    /**
     * ShowEmpty must run first. Because more is static, this wires the "more" button of the most
     * recently built ShowEmpty view, shared by all instances. container must be the LinearLayout
     * holding the item views, since showApp casts it and fills the child at each index.
     */
    public ShowCategoryTopTen(Context context, View container, String categoryId, String categoryTitle){
        this.context=context;
        get_data(categoryId, container);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the category id and title under "id" and "title". Both are captured from
                // the constructor's arguments.
                Bundle args = new Bundle();
                args.putString("id", categoryId);
                args.putString("title", categoryTitle);
                Intent i = new Intent(context, CategoryActivity.class);
                i.putExtras(args);
                if (context != null)
                    context.startActivity(i);
            }
        });

    }
/**
 * Inflates with no parent, so the caller must add the returned view to its layout. It returns null
 * when no inflater is available.
 */
public static View ShowEmpty(Context context, String categoryTitle){
    View view=null;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
        view = inflater.inflate(R.layout.fragment_recommended_scroll, null, false);
        LinearLayout items = view.findViewById(R.id.items);
        more = view.findViewById(R.id.more);
        TextView title = view.findViewById(R.id.title);
        title.setText(categoryTitle);
        // Nine placeholder items are built up front, and showApp later fills them by index.
        for (int i=0;i<9;i++) {
            View new_item = inflater.inflate(R.layout.item_app, (ViewGroup) view, false);
            ImageView img = new_item.findViewById(R.id.img);
            // Icons are squared at a fifth of the screen width. For example, 1080 px gives 1080 *
            // 20 / 100 = 216 px per side, and integer division drops any fraction.
            img.getLayoutParams().width = Helper.getScreenWidthPX(context) * 20 / 100;
            img.getLayoutParams().height = Helper.getScreenWidthPX(context) * 20 / 100;
            img.requestLayout();
            items.addView(new_item);
        }

    }

    return view;
    }



    private void get_data(String categoryId, View container) {
        // With no connection only a toast appears, and the nine placeholders stay empty.
        if (!new CheckNet().check(context)) {
            Toast.makeText(context, R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
        } else {
            final View items = container;




            Map<String, String> postParam = new User(context).getCheckUserInf();
            JSONObject jsonObject = new JSONObject(postParam);

            // The URL comes from DataUrl for this category, and the user info map is sent as the
            // JSON body. The apps are read from the response's "results" array.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, DataUrl.getCategoryApps(context, categoryId, 1,7 ),
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONArray arr = response.getJSONArray("results");
                                // Result i goes to placeholder i in server order. Results past the
                                // ninth find no child and are skipped in showApp.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject appJson = arr.getJSONObject(i);
                                    showApp(appJson, items, i);

                                }


                            } catch (JSONException e) {
                                // A malformed entry stops the loop. Items already filled stay, and
                                // the rest remain placeholders.
                                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged, and the placeholders remain.
                    error.printStackTrace();
                }
            });
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Helper.send(context, jsonObjReq);
        }
    }

    private void showApp(JSONObject appJson, View container, int pos) {
        final AppData appData=new AppData(appJson);
        LinearLayout items = (LinearLayout) container;
        View item = null;
        // For pos equal to the child count, getChildAt returns null, and a larger pos never
        // reaches it, so item stays null and nothing is drawn. For example, with nine children,
        // pos 9 and 10 are both skipped.
        if (items.getChildCount() >= pos) {
            item = items.getChildAt(pos);
        }


        if (item != null) {
            ImageView img = item.findViewById(R.id.img);
            TextView name = item.findViewById(R.id.name);
            TextView rate = item.findViewById(R.id.rate);
            if (context != null) {
                 // default_img4 shows until the icon loads.
                 Glide.with(context).load(appData.image).placeholder(R.drawable.default_img4).into(img);
            }


            name.setText(appData.name);
            // The rating is shown as AppData's raw text, not as a RatingBar.
            rate.setText(appData.rating);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes both the numeric id and the whole AppData. AppData has to be
                    // Serializable, because putSerializable only accepts that type.
                    Intent intent = new Intent(context, AppActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("id", appData.id);
                    b.putSerializable("data", appData);
                    intent.putExtras(b);
                    if (context != null)
                        context.startActivity(intent);
                }
            });
        }

    }
}
