// Stand-in for the ads library (not available here): an empty layout for the banner container (no ad, so no height).
// Nothing loads and no listener is called.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd() {
    }

    public void destroy() {
    }

    public static class AdViewLoadConfig {
    }

    public static class AdViewLoadConfigBuilder {

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig();
        }
    }
}
