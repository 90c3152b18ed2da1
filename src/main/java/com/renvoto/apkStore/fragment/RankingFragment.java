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
import com.renvoto.apkStore.ranking.RankingPagerAdapter;

/**
 * A simple {@link Fragment} subclass.
 */
public class RankingFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RankingPagerAdapter viewPagerAdapter;

    public RankingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ranking, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewPager);

        viewPagerAdapter = new RankingPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps every page alive, so switching tabs never recreates them.
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());

        if (Helper.isRTL(getActivity())) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            // tabs are mirrored in RTL, so count the requested page from the end
            int lastIndex = viewPagerAdapter.getCount() - 1;
            if (getArguments() != null) {
                // A missing "n" means the first logical tab. With five pages, lastIndex is 4, so index 1
                // selects pager page 3.
                int index = getArguments().getInt("n", 0);
                // false jumps straight to the page instead of scrolling through the ones in
                // between.
                viewPager.setCurrentItem(lastIndex - index, false);
            } else
                viewPager.setCurrentItem(lastIndex);
        } else {
            if (getArguments() != null) {
                // A missing "n" means the first tab.
                int index = getArguments().getInt("n", 0);
                viewPager.setCurrentItem(index, false);
            } else
                viewPager.setCurrentItem(0);

        }


    }
}
