/*
 * Supplies the home screen's three tabs (featured, categories and history), creating a new
 * fragment for each requested page. In right-to-left layouts getItem and getPageTitle both mirror
 * the position first, so the tabs appear in reverse order while titles stay matched to their
 * fragments.
 */
package com.renvoto.apkStore.home;

import Utlis.Helper;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.home.history.HistoryFragment;
import com.renvoto.apkStore.home.tabs.CatageriesFragment;
import com.renvoto.apkStore.home.tabs.FeaturedFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public MainPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Mirroring uses the count of 3: position 0 becomes 2 (history), 2 becomes 0 (featured),
        // and 1 stays 1.
        if (Helper.isRTL(context))
            position = getCount() - 1 - position;

        switch (position) {
            case 0:
                return new FeaturedFragment();

            case 1:
                return new CatageriesFragment();

            case 2:
                return new HistoryFragment();
        }

        // Only reached for positions outside 0 to 2.
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (Helper.isRTL(context))
            position = getCount() - 1 - position;

        if (position == 0){
            return context.getString(R.string.feature);
        }else if (position == 1) {
            return context.getString(R.string.categories);
        }
        // Any mapped position other than 0 or 1 gets the history title.
        return context.getString(R.string.history);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
