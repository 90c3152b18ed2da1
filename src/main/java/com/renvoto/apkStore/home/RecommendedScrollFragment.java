/*
 * Fills a horizontal strip with app cards built from a JSON array. onViewCreated builds six
 * identical items in memory and hands them to load_user_recommends. That method inflates one
 * item_app card per entry into the items container and sizes it to 35% of the screen width. Each
 * card shows the entry's name and the drawable from imgs at the same index.
 */
package com.renvoto.apkStore.home;

import Utlis.Helper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvoto.apkStore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedScrollFragment extends Fragment {

    private HorizontalScrollView horizontalScrollView;
    private LinearLayout user_recommended;

    public RecommendedScrollFragment() {
    }

    /**
     * Card i shows imgs[i], so the array given to load_user_recommends may hold at most six
     * entries, or indexing past imgs throws.
     */
    int[] imgs = {R.drawable.icon_1ba5cefc13e185726578886d65537050, R.drawable.icon_1f74f673b22593603e626ad8fc7e03bf,
            R.drawable.icon_001f99f32b8ce952b50422dfc57f1b9c, R.drawable.icon_2f212fe4c6b61eb73405e3e52377f186,
            R.drawable.icon_416a9dc1fcda3476d9988b11cd69cd40, R.drawable.icon_8e9bf46e8a513d21a8929e17c378eb22};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_recommended_scroll, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user_recommended = view.findViewById(R.id.items);
        horizontalScrollView = view.findViewById(R.id.horizontal_scrollview);

        JSONArray itemsArray = new JSONArray();
        // Six items matches the length of imgs; a JSONException stops the loop early and fewer
        // cards are built.
        for (int i = 0; i < 6; i++) {
            try {
                JSONObject item = new JSONObject();
                item.put("id", 1);
                item.put("name", "app name here");
                item.put("image", "");
                item.put("rate", "3.5");
                itemsArray.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        load_user_recommends(itemsArray);
    }

    private void load_user_recommends(JSONArray itemsArray) {
        // Without an attached activity there is no context for sizing or inflating, so nothing is
        // shown.
        if (getActivity() == null) return;
        int screenWidth = Helper.getScreenWidthPX(getActivity());
        for (int i = 0; i < itemsArray.length(); i++) {
            JSONObject object = null;
            int id = 0;
            String name = "";
            String image = "";
            String rate = "";
            // If an entry can't be read, the defaults above stay and the card is still added, with
            // an empty name.
            try {
                object = itemsArray.getJSONObject(i);
                id = object.getInt("id");
                name = object.getString("name");
                image = object.getString("image");
                rate = object.getString("rate");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A missing inflater stops the loop, leaving any cards already added in place.
            if (inflater == null) return;

            // Inflating against the container without attaching gives the view layout params of
            // the container's type, which the next line resizes before the view is added.
            final View view = inflater.inflate(R.layout.item_app, user_recommended, false);
            // Integer arithmetic: a 1080 px wide screen gives (35 * 1080) / 100 = 378 px per card.
            view.getLayoutParams().width = (35 * screenWidth) / 100;
            view.requestLayout();
            user_recommended.addView(view);

            ImageView img = view.findViewById(R.id.img);
            TextView name_txt = view.findViewById(R.id.name);

            // Glide loads the drawable for this index into the card's image view.
            Glide.with(getActivity())
                    .load(imgs[i])
                    .into(img);

            name_txt.setText(name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCategoryActivity(1, "title");
                }
            });
        }
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    private void startCategoryActivity(int id, String title) { }

}
