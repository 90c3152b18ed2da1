/*
 * Supplies the three pages of a following screen, which are a following list, featured and
 * popular, with titles from string resources. getItem and getPageTitle apply the same
 * right-to-left mirroring, so each title stays paired with its page.
 */
package com.renvoto.apkStore.adapter;

import Utlis.Helper;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.following.FeaturedChildFragment;
import com.renvoto.apkStore.following.FollowingChildFragment;
import com.renvoto.apkStore.following.PopularFragment;

/**
 * Provides the appropriate {@link Fragment} for a view pager.
 */
public class FollowingPagerAdapter extends FragmentPagerAdapter {
    Context context;

    public FollowingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context=context;
    }

    @Override
    public Fragment getItem(int position) {
        // Mirrored in RTL like MainPagerAdapter, so FollowingFragment can mirror its tabs alike.
        if (Helper.isRTL(context))
            position = getCount() - 1 - position;
        // After mirroring, positions 0, 1 and 2 map to the three fragments. For example, in RTL
        // position 0 becomes 3 - 1 - 0 = 2 and yields PopularFragment. Any other value returns
        // null.
        if (position == 0) {
            return new FollowingChildFragment();
        }else if (position == 1) {
            return new FeaturedChildFragment();
        }else if (position == 2) {
            return new PopularFragment();
        }
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (Helper.isRTL(context))
            position = getCount() - 1 - position;
        // Any position other than 0 or 1 gets the popular title.
        if (position == 0) {
            return context.getString(R.string.following_upercase);
        }else if(position==1){
            return context.getString(R.string.feature);
        }else {
            return context.getString(R.string.popular);
        }

    }

    @Override
    public int getCount() {
        // Fixed count, which both mirroring formulas also use.
        return 3;
    }
}
