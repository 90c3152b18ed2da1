/*
 * Volley success callback for the featured page. It caches the raw response under cacheUrl, passes
 * the JSON to FeaturedFragment.show_feature, then clears the fragment's more_loading flag and
 * stops its refresh spinner.
 */
package com.renvoto.apkStore.home.tabs;

import Utlis.CacheHelper;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class FeatureResponseListener implements Response.Listener<JSONObject> {

    final FeaturedFragment featuredFragment;
    final String cacheUrl;

    FeatureResponseListener(FeaturedFragment featuredFragment, String cacheUrl) {
        this.featuredFragment = featuredFragment;
        this.cacheUrl = cacheUrl;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            // Without an activity there is no context for the cache write, and this return also
            // leaves more_loading and the spinner as they were.
            if (featuredFragment.getActivity() == null) {
                return;
            }
            CacheHelper.createStringCacheFile(featuredFragment.getActivity().getApplicationContext(),
                    response.toString(), cacheUrl);
            featuredFragment.show_feature(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        featuredFragment.more_loading = false;
        featuredFragment.swipeRefreshLayout.setRefreshing(false);
    }
}
