/*
 * Shows a list of image URLs as full-screen, swipeable slides, starting on a chosen slide.
 * onCreate reads the URL array and the start index from the launching intent's extras, stores the
 * array in arr, and only then attaches the pager adapter. The adapter reads arr for both the page
 * count and each page's URL, so arr must be set before setAdapter. If the intent or its extras are
 * missing, the pager is left without an adapter and shows nothing.
 */
package com.renvoto.apkStore.appFiles;

import Utlis.DepthPageTransformer;
import Utlis.Helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.renvoto.apkStore.R;

public class GallerySlidesActivity extends AppCompatActivity
{
    /**
     * Written once in onCreate and then read by the adapter for the page count and each slide's
     * URL.
     */
    String arr[];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Helper.setFullScreen(this);
        setContentView(R.layout.activity_gallery_slides);

        ViewPager pager = findViewById(R.id.viewPager);

        if (getIntent() == null)
            return;

        Bundle bundle = getIntent().getExtras();

        if (bundle == null)
            return;

        // getInt returns 0 when the key is absent, so a missing index opens the first slide.
        int position = bundle.getInt("position");
        arr= bundle.getStringArray("arr");

        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        // Passing true draws pages in reverse order so the transformer's depth effect layers
        // correctly.
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(pagerAdapter);
        // Passing false jumps straight to the tapped image without scrolling through the pages
        // before it.
        pager.setCurrentItem(position, false);
    }

    /**
     * The state adapter keeps only the saved state of pages far from the current one, which keeps
     * memory bounded for long galleries.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        private ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Bundle bundle = new Bundle();
            // position is zero-based, so one is added: the first slide of five reads "1 / 5".
            String num = String.valueOf(position + 1) + " / " + String.valueOf(arr.length);
            bundle.putString("num" , num);
            bundle.putString("url" , arr[position]);

            GallerySlideFragment fragment = new GallerySlideFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return arr.length;
        }
    }
}
