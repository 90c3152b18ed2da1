/*
 * Shows the featured tab as four app groups, each an AppGroup bound to one container in
 * fragment_featured. get_features sends one GET request per group with the current language, and
 * each response fills its group and opens AppActivity when an app is tapped. Each group's more
 * button switches the bottom navigation to ranking page 0 to 3. show_feature fills all four groups
 * from a single JSON object instead: it loads images for the first two groups at once and for the
 * lower two only when they scroll near the visible area. Requests start once, when the tab first
 * becomes visible, and again on each swipe-to-refresh.
 */
package com.renvoto.apkStore.home.tabs;

import Utlis.Helper;
import Utlis.LocaleHelper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.adapter.AppGroup;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.fragment.NavBottomFragment;
import com.renvoto.apkStore.home.FeaturedAppAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedFragment extends Fragment {

    //layout
    private NestedScrollView main;
    private ProgressDialog mProgressDialog;
    LinearLayout group1, group2, group3, group4;
    /**
     * Created once in onViewCreated and reused by every fetch; get_features assumes they already
     * exist.
     */
    AppGroup appGroup1, appGroup2, appGroup3, appGroup4;
    private NavBottomFragment navBottomFragment;
    /**
     * show_feature sets isImages3 and isImages4, and the scroll listener clears each one after
     * loading that group's images, so groups 3 and 4 load their images once per show_feature call.
     */
    boolean isImages3, isImages4, isImages5, isImages6;

    RecyclerView recyclerView;
    FeaturedAppAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;

    List<AppData> appDataList;
    //variable
    private int per_page = 30;
    private int id;
    private boolean isDownloadingStart;
    /**
     * FeatureResponseListener clears more_loading after handling a response, and the scroll
     * listener in onViewCreated reads it.
     */
    boolean loading = false, more_loading = false;
    private int item_count = 0;
    private int total_items_count;
    private int visible_threshold = 5;
    private int last_visible_items;
    private int page_n = 0;
    private LinearLayoutManager layoutManager;

    public FeaturedFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        main = view.findViewById(R.id.main);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The host activity must hold the bottom navigation fragment under fragment_bottom_nav for
        // the more buttons to switch pages.
        navBottomFragment = (NavBottomFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_nav);
        group1 = getView().findViewById(R.id.group1);
        group2 = getView().findViewById(R.id.group2);
        group3 = getView().findViewById(R.id.group3);
        group4 = getView().findViewById(R.id.group4);

        // The groups are built before any request is sent, so every response has a wrapper to
        // fill.
        appGroup1 = create_group(group1, getString(R.string.top_free_apps));
        appGroup2 = create_group(group2, getString(R.string.top_free_action_games));
        appGroup3 = create_group(group3, getString(R.string.top_free_games_in_egypt));
        appGroup4 = create_group(group4, getString(R.string.top_free_apps_in_egypt));

        main.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (main != null && getActivity() != null) {
                    View content = main.getChildAt(0);
                    // diff is how far the content's bottom lies below the visible bottom plus a
                    // margin from Helper.dp2px(80). Example: with bottom 2000, height 800, scrollY
                    // 1000 and a 160 margin, diff is 40, which is not yet at or past the end.
                    int diff = (content.getBottom() - (main.getHeight() + main.getScrollY() +
                            Helper.dp2px(80, getActivity())));
                    if (diff <= 0 && !more_loading) {


                    }
                }
            }
        });
        // Same first-visibility gate as setUserVisibleHint, so the tab's initial fetch happens on
        // whichever path sees it visible first.
        if (getUserVisibleHint() && getActivity() != null) {
            if (!isDownloadingStart) {
                isDownloadingStart = true;
                get_features();
            }
        }
        // A refresh always re-requests all four groups, whatever isDownloadingStart says.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearRated();
                get_features();
            }
        });
    }

    private void clearRated() {

    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view is attached, so a hint that arrives earlier is left
        // to the check in onViewCreated.
        if (this.isVisible() && isVisibleToUser) {
            if (!isDownloadingStart) {
                isDownloadingStart = true;
                get_features();
            }
        }
    }

    private void startAppActivity(AppData data) {
        Intent intent = new Intent(getActivity(), AppActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        // The "activity parent" tag tells AppActivity the app was opened from a group rendered by
        // show_feature, as opposed to the "other" tag set by the per-group requests.
        bundle.putString("activity parent", "app page visit from main page");
        intent.putExtras(bundle);
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    //show Main View
    private void showDone() {
        hideLoadingView();
    }

    //show loading view
    private void showLoadingView() {

    }

    private void hideLoadingView() {

    }

    private AppGroup create_group(View group, String name) {
        AppGroup appGroup = new AppGroup(getActivity(), group);
        appGroup.setGroupTitle(name);
        return appGroup;
    }

    /**
     * groupNumber is the 1-based group number, so the ranking index is groupNumber - 1.
     */
    private void show_group(final int groupNumber, AppGroup appGroup, JSONArray data) {
        // The data is rendered first; the app and more listeners are attached afterwards.
        appGroup.show(data);
        appGroup.setOnAppClick(new AppGroup.onAppClickListener() {
            @Override
            public void onAppClick(AppData appData) {
                startAppActivity(appData);
            }
        });
        appGroup.setButtonMoreClick(new AppGroup.onButtonMoreClickListener() {
            @Override
            public void onButtonMoreClick() {
                // Example: group 3's more button opens ranking page 2.
                navBottomFragment.startSpecifiedRankingFragment(groupNumber - 1);
            }
        });
    }

    private void get_group_data(final AppGroup appGroup, String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each response replaces its group's contents. Because the four requests are
                // independent, groups can fill in any order, and a failed request leaves its group
                // as it was.
                appGroup.set_data(response, false);
                appGroup.setOnAppClick(new AppGroup.onAppClickListener() {
                    @Override
                    public void onAppClick(AppData appData) {
                        Intent intent = new Intent(getActivity(), AppActivity.class);
                        Bundle bundle = new Bundle();
                        // Alongside the tapped app, AppActivity receives this fragment's id field
                        // and a parent tag.
                        bundle.putInt("id", id);
                        bundle.putString("activity parent", "app page visit from other");
                        bundle.putSerializable("data", appData);
                        intent.putExtras(bundle);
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

        // Each attempt waits up to 15000 ms, with up to 2 retries and Volley's default backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Responses are neither stored in nor served from Volley's cache, so a refresh always
        // reaches the server.
        jsonObjectRequest.setShouldCache(false);

        Helper.send(getActivity(), jsonObjectRequest);
    }

    private void get_features() {
        String baseUrl = "https://api.store-backend.example/api/apps/?";
        // The language code is passed as LocaleHelper returns it, without the ar/en narrowing the
        // categories tab applies.
        String langParam = "lang=" + LocaleHelper.getLanguage(getActivity());
        get_group_data(appGroup1, baseUrl + langParam);
        // Group 1 is unfiltered. Group 2 is filtered by category, and groups 3 and 4 by
        // collection, all three with a country parameter.
        get_group_data(appGroup2, baseUrl + "category=GAME_ACTION&country=eg&" + langParam);
        get_group_data(appGroup3, baseUrl + "collection=topselling_free_games&country=eg&" + langParam);
        get_group_data(appGroup4, baseUrl + "collection=topselling_free&country=eg&" + langParam);
        // Looked up again here, shadowing the field, so the more buttons use whatever fragment is
        // present when the request goes out.
        final NavBottomFragment navBottomFragment = (NavBottomFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_nav);

        // Groups 1 to 4 map to ranking pages 0 to 3, the same mapping show_group derives as
        // groupNumber - 1.
        appGroup1.setButtonMoreClick(new AppGroup.onButtonMoreClickListener() {
            @Override
            public void onButtonMoreClick() {
                navBottomFragment.startSpecifiedRankingFragment(0);
            }
        });
        appGroup2.setButtonMoreClick(new AppGroup.onButtonMoreClickListener() {
            @Override
            public void onButtonMoreClick() {
                navBottomFragment.startSpecifiedRankingFragment(1);
            }
        });
        appGroup3.setButtonMoreClick(new AppGroup.onButtonMoreClickListener() {
            @Override
            public void onButtonMoreClick() {
                navBottomFragment.startSpecifiedRankingFragment(2);
            }
        });
        appGroup4.setButtonMoreClick(new AppGroup.onButtonMoreClickListener() {
            @Override
            public void onButtonMoreClick() {
                navBottomFragment.startSpecifiedRankingFragment(3);
            }
        });


        // The spinner is stopped after a fixed 1000 ms, whether or not the four requests have
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }


    //show featured page
    final void show_feature(JSONObject response) throws JSONException {
        // getJSONArray throws JSONException for a missing key, which stops the remaining groups
        // and passes the exception to the caller.
        show_group(1, appGroup1, response.getJSONArray("top_rated_games"));
        show_group(2, appGroup2, response.getJSONArray("top_rated_apps"));
        show_group(3, appGroup3, response.getJSONArray("latest_games"));
        show_group(4, appGroup4, response.getJSONArray("latest_apps"));

        // Images load in stages: group 1 now, group 2 after 800 ms, and groups 3 and 4 only when
        // reached by scrolling.
        appGroup1.loadImages();
        isImages3 = isImages4 = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appGroup2.loadImages();
            }
        }, 800);
        // Each call to show_feature registers another scroll listener on main.
        main.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (main != null && getActivity() != null) {
                    // A group qualifies once its top is within the visible height plus scroll
                    // offset plus the dp2px(80) margin. Example: with height 800, scrollY 0 and a
                    // 160 margin, group 3 loads once its top is at 960 or less. The else-if loads
                    // at most one group per scroll event, so group 4 waits for a later event even
                    // if both qualify.
                    if (isImages3 && group3.getTop() <= main.getHeight() + main.getScrollY() +
                            Helper.dp2px(80, getActivity())) {
                        appGroup3.loadImages();
                        isImages3 = false;
                    } else if (isImages4 && group4.getTop() <= main.getHeight() + main.getScrollY() +
                            Helper.dp2px(80, getActivity())) {
                        appGroup4.loadImages();
                        isImages4 = false;
                    }
                }
            }
        });
    }

}
