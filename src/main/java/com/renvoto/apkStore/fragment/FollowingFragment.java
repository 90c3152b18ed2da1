package com.renvoto.apkStore.fragment;

import Utlis.Helper;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.adapter.FollowingPagerAdapter;

/**
 * The Following tab: three pages under a tab strip, built like HomeFragment.
 */
public class FollowingFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FollowingPagerAdapter viewPagerAdapter;

    public FollowingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_following, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewPager);

        // Uses the child manager because the pages are nested inside this fragment.
        viewPagerAdapter = new FollowingPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps every page alive, so switching tabs never recreates them.
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());

        // The adapter mirrors its pages in RTL, so the pager opens on its last index, which is
        // the first tab, and the tab strip is forced LTR, as in HomeFragment.
        if (Helper.isRTL(getActivity())) {
            viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1);
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
