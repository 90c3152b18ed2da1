/*
 * Hosts the home tab strip: a ViewPager fed by MainPagerAdapter, with the tab layout bound to it.
 * The page fragments are nested under this fragment. In right-to-left locales the tab direction
 * and the starting page are adjusted.
 */
package com.renvoto.apkStore.fragment;

import Utlis.Helper;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.home.MainPagerAdapter;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MainPagerAdapter viewPagerAdapter;
    private AppBarLayout appBarLayout;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewPager);

        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        viewPagerAdapter = new MainPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager builds its tabs from the pager's adapter, so the adapter has to be
        // set first.
        tabLayout.setupWithViewPager(viewPager);

        // A limit equal to the page count keeps every page alive, so moving between tabs never
        // rebuilds one.
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());

        // The tabs are forced left-to-right and the last pager page is selected first; with 3
        // pages that is index 2.
        if (Helper.isRTL(getActivity())) {
            viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1);
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        }
        appBarLayout = view.findViewById(R.id.app_bar);
    }
}
