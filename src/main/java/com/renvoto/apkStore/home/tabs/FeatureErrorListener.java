/*
 * Volley error callback that prints the failure's stack trace and does nothing else, although it
 * keeps the FeaturedFragment it was built for.
 */
package com.renvoto.apkStore.home.tabs;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FeatureErrorListener implements Response.ErrorListener {

    final FeaturedFragment featuredFragment;

    FeatureErrorListener(FeaturedFragment featuredFragment) {
        this.featuredFragment = featuredFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
