// Stand-in for the ads library (not available here): the interstitial listener. The stand-in
// never calls it.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
