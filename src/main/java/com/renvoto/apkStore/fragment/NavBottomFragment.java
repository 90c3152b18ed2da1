/*
 * A bottom navigation bar with four tabs (home, ranking, following, me) that swaps the page shown
 * in the activity's parent_container. A tab click goes through onClick to a start method. That
 * method first calls resetFragmentContainer to grey every icon and label and remove the current
 * page, then highlights its own tab and adds a new page fragment under a fixed tag.
 * resetFragmentContainer later searches for those same tags, so each start method has to keep
 * using its tag. startMeFragment and startSpecifiedRankingFragment are public, so other code
 * holding this fragment can switch tabs.
 */
package com.renvoto.apkStore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvoto.apkStore.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class NavBottomFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept as fields so resetFragmentContainer and the start methods can recolor them after
     * onViewCreated.
     */
    private ImageView img_home, img_ranking, img_me, img_following;
    private TextView text_home, text_ranking, text_me, text_following;

    /**
     * This is the activity's fragment manager, so parent_container is looked up in the activity's
     * view hierarchy, not this fragment's. It stays null if no activity was attached during
     * onViewCreated.
     */
    FragmentManager fm;

    public NavBottomFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nav_bottom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null)
            fm = getActivity().getSupportFragmentManager();

        LinearLayout tab_home = view.findViewById(R.id.tab_home);
        LinearLayout tab_ranking = view.findViewById(R.id.tab_ranking);
        LinearLayout tab_following = view.findViewById(R.id.tab_following);
        LinearLayout tab_me = view.findViewById(R.id.tab_me);

        img_home = view.findViewById(R.id.img_home);
        img_following = view.findViewById(R.id.img_following);
        img_ranking = view.findViewById(R.id.img_ranking);
        img_me = view.findViewById(R.id.img_me);

        text_home = view.findViewById(R.id.text_home);
        text_me = view.findViewById(R.id.text_me);
        text_ranking = view.findViewById(R.id.text_ranking);
        text_following = view.findViewById(R.id.text_following);

        // Home starts highlighted. Only the icons are set here; the label colors come from the
        // layout.
        img_home.setBackgroundResource(R.drawable.home_blue);
        img_following.setBackgroundResource(R.drawable.following);
        img_ranking.setBackgroundResource(R.drawable.ranking);
        img_me.setBackgroundResource(R.drawable.me);


        // All four tabs share one listener, and onClick tells them apart by view id.
        tab_home.setOnClickListener(this);
        tab_ranking.setOnClickListener(this);
        tab_following.setOnClickListener(this);
        tab_me.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Any id other than the four tabs is ignored.
        switch (view.getId()) {
            case R.id.tab_home:
                startHomeFragment();
                break;
            case R.id.tab_ranking:
                startRankingFragment();
                break;
            case R.id.tab_following:
                startFollowingFragment();
                break;
            case R.id.tab_me:
                startMeFragment();
                break;
        }
    }

    /**
     * Clicking the tab that is already shown still removes the current page and adds a new
     * HomeFragment instance.
     */
    private void startHomeFragment() {
        if (getActivity() == null) return;
        resetFragmentContainer();
        img_home.setBackgroundResource(R.drawable.home_blue);
        text_home.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_blue));

        // add is used rather than replace because resetFragmentContainer removes the old page
        // separately, and its commit is queued ahead of this one.
        fm
                .beginTransaction()
                .add(R.id.parent_container, new HomeFragment(), "home")
                .commit();


    }

    private void startRankingFragment() {
        if (getActivity() == null) return;

        resetFragmentContainer();
        img_ranking.setBackgroundResource(R.drawable.ranking_blue);
        text_ranking.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_blue));


        fm
                .beginTransaction()
                .add(R.id.parent_container, new RankingFragment(), "ranking")
                .commit();
    }

    private void startFollowingFragment() {
        if (getActivity() == null) return;

        resetFragmentContainer();
        img_following.setBackgroundResource(R.drawable.following_blue);
        text_following.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_blue));

        fm
                .beginTransaction()
                .add(R.id.parent_container, new FollowingFragment(), "following")
                .commit();
    }

    public void startMeFragment() {
        if (getActivity() == null) return;
        resetFragmentContainer();
        img_me.setBackgroundResource(R.drawable.man_blue);
        text_me.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_blue));

        fm
                .beginTransaction()
                .add(R.id.parent_container, new MeFragment(), "me")
                .commit();
    }

    /**
     * position is stored under "n". RankingFragment reads it as the tab to open, uses 0 when it is
     * missing, and mirrors it in right-to-left layouts.
     */
    public void startSpecifiedRankingFragment(int position) {
        if (getActivity() == null) return;

        resetFragmentContainer();
        img_ranking.setBackgroundResource(R.drawable.ranking_blue);
        text_ranking.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_blue));

        RankingFragment rankingFragment = new RankingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("n", position);
        rankingFragment.setArguments(bundle);

        fm
                .beginTransaction()
                .add(R.id.parent_container, rankingFragment, "ranking")
                .commit();
    }

    /**
     * Restores unselected icons and text, then removes at most one fragment. It checks the tags in
     * the order home, ranking, me, following. Each removal is its own commit, queued ahead of the caller's
     * add.
     */
    private void resetFragmentContainer() {
        // The guard also covers the ContextCompat color lookups, which need the activity as
        // context.
        if (getActivity() == null) return;

        img_home.setBackgroundResource(R.drawable.home);
        img_ranking.setBackgroundResource(R.drawable.ranking);
        img_me.setBackgroundResource(R.drawable.me);
        img_following.setBackgroundResource(R.drawable.following);


        text_home.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black5));
        text_me.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black5));
        text_ranking.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black5));
        text_following.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black5));


        // These must be the same tags the start methods pass to add; a page added under any other
        // tag would never be removed here.
        Fragment homeFragment = fm.findFragmentByTag("home");
        Fragment rankingFragment = fm.findFragmentByTag("ranking");
        Fragment meFragment = fm.findFragmentByTag("me");
        Fragment followingFragment = fm.findFragmentByTag("following");

        if (homeFragment != null) {
            fm.beginTransaction().remove(homeFragment).commit();
        } else if (rankingFragment != null) {
            fm.beginTransaction().remove(rankingFragment).commit();
        } else if (meFragment != null) {
            fm.beginTransaction().remove(meFragment).commit();
        } else if (followingFragment != null) {
            fm.beginTransaction().remove(followingFragment).commit();
        }

    }
}
