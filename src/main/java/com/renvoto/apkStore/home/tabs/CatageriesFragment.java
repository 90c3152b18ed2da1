/*
 * Builds the category tab's two lists, games and apps, from the JSON arrays that DataCategories
 * supplies, with two categories per inflated row, and opens CategoryActivity when one is tapped.
 * onViewCreated starts the load when the tab is already visible. Otherwise setUserVisibleHint
 * starts it the first time the tab becomes visible after its view exists, and isDownloadingStart
 * stops that path from loading a second time. load_games and load_apps follow the same steps and
 * differ only in source array, target container and placeholder drawable.
 */
package com.renvoto.apkStore.home.tabs;

import Utlis.LocaleHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.DataCategories;
import com.renvoto.apkStore.home.CategoryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatageriesFragment extends Fragment {

    //layout
    private LinearLayout games;
    private LinearLayout apps;
    /**
     * Set when a load begins and never cleared. Only setUserVisibleHint checks it, while
     * onViewCreated loads whenever the tab is visible, because a freshly created view starts with
     * empty containers.
     */
    private boolean isDownloadingStart;

    //required
    public CatageriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catageries, container, false);

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        games = view.findViewById(R.id.games_container);
        apps = view.findViewById(R.id.apps_container);
        // The pager may have marked this tab visible before the view existed, so the load starts
        // here in that case; both loaders need a non-null activity for inflation and Glide.
        if (getUserVisibleHint() && getActivity() != null) {
            isDownloadingStart = true;
            load_games();
            load_apps();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view is attached, so a hint that arrives before
        // onViewCreated is ignored here and handled by the check there instead.
        if (this.isVisible() && isVisibleToUser && !isDownloadingStart) {
            isDownloadingStart = true;
            load_games();
            load_apps();
        }
    }

    //load games, two categories per row
    private void load_games() {
        // Each element is expected to hold "id", "image" and a name under "name_ar" or "name_en".
        JSONArray games_list = DataCategories.Games(getActivity());
        String language;
        // Any language other than Arabic falls back to English, so only the name_ar and name_en
        // keys are ever read.
        if (LocaleHelper.getLanguage(getActivity()).equals("ar")) {
            language = "ar";
        } else {
            language = "en";
        }
        // Each pass consumes two elements: the body's i++ plus the loop's own. With 5 categories
        // the rows are (0,1), (2,3) and (4), and the last row keeps only its first cell.
        for (int i = 0; i < games_list.length(); i++) {

            // If a getString throws, the fields not yet read keep these defaults: empty title and
            // id, and "ic_img" as the Glide load source.
            String title1 = "" , title2 = "" , img_url1 = "ic_img" , img_url2 = "ic_img", id1 = "" , id2 = "";
            try {
                JSONObject jsonCategory = games_list.getJSONObject(i);
                id1 = jsonCategory.getString("id");
                title1 = jsonCategory.getString("name_" + language);

                img_url1 = jsonCategory.getString("image");
                // The second element is read only when it exists, so an odd-length array never
                // asks for index length.
                if ((i + 1) < games_list.length()) {

                    JSONObject jsonCategory2 = games_list.getJSONObject(i + 1);
                    id2 = jsonCategory2.getString("id");
                    title2 = jsonCategory2.getString("name_" + language);

                    img_url2 = jsonCategory2.getString("image");
                }

            } catch (JSONException e) {
                // A malformed entry is only logged. The row is still built from whatever was read
                // before the failure plus the defaults.
                e.printStackTrace();
            }


            LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the row takes the container's layout params, but it is
            // added only after both cells are filled.
            View row = inflater.inflate(R.layout.item_gategory, games, false);

            LinearLayout rowLayout = (LinearLayout) row;

            // item_gategory must be a LinearLayout with two LinearLayout cells, each holding an
            // ImageView at index 0 and a TextView at index 1, or these casts throw
            // ClassCastException.
            final LinearLayout linear1 = (LinearLayout) rowLayout.getChildAt(0);
            ImageView icon1 = (ImageView) linear1.getChildAt(0);
            TextView txt1 = (TextView) linear1.getChildAt(1);

            LinearLayout linear2 = (LinearLayout) rowLayout.getChildAt(1);
            ImageView icon2 = (ImageView) linear2.getChildAt(0);
            TextView txt2 = (TextView) linear2.getChildAt(1);

            Glide.with(getActivity()).load(img_url1).
                    placeholder(R.drawable.ic_holder_game).
                    into(icon1);
            txt1.setText(title1);
            // title1 and id1 are reassigned above, so the click listener needs these final copies
            // to capture them.
            final String finalTitle1 = title1;
            final String finalId1 = id1;
            linear1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCategoryActivity(finalId1, finalTitle1);

                }
            });
            // Moves i onto the second element of the pair, so the check below asks whether that
            // element exists.
            i++;

            // Example: with 5 categories, i becomes 5 on the third row, the check fails, and the
            // second cell is dropped.
            if (i < games_list.length()) {

                Glide.with(getActivity()).
                        load(img_url2).
                        placeholder(R.drawable.ic_holder_game).
                        into(icon2);
                txt2.setText(title2);
                final String finalTitle2 = title2;
                final String finalId2 = id2;
                linear2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCategoryActivity(finalId2,finalTitle2);

                    }
                });
            } else {
                // Removing the cell instead of hiding it lets the lone first cell keep its
                // position without an empty tappable slot beside it.
                rowLayout.removeView(linear2);
            }

            games.addView(row);
        }
    }

    //load apps, two categories per row
    private void load_apps() {
        // Same pairing as load_games, but over the apps array, into the apps container and with
        // the app placeholder.
        JSONArray apps_list = DataCategories.Apps(getActivity());
        String language;
        if (LocaleHelper.getLanguage(getActivity()).equals("ar")) {
            language = "ar";
        } else {
            language = "en";
        }
        for (int i = 0; i < apps_list.length(); i++) {

            String title1 = "" , title2 = "" , img_url1 = "ic_img" , img_url2 = "ic_img", id1 = "" , id2 = "";
            try {
                JSONObject jsonCategory = apps_list.getJSONObject(i);
                id1 = jsonCategory.getString("id");
                title1 = jsonCategory.getString("name_" + language);
                img_url1 = jsonCategory.getString("image");

                if ((i + 1) < apps_list.length()) {

                    JSONObject jsonCategory2 = apps_list.getJSONObject(i + 1);
                    id2 = jsonCategory2.getString("id");
                    title2 = jsonCategory2.getString("name_" + language);
                    img_url2 = jsonCategory2.getString("image");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.item_gategory, apps, false);
            LinearLayout rowLayout = (LinearLayout) row;
            LinearLayout linear1 = (LinearLayout) rowLayout.getChildAt(0);
            ImageView icon1 = (ImageView) linear1.getChildAt(0);
            TextView txt1 = (TextView) linear1.getChildAt(1);
            LinearLayout linear2 = (LinearLayout) rowLayout.getChildAt(1);
            ImageView icon2 = (ImageView) linear2.getChildAt(0);
            TextView txt2 = (TextView) linear2.getChildAt(1);

            Glide.with(getActivity()).
                    load(img_url1).
                    placeholder(R.drawable.ic_holder_app).
                    into(icon1);
            txt1.setText(title1);
            final String finalTitle1 = title1;
            final String finalId1 = id1;
            linear1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCategoryActivity(finalId1, finalTitle1);
                }
            });
            i++;

            if (i < apps_list.length()) {
                Glide.with(getActivity()).
                        load(img_url2).
                        placeholder(R.drawable.ic_holder_app).
                        into(icon2);
                txt2.setText(title2);
                final String finalTitle2 = title2;
                final String finalId2 = id2;
                linear2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCategoryActivity(finalId2, finalTitle2);

                    }
                });
            } else {

                rowLayout.removeView(linear2);
            }

            apps.addView(row);
        }
    }

    /**
     * Resolves a drawable by name in this package; Resources.getIdentifier returns 0 when no such
     * drawable exists.
     */
    private int getImageId(String imgName) {
        return getActivity().getResources().getIdentifier(imgName, "drawable", getActivity().getPackageName());
    }


    /**
     * CategoryActivity receives the category under the extras "id" and "title".
     */
    private void startCategoryActivity(String id, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtras(bundle);
        // The Intent is built before this check; only the start is skipped once the fragment is
        // detached.
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }

    }
}
