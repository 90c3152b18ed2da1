/*
 * Supplies a two-page pager for one app, with a details page and a reviews page, and passes the
 * app id to each under "id". In right-to-left layouts the page order is mirrored.
 */
package com.renvoto.apkStore.adapter;

import Utlis.Helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvoto.apkStore.appFiles.AppDetailsFragment;
import com.renvoto.apkStore.appFiles.ReviewFragment;

public class AppPagerAdapter extends FragmentPagerAdapter {
    Context context;
    private int id;

    public AppPagerAdapter(FragmentManager fm, int id, Context context) {
        super(fm);
        this.context = context;
        this.id = id;
    }

    @Override
    public Fragment getItem(int position) {
        // For example, in RTL with a count of 2, position 0 gives p = 1, so reviews come first,
        // and position 1 gives details. Any p other than 0 yields reviews.
        int p = Helper.isRTL(context) ? getCount() - 1 - position : position;
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        if (p == 0) {
            AppDetailsFragment fragment = new AppDetailsFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else {
            ReviewFragment fragment = new ReviewFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

    }

    @Override
    public int getCount() {
        return 2;
    }
}
