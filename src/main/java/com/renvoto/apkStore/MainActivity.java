package com.renvoto.apkStore;

import Utlis.LocaleHelper;
import Utlis.ThemeHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renvoto.apkStore.fragment.HomeFragment;
import com.renvoto.apkStore.fragment.NavBottomFragment;

/**
 * The main screen: the header, the container the bottom tabs fill, and the bottom tabs. It opens
 * on Home, or on Me when started with extra "page" 2.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before any views are inflated.
        ThemeHelper.updateTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NavBottomFragment navBottomFragment = (NavBottomFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_nav);

        if (savedInstanceState == null) {
            // MeFragment sends page 2 after a language change.
            if (getIntent().getIntExtra("page", 0) == 2) {
                navBottomFragment.startMeFragment();
            } else {
                // The same tag NavBottomFragment gives Home, so it can remove it on the next tab.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.parent_container, new HomeFragment(), "home")
                        .commit();
            }
        } else if (getSupportFragmentManager().findFragmentByTag("me") != null) {
            // The recreate after a theme change restores Me in the container, while the bottom
            // tabs start with Home highlighted. Opening Me again highlights its tab.
            navBottomFragment.startMeFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MeFragment opens ThemeActivity with request code 1; it always answers RESULT_OK, and
        // re-creating shows the chosen theme at once.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            recreate();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
