/*
 * Hosts a four-tab ViewPager (updates, installed, downloads, APK/XAPK management) under a toolbar,
 * with a banner ad and an interstitial ad. onCreate sets up the theme and layout, then the ads,
 * the toolbar, the pager and the custom tab headers, in that order. setupTabIcons must run after
 * setupWithViewPager, because only then do the tabs it fetches exist. In right-to-left locales the
 * pages are treated as reversed: the tab strip is forced left-to-right and the headers are mapped
 * from the last tab backwards. The updates header holds a count view that showUpdatesNum fills in.
 */
package com.renvoto.apkStore.allAps;

import Utlis.Helper;
import Utlis.LocaleHelper;
import Utlis.ThemeHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renvoto.apkStore.R;

public class AppManagementActivity extends AppCompatActivity {

    private final String TAG = AppManagementActivity.class.getSimpleName();
    /**
     * The "num" view inside the updates header, assigned in setupTabIcons; it stays null before
     * that.
     */
    TextView updatesCountView = null;
    private TabLayout tabLayout;

    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.updateTheme(this);
        setContentView(R.layout.activity_all_apps);

        // Must follow setContentView, because set_up_ads looks up banner_container in the inflated
        // layout.
        set_up_ads();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_app_management);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewPager);

        AllAppsAdapter adapter = new AllAppsAdapter(getSupportFragmentManager(), this);

        tabLayout = findViewById(R.id.tabs);
        viewPager.setAdapter(adapter);

        // A limit equal to the page count keeps every page's fragment alive, so switching tabs
        // never destroys and recreates them.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        tabLayout.setupWithViewPager(viewPager);


        setupTabIcons();

        // Only the presence of the "current_tab" extra is checked; its value is ignored.
        boolean openDownloadsTab = getIntent().hasExtra("current_tab");

        // RTL counts from the end. With four pages, downloads gives 4 - 3 = page 1 and the default
        // gives 4 - 1 = page 3. In LTR only the downloads case moves the pager, to page 2;
        // otherwise it stays on page 0.
        if (Helper.isRTL(this)) {
            int tab_index = openDownloadsTab ? 3 : 1;
            viewPager.setCurrentItem(adapter.getCount() - tab_index);
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            int tab_index = openDownloadsTab ? 2 : 0;
            if (openDownloadsTab) viewPager.setCurrentItem(tab_index);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupTabIcons() {

        // attachToRoot is false because setCustomView attaches each header to its tab later.
        View header1 = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
        View header2 = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
        View header3 = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
        View header4 = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);

        TextView title_header_1 = header1.findViewById(R.id.title);
        TextView title_header_2 = header2.findViewById(R.id.title);
        TextView title_header_3 = header3.findViewById(R.id.title);
        TextView title_header_4 = header4.findViewById(R.id.title);

        updatesCountView = header1.findViewById(R.id.num);


        title_header_1.setText(com.renvoto.apkStore.R.string.title_updates);
        title_header_2.setText(com.renvoto.apkStore.R.string.title_instaled);
        title_header_3.setText(R.string.titles_downloads);
        title_header_4.setText(R.string.title_apk_xapk_management);

        TabLayout.Tab tab1 = null, tab2 = null, tab3 = null, tab4 = null;

        // The RTL mapping puts header1 (updates) on tab 3 down to header4 on tab 0, matching the
        // reversed page order chosen in onCreate. header1 is laid out right-to-left so its title
        // and count follow the locale.
        if (Helper.isRTL(this)) {


            header1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            tab1 = tabLayout.getTabAt(3);
            tab2 = tabLayout.getTabAt(2);
            tab3 = tabLayout.getTabAt(1);
            tab4 = tabLayout.getTabAt(0);

        } else {

            tab1 = tabLayout.getTabAt(0);
            tab2 = tabLayout.getTabAt(1);
            tab3 = tabLayout.getTabAt(2);
            tab4 = tabLayout.getTabAt(3);

        }

        // getTabAt returns null for an index past the number of tabs the adapter created, so each
        // assignment is guarded.
        if (tab1 != null)
            tab1.setCustomView(header1);

        if (tab2 != null)
            tab2.setCustomView(header2);

        if (tab3 != null)
            tab3.setCustomView(header3);

        if (tab4 != null)
            tab4.setCustomView(header4);
    }

    /**
     * Has no effect until setupTabIcons has assigned updatesCountView.
     */
    public void showUpdatesNum(int value) {
        if (updatesCountView != null) {
            updatesCountView.setVisibility(View.VISIBLE);
            updatesCountView.setText(String.valueOf(value));
        }
    }

    private void set_up_ads() {
        // Creates a 50-dp-high banner and places it in banner_container.
        adView = new com.facebook.ads.AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);


        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }
            @Override
            public void onAdClicked(Ad ad) {

            }
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd();


        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        interstitialAd.loadAd(interstitialLoadAdConfig);

    }

    @Override
    protected void onDestroy() {

        // The interstitial is released before super.onDestroy, while the activity is still valid.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before anything else uses it, so resources
        // resolve through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
