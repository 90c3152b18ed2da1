/*
 * A single Robolectric test walks the real home screen. It waits for the first Featured group to
 * show two names, then opens each of those apps' pages and finishes them. It reads Home › History
 * through helpers that click the tabs as a user would. Rows come from the HistoryFragment found
 * among the home fragment's child fragments, and each name comes from an attached row's name view.
 * After a row is deleted, the test switches to the ranking tab and back, so the check also covers
 * History as it is shown again.
 */
package com.renvoto.apkStore.home.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvoto.apkStore.Host;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Home › History lists the app pages opened, newest first; a deleted row stays deleted; a row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void historyListsOpenedAppsNewestFirstDeletesForGoodAndOpensTheApp() throws Exception {
        Activity main = Host.launch();
        View group = main.findViewById(R.id.group1);
        TextView first = group.findViewById(R.id.name1), second = group.findViewById(R.id.name2);
        // The group's names must both be non-empty before clicking; otherwise the expected history
        // would hold empty strings.
        assertTrue(Host.idleUntil(() -> first.length() > 0 && second.length() > 0));
        open(main, group.findViewById(R.id.item1));
        open(main, group.findViewById(R.id.item2));

        // item2 was opened last, so it comes first: opening A and then B gives [B, A].
        assertEquals(List.of(second.getText().toString(), first.getText().toString()), history(main));

        RecyclerView rows = rows(main);
        // This deletes the top row, which is the second app. Idling the main looper runs the
        // click's posted work before the same RecyclerView is read again.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(first.getText().toString()), names(rows));

        // Going to ranking and back through history() shows History again, and the deleted app
        // must still be missing.
        main.findViewById(R.id.tab_ranking).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(first.getText().toString()), history(main));

        // rows is fetched again because coming back to Home can give the History page a new view.
        rows = rows(main);
        rows.getChildAt(0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), page.getComponent().getClassName());
        // The row must start AppActivity with the first app's AppData under the extra "data".
        assertEquals(first.getText().toString(), ((AppData) page.getSerializableExtra("data")).name);
    }

    /** Opens an app's page from a Featured group and waits until it has loaded, then goes back. */
    private static void open(Activity main, View item) throws Exception {
        item.performClick();
        AppActivity page = Host.start(shadowOf(main).getNextStartedActivity());
        // The page counts as loaded once its viewPager has an adapter; only then is it finished.
        // Idling afterwards lets main come back before the next click.
        assertTrue(Host.idleUntil(() -> ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter() != null));
        page.finish();
        ShadowLooper.idleMainLooper();
    }

    /** Home › History as the user opens it: the names of its rows. */
    private static List<String> history(Activity main) {
        // Clicking tab_home first lets this helper start from any bottom tab, for example right
        // after tab_ranking.
        main.findViewById(R.id.tab_home).performClick();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = main.findViewById(R.id.parent_container).findViewById(R.id.tabs);
        // The tab is chosen by its label matching the history string, so the helper does not
        // depend on tab order.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tabs.getTabAt(i).getText().toString().equals(main.getString(R.string.history))) tabs.getTabAt(i).select();
        // HistoryFragment reads its rows half a second after it shows, and once more half a second
        // after its first layout (with a loading row meanwhile).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return names(rows(main));
    }

    private static RecyclerView rows(Activity main) {
        // The home screen is the fragment tagged "home". History is one of its child fragments, so
        // it is found by type.
        Fragment home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("home");
        for (Fragment page : home.getChildFragmentManager().getFragments())
            if (page instanceof HistoryFragment) return page.getView().findViewById(R.id.recycler_view);
        throw new AssertionError("no History page");
    }

    private static List<String> names(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Only attached children are read, so the list holds the rows currently laid out, from the
        // top down.
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return out;
    }
}
