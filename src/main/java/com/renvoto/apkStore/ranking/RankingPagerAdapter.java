/*
 * Supplies the four ranking tabs, each a new TopAppsFragment told which list to load through its
 * "page" argument. In right-to-left layouts both getItem and getPageTitle mirror the position, so
 * each fragment stays paired with its title.
 */
package com.renvoto.apkStore.ranking;

import Utlis.Helper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvoto.apkStore.R;

public class RankingPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public RankingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // In RTL the order is reversed: position 0 loads page 3 and position 3 loads page 0.
        args.putInt("page", Helper.isRTL(context) ? (3 - position) : position);

        TopAppsFragment fragment = new TopAppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // getCount()-1-position equals the 3 - position used in getItem, so each title matches its
        // fragment. For example, RTL position 1 shows the title of page 2.
        if(Helper.isRTL(context))
            position = getCount()-1-position;
        if (position == 0) return context.getString(R.string.top_free_apps);
        else if (position == 1) return context.getString(R.string.top_free_action_games);
        else if (position == 2) return context.getString(R.string.top_free_games_in_egypt);
        else if (position == 3) return context.getString(R.string.top_free_apps_in_egypt);
        else return "";
    }

    @Override
    public int getCount() {
        return 4;
    }
}
