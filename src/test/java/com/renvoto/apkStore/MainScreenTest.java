/*
 * Tests the main screen under Robolectric, starting from Host.launch: switching the bottom tabs,
 * Following's inner tabs, and the Me page's theme, language, ultra download switch and management
 * entry. assertShows checks three things for the chosen tab: only its fragment is in the parent
 * container, that container has one child view, and only that tab's text and icon are blue. The
 * theme and language tests follow the activity being recreated, then take the new instance from
 * the shadow controller or from the next started intent. Each test restores the JVM default locale
 * afterwards, because a language choice changes it.
 */
package com.renvoto.apkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renvoto.apkStore.allAps.AppManagementActivity;
import com.renvoto.apkStore.fragment.FollowingFragment;
import com.renvoto.apkStore.fragment.HomeFragment;
import com.renvoto.apkStore.fragment.MeFragment;
import com.renvoto.apkStore.fragment.RankingFragment;
import com.renvoto.apkStore.me.ThemeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The bottom tabs, Following's tabs and Me (themes, language, ultra download, management). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Parallel tables indexed by tab position: 0 Home, 1 Ranking, 2 Following, 3 Me. Each array
     * must keep this order.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_ranking, R.id.tab_following, R.id.tab_me};
    private static final int[] TEXTS = {R.id.text_home, R.id.text_ranking, R.id.text_following, R.id.text_me};
    private static final int[] ICONS = {R.id.img_home, R.id.img_ranking, R.id.img_following, R.id.img_me};
    private static final int[] PLAIN = {R.drawable.home, R.drawable.ranking, R.drawable.following, R.drawable.me};
    private static final int[] BLUE = {R.drawable.home_blue, R.drawable.ranking_blue, R.drawable.following_blue, R.drawable.man_blue};
    private static final Class<?>[] SCREENS = {HomeFragment.class, RankingFragment.class, FollowingFragment.class, MeFragment.class};

    /**
     * Taken when JUnit creates the instance, which happens once per test, before any language is
     * picked.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        // LocaleHelper sets the JVM's default locale.
        Locale.setDefault(before);
    }

    @Test
    public void eachBottomTabShowsOnlyItsScreenAndHighlightsOnlyItself() throws Exception {
        Activity main = Host.launch();
        assertShows(main, 0);
        // Twice round, so Following -> Home is taken twice.
        int[] order = {1, 3, 2, 0, 1, 3, 2, 0};
        for (int tab : order) {
            tap(main, TABS[tab]);
            assertShows(main, tab);
        }
        tap(main, R.id.tab_following);
        TabLayout tabs = main.findViewById(R.id.parent_container).findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        // Following's inner tabs must be its own upper-case title, then feature, then popular, in
        // that order.
        assertEquals(List.of(main.getString(R.string.following_upercase), main.getString(R.string.feature), main.getString(R.string.popular)), titles);
    }

    @Test
    public void aThemePickedInMeShowsOnTheMainScreenOnReturn() throws Exception {
        Activity main = Host.launch();
        // Before any theme is chosen, the header shows colorPrimary3.
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary3), headerColor(main));
        tap(main, R.id.tab_me);
        tap(main, R.id.themes);
        // The Me page's themes entry starts ThemeActivity for a result; the request keeps the
        // request code needed below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ThemeActivity themes = Host.start(request.intent);
        // Picking theme1 is expected to give the header colorPrimary after the return.
        themes.findViewById(R.id.theme1).performClick();
        themes.onBackPressed();
        // The system hands the result back by request code (Robolectric's receiveResult looks it up
        // by intent, which ThemeActivity's restart of itself has overwritten).
        shadowOf(main).internalCallDispatchActivityResult(null, request.requestCode, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The result makes the main activity recreate itself, so the old instance is destroyed.
        assertTrue(main.isDestroyed());
        // The controller field of the shadow holds the recreated instance, read here by
        // reflection.
        Activity again = ReflectionHelpers.<ActivityController<?>>getField(shadowOf(main), "controller").get();
        assertEquals(ContextCompat.getColor(again, R.color.colorPrimary), headerColor(again));
        // The recreated screen returns on the Me tab, index 3.
        assertShows(again, 3);
    }

    @Test
    public void aLanguagePickedInMeReopensOnMeInItsDirectionWithItsCategoryNames() throws Exception {
        // Dialog item 2 gives a right-to-left layout and Arabic category names; item 1 later
        // brings back left-to-right with the English names.
        Activity main = chooseLanguage(Host.launch(), 2);
        assertShows(main, 3);
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertTrue(categories(main).containsAll(List.of("ألعاب أكشن", "الادوات")));

        main = chooseLanguage(main, 1);
        assertShows(main, 3);
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        assertTrue(categories(main).containsAll(List.of("action", "Tools")));
    }

    @Test
    public void ultraDownloadIsKeptAfterARestartAndManagementOpens() throws Exception {
        Activity main = Host.launch();
        tap(main, R.id.tab_me);
        Switch ultra = main.findViewById(R.id.ultra_download);
        assertFalse(ultra.isChecked());
        ultra.performClick();

        // Finishing and starting a new MainActivity checks that the switch state is stored, not
        // just kept in the old view.
        main.finish();
        Activity restarted = Host.start(new Intent(main, MainActivity.class));
        tap(restarted, R.id.tab_me);
        assertTrue(((Switch) restarted.findViewById(R.id.ultra_download)).isChecked());

        tap(restarted, R.id.management);
        // Management only starts AppManagementActivity here; the test checks the intent without
        // running the activity.
        assertEquals(AppManagementActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity chooseLanguage(Activity main, int item) throws Exception {
        tap(main, R.id.tab_me);
        tap(main, R.id.language);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem only selects the language; the positive button applies it and makes the main
        // activity finish and start itself again.
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // Starts the intent the finishing activity sent and returns that new screen.
        return Host.start(shadowOf(main).getNextStartedActivity());
    }

    /** Home's Categories tab, as the user opens it: the texts it shows. */
    private static List<String> categories(Activity main) {
        tap(main, R.id.tab_home);
        TabLayout tabs = main.findViewById(R.id.parent_container).findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tabs.getTabAt(i).getText().toString().equals(main.getString(R.string.categories))) tabs.getTabAt(i).select();
        ShadowLooper.idleMainLooper();
        return Host.texts(main.findViewById(R.id.parent_container));
    }

    private static int headerColor(Activity main) {
        // The cast expects a plain ColorDrawable background on the header.
        return ((ColorDrawable) main.findViewById(R.id.fragment_header).getBackground()).getColor();
    }

    private static void tap(Activity main, int id) {
        main.findViewById(id).performClick();
        // Runs the work the click posted, such as fragment changes, before the caller checks the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    private static void assertShows(Activity main, int tab) {
        List<String> shown = new ArrayList<>();
        // Collects every fragment attached to the parent container by simple class name; exactly
        // one, the chosen tab's, must be there.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.parent_container) shown.add(f.getClass().getSimpleName());
        assertEquals(List.of(SCREENS[tab].getSimpleName()), shown);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.parent_container)).getChildCount());
        for (int i = 0; i < TABS.length; i++) {
            // For each tab, the expected text colour is text_blue when selected and text_black5
            // otherwise.
            int colour = ContextCompat.getColor(main, i == tab ? R.color.text_blue : R.color.text_black5);
            assertEquals("text of tab " + i, colour, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
            // Compares the drawable resource the icon was created from, so each tab must use its
            // blue or plain resource.
            int icon = shadowOf(((ImageView) main.findViewById(ICONS[i])).getBackground()).getCreatedFromResId();
            assertEquals("icon of tab " + i, i == tab ? BLUE[i] : PLAIN[i], icon);
        }
    }
}
