/*
 * Drives the store app under Robolectric, one test per behaviour: launch gating by a minimum
 * version, Home's Featured groups and Categories, the category lists with paging and pull to
 * refresh, the Ranking tabs, Search, and a few adapters and views built directly. Each test starts
 * from Host.launch() or Host.start(intent), runs the main looper with idle or Host.idleUntil, then
 * compares what the views show with titles(), which reads the catalogue file and gives the
 * expected names in catalogue order. Taps that open other screens are checked through the next
 * started Intent, which openedApp and categoryIds read. The settings file at SETTINGS is written
 * only inside launchWith and removed again before it returns, so the other tests never see it.
 */
package com.renvoto.apkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import Utlis.LocaleHelper;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;

import com.android.volley.NetworkDispatcher;
import com.renvoto.apkStore.adapter.AppGroup;
import com.renvoto.apkStore.adapter.AppSection;
import com.renvoto.apkStore.adapter.ShowCategoryTopTen;
import com.renvoto.apkStore.adapter.searchAdapter;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.home.CategoryActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Launch, Home › Featured and Categories, Ranking and Search against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    private static final Path SETTINGS = Path.of("target/store/settings.properties");

    // The app is versionCode 10.
    @Test
    public void launchBelowMinVersionOpensUpdate() throws Exception {
        // 11 is one above the app's version, so the launch has to end on UpdateActivity rather
        // than MainActivity.
        assertEquals(UpdateActivity.class, launchWith("min_version=11").getClass());
    }

    @Test
    public void launchAtMinVersionOpensMain() throws Exception {
        // An equal minimum (10 against 10) must still open MainActivity, so only a version
        // strictly below the minimum leads to the update screen.
        assertEquals(MainActivity.class, launchWith("min_version=10").getClass());
    }

    @Test
    public void launchOnBadManifestOpensMain() throws Exception {
        // The stand-in answers 500 to a manifest it can't build: the error path starts the app normally.
        assertEquals(MainActivity.class, launchWith("min_version=none").getClass());
    }

    @Test
    public void featuredShowsFourGroupsAndMoreOpensThatRankingTab() throws Exception {
        Activity main = Host.launch();
        int[] groups = {R.id.group1, R.id.group2, R.id.group3, R.id.group4};
        int[] names = {R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5, R.id.name6};
        List<List<String>> shown = new ArrayList<>();
        // Polls until all 24 name views (4 groups × 6 names) are non-empty; shown is cleared on
        // each pass, so only the texts from the last pass remain.
        assertTrue(Host.idleUntil(() -> {
            shown.clear();
            for (int g : groups) {
                List<String> group = new ArrayList<>();
                for (int n : names)
                    group.add(((TextView) main.findViewById(g).findViewById(n)).getText().toString());
                shown.add(group);
            }
            return shown.stream().flatMap(List::stream).noneMatch(String::isEmpty);
        }));
        // Four distinct lists means no two groups show the same six names in the same order.
        assertEquals(4, new HashSet<>(shown).size());
        for (List<String> group : shown) assertEquals(6, new HashSet<>(group).size());

        // item4 is the fourth item of the second group, so its app must match shown.get(1).get(3).
        main.findViewById(R.id.group2).findViewById(R.id.item4).performClick();
        assertEquals(shown.get(1).get(3), openedApp(main).name);

        // More on group3 (index 2) must open the Ranking fragment on tab 2, whose first six rows
        // equal that group's names in the same order.
        main.findViewById(R.id.group3).findViewById(R.id.more).performClick();
        Fragment ranking = shownRanking(main);
        assertEquals(2, ((ViewPager) ranking.getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(shown.get(2), rankingRows(ranking, 2, 6));
    }

    @Test
    public void categoriesListTheirOwnAppsPagedWithoutRepeatsAndRefresh() throws Exception {
        Activity main = Host.launch();
        // A TabLayout's first child is the strip that holds one view per tab; child 1 is the
        // Categories tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertTrue(Host.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.apps_container)).getChildCount() > 0));

        // The Tools list, scrolled to its end, must hold exactly the TOOLS apps in catalogue
        // order, so no other category's apps leak in and no page repeats.
        CategoryActivity tools = openCategory(main, R.id.apps_container, "Tools", "TOOLS");
        assertEquals(titles(a -> a.optString("genreId").equals("TOOLS")), scrollThrough(list(tools)));

        CategoryActivity action = openCategory(main, R.id.games_container, "action", "GAME_ACTION");
        RecyclerView list = list(action);
        // Before any scrolling only the first page of 20 rows is in the adapter.
        assertEquals(20, list.getAdapter().getItemCount());   // one page
        List<String> all = scrollThrough(list);
        assertEquals(titles(a -> a.optString("genreId").equals("GAME_ACTION")), all);
        // Once every page has come, the adapter count equals the names seen, so no loading row is
        // left behind at the end.
        assertEquals(all.size(), list.getAdapter().getItemCount());

        // Pull to refresh at the top reloads the first page into a new list.
        list.scrollToPosition(0);
        // Lets any page load still in flight finish first, so the adapter captured next is the one
        // in use when the pull starts.
        awaitPage(list);
        RecyclerView.Adapter<?> before = list.getAdapter();
        pull((SwipeRefreshLayout) action.findViewById(R.id.swipe_refresh_layout));
        // Refresh must install a new adapter rather than refill the old one, which is why identity
        // is compared here.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != before));
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(all.get(0), name(list, 0).getText().toString());

        row(list, 5).performClick();
        assertEquals(all.get(5), openedApp(action).name);
    }

    @Test
    public void appCategoriesOpenTheirOwnIdsUnderTheirEnglishAndArabicNames() throws Exception {
        // Each entry maps a name shown on Home to the id extra its tap must send.
        Map<String, String> english = Map.of("Tools", "TOOLS", "Auto & Vehicles", "AUTO_AND_VEHICLES", "Business", "BUSINESS",
                "Communication", "COMMUNICATION", "Social", "SOCIAL");
        Activity main = Host.launch();
        // containsAll over the entry sets checks both the name and its id, while allowing extra
        // categories to be listed.
        assertTrue(categoryIds(main).entrySet().containsAll(english.entrySet()));

        Map<String, String> arabic = Map.of("السيارات والمركبات", "AUTO_AND_VEHICLES", "العمل", "BUSINESS",
                "الفن والتصميم", "ART_AND_DESIGN", "الانتاجية", "PRODUCTIVITY", "التعليم", "EDUCATION",
                "الاتصال", "COMMUNICATION", "التواصل الاجتماعى", "SOCIAL");
        Locale before = Locale.getDefault();
        try {
            main.getSharedPreferences("user", 0).edit().putBoolean("lang_auto", false).commit();
            LocaleHelper.setLocale(main, "ar");
            // A new MainActivity is started after the locale change, so its tabs and category
            // cells are built with Arabic strings.
            assertTrue(categoryIds(Host.start(new Intent(main, MainActivity.class))).entrySet().containsAll(arabic.entrySet()));
        } finally {
            // Restores the JVM default locale so later tests in the same JVM do not run in Arabic.
            Locale.setDefault(before);
        }
    }

    /** Home's app categories as shown: each name and the id its tap opens. */
    private static Map<String, String> categoryIds(Activity main) {
        // The Categories tab is found by comparing with the localized string, so the same helper
        // works under English and Arabic.
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tabs.getTabAt(i).getText().toString().equals(main.getString(R.string.categories))) tabs.getTabAt(i).select();
        ViewGroup rows = main.findViewById(R.id.apps_container);
        assertTrue(Host.idleUntil(() -> rows.getChildCount() > 0));
        Map<String, String> ids = new HashMap<>();
        for (int r = 0; r < rows.getChildCount(); r++)
            for (int c = 0; c < ((ViewGroup) rows.getChildAt(r)).getChildCount(); c++) {
                ViewGroup cell = (ViewGroup) ((ViewGroup) rows.getChildAt(r)).getChildAt(c);
                cell.performClick();
                // Child 1 of a cell is its label. getNextStartedActivity removes the intent it
                // returns, so each click's intent is read once. A repeated name would overwrite
                // the earlier entry.
                ids.put(((TextView) cell.getChildAt(1)).getText().toString(), shadowOf(main).getNextStartedActivity().getStringExtra("id"));
            }
        return ids;
    }

    @Test
    public void aGroupOrSectionShowsItsLatestSixAppsAndRefusesFewerWithoutACrash() throws Exception {
        Activity main = Host.launch();
        List<String> names = titles(a -> true);
        LinearLayout box = new LinearLayout(main);
        AppGroup group = new AppGroup(main, box);
        // Three apps are fewer than six: show must refuse them, loadImages after the refusal must
        // not crash, and a toast must mention it.
        group.show(apps(names.subList(0, 3)));
        group.loadImages();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("fewer than six"));
        group.show(apps(names.subList(0, 6)));
        // A second show of six replaces the first, so name1 shows names.get(6), the first of the
        // latest six.
        group.show(apps(names.subList(6, 12)));
        assertEquals(names.get(6), ((TextView) box.findViewById(R.id.name1)).getText().toString());

        // The same checks for AppSection, built into the same box; only the name1 text is asserted
        // here, not a toast.
        AppSection section = new AppSection(main, box);
        section.show(apps(names.subList(0, 3)));
        section.loadImages();
        section.show(apps(names.subList(0, 6)));
        section.show(apps(names.subList(6, 12)));
        assertEquals(names.get(6), ((TextView) box.findViewById(R.id.name1)).getText().toString());
    }

    /** List rows with these titles, as a list answer gives them. */
    private static JSONArray apps(List<String> titles) throws Exception {
        JSONArray out = new JSONArray();
        for (String title : titles)
            out.put(new JSONObject().put("id", 1).put("title", title).put("appId", "a").put("icon", "").put("scoreText", "4.0").put("url", ""));
        return out;
    }

    @Test
    public void aCategoryTopTenShowsThatCategorysFirstApps() throws Exception {
        Activity main = Host.launch();
        // ShowEmpty builds the empty block titled "action"; the constructor then fills its items
        // view for GAME_ACTION.
        ViewGroup items = ShowCategoryTopTen.ShowEmpty(main, "action").findViewById(R.id.items);
        new ShowCategoryTopTen(main, items, "GAME_ACTION", "action");
        List<String> names = new ArrayList<>();
        assertTrue(Host.idleUntil(() -> ((TextView) items.getChildAt(0).findViewById(R.id.name)).length() > 0));
        for (int i = 0; i < 7; i++) names.add(((TextView) items.getChildAt(i).findViewById(R.id.name)).getText().toString());
        // Seven rows are read and must be the first seven GAME_ACTION apps in catalogue order.
        assertEquals(titles(a -> a.optString("genreId").equals("GAME_ACTION")).subList(0, 7), names);
    }

    @Test
    public void aSearchAdapterTellsItsListWhichRowTheLoadingRowWas() throws Exception {
        // With two rows, showProgress appends the loading row at index 2, so hideProgress must
        // report removal starting at 2; only the start index is recorded.
        searchAdapter adapter = new searchAdapter(Host.app(), new ArrayList<>(List.of(new AppData(), new AppData())), null);
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        adapter.showProgress();
        adapter.hideProgress();
        assertEquals(List.of(2), removed);
    }

    @Test
    public void aSearchRowBoundTwiceWhileDownloadingLetsGoOfBothWakeLocksWhenCanceled() throws Exception {
        Activity main = Host.launch();
        AppData app = new AppData();
        app.id = 1001;
        // Inserts a download record for file id 1001, so the bound row finds its app downloading.
        new DBDownloads(main).insert("com.example.game.blastarena", app.id, "Blast Arena", "", "Blast_Arena.apk", "apk");
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        searchAdapter adapter = new searchAdapter(main, new ArrayList<>(List.of(app)), null);
        list.setAdapter(adapter);
        List<PowerManager.WakeLock> locks = new ArrayList<>();
        // Binds the same row twice. Each bind is expected to take a fresh wake lock, captured as
        // the latest one created.
        for (int bind = 0; bind < 2; bind++) {
            adapter.notifyItemChanged(0);
            // The list is not attached to a window, so nothing lays it out on its own; measuring
            // and laying it out here is what makes it bind the changed row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            idle(0);
            locks.add(ShadowPowerManager.getLatestWakeLock());
        }
        // Two different lock objects show that the second bind took a new lock instead of reusing
        // the first.
        assertNotSame(locks.get(0), locks.get(1));
        new DBDownloads(main).changeStateByFileId(app.id, DownloadItem.CANCELED);
        // Marks the download canceled in the database and runs 1.5 s of main looper time, so
        // delayed work reacting to the cancel can run.
        idle(1500);
        assertFalse(locks.get(0).isHeld() || locks.get(1).isHeld());
    }

    @Test
    public void rankingTabsListDifferentAppsWithMedals() throws Exception {
        Activity main = Host.launch();
        main.findViewById(R.id.tab_ranking).performClick();
        Fragment ranking = shownRanking(main);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ranking.getView().findViewById(R.id.tabs)).getChildAt(0);
        List<List<String>> lists = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            tabs.getChildAt(t).performClick();
            lists.add(rankingRows(ranking, t, 4));
            RecyclerView list = page(ranking, t).getView().findViewById(R.id.recycler_view);
            // Ranks 1 to 3 get these drawables as the number's background, compared by the
            // resource each was created from; rank 4 and later have none.
            int[] medals = {R.drawable.rate1, R.drawable.rate2, R.drawable.rate3};
            for (int r = 0; r < 4; r++) {
                TextView num = row(list, r).findViewById(R.id.num);
                assertEquals(String.valueOf(r + 1), num.getText().toString());
                if (r < 3) assertEquals(medals[r], shadowOf(num.getBackground()).getCreatedFromResId());
                else assertNull(num.getBackground());
            }
        }
        // Four distinct lists means each tab loads its own ranking.
        assertEquals(4, new HashSet<>(lists).size());

        // Tab 0 far enough away for a pager that keeps one tab each side: its view is built again and loads again.
        ((ViewPager) ranking.getView().findViewById(R.id.viewPager)).setOffscreenPageLimit(1);
        idle(0);
        assertNull(page(ranking, 0).getView());
        tabs.getChildAt(0).performClick();
        // Showing tab 0 again rebuilds its view, and the reload must give the same first four rows
        // as before.
        assertEquals(lists.get(0), rankingRows(ranking, 0, 4));
    }

    @Test
    public void aFailedSearchOrRankingLoadStopsItsSpinnerAndSaysSo() throws Exception {
        Activity main = Host.launch();
        main.findViewById(R.id.search).performClick();
        // The search button starts SearchActivity; Host.start runs the intent it sent.
        SearchActivity search = Host.start(shadowOf(main).getNextStartedActivity());
        Host.networkDown(() -> {
            ((EditText) search.findViewById(R.id.search_text)).getText().append("e");
            assertTrue(Host.idleUntil(() -> search.findViewById(R.id.loading).getVisibility() == View.GONE));
            assertEquals(main.getString(R.string.MSG_CONNECTION_FAILED), ShadowToast.getTextOfLatestToast());

            // Clears the toast from the search step so the ranking check sees only its own toast.
            ShadowToast.reset();
            main.findViewById(R.id.tab_ranking).performClick();
            Fragment ranking = shownRanking(main);
            assertTrue(Host.idleUntil(() -> page(ranking, 0).getView() != null));
            SwipeRefreshLayout refresh = page(ranking, 0).getView().findViewById(R.id.swipe_refresh_layout);
            // The spinner must stop on failure, not keep turning, and a connection-failed toast
            // must follow.
            assertTrue(Host.idleUntil(() -> !refresh.isRefreshing()));
            assertEquals(main.getString(R.string.MSG_CONNECTION_FAILED), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void searchTypingListsTenButtonAllNothingForNoMatchDeleteClears() throws Exception {
        Activity main = Host.launch();
        main.findViewById(R.id.search).performClick();
        SearchActivity search = Host.start(shadowOf(main).getNextStartedActivity());
        EditText text = search.findViewById(R.id.search_text);
        ViewGroup result = search.findViewById(R.id.result);
        View loading = search.findViewById(R.id.loading);
        // Counts catalogue apps whose lowercased title or appId contains "e"; more than 10 are
        // needed so the 10-row cap on typed results can be seen.
        int matches = titles(a -> a.optString("title").toLowerCase().contains("e") || a.optString("appId").contains("e")).size();
        assertTrue(matches > 10);
        // Baseline count of Volley dispatcher threads, compared at the end.
        long dispatchers = dispatchers();

        text.getText().append("e");
        assertTrue(Host.idleUntil(() -> loading.getVisibility() == View.GONE));
        assertEquals(10, result.getChildCount());

        search.findViewById(R.id.btn_search).performClick();
        // The search button asks for every match, so the rows grow past 10 up to matches.
        assertTrue(Host.idleUntil(() -> loading.getVisibility() == View.GONE && result.getChildCount() > 10));
        assertEquals(matches, result.getChildCount());

        text.getText().delete(0, 1);
        // Deleting back to empty clears the results at once, with no looper time allowed.
        assertEquals(0, result.getChildCount());

        // After the delete the text is "zzqx", which no app matches, so the list stays empty.
        text.getText().append("zzqx");
        assertTrue(Host.idleUntil(() -> loading.getVisibility() == View.GONE));
        assertEquals(0, result.getChildCount());

        text.getText().replace(0, text.length(), "Blast");
        assertTrue(Host.idleUntil(() -> loading.getVisibility() == View.GONE));
        // "Blast" matches exactly one app, and tapping that row opens it.
        assertEquals(1, result.getChildCount());
        result.getChildAt(0).performClick();
        assertEquals("Blast Arena", openedApp(search).name);
        // Each search's request queue stops once its answer is in: no dispatcher threads pile up.
        assertTrue(Host.idleUntil(() -> dispatchers() <= dispatchers));
    }

    @Test
    public void categoriesShownAgainAfterARestartAreListedOnce() throws Exception {
        Activity main = Host.launch();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Waits until the games categories have rows, then records how many for the rebuilt
        // activity.
        assertTrue(Host.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.games_container)).getChildCount() > 0));
        int rows = ((ViewGroup) main.findViewById(R.id.games_container)).getChildCount();
        // Rebuilt on the Categories tab (as after a rotation), then the user goes to Featured and back.
        main.recreate();
        idle(0);
        // recreate replaces the activity; the controller kept in the shadow gives the new
        // instance.
        Activity again = ReflectionHelpers.<ActivityController<?>>getField(shadowOf(main), "controller").get();
        ViewGroup games = again.findViewById(R.id.games_container);
        // The same row count after the rebuild, and again after leaving and coming back, means
        // categories are not appended a second time.
        assertEquals(rows, games.getChildCount());
        tabs = (ViewGroup) ((ViewGroup) again.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        idle(100);
        tabs.getChildAt(1).performClick();
        idle(100);
        assertEquals(rows, games.getChildCount());
    }

    @Test
    public void aCategoryOpenedOfflineStopsItsSpinnerAndPagesAgainOnceOnline() throws Exception {
        Intent intent = new Intent(Host.app(), CategoryActivity.class).putExtra("id", "GAME_ACTION").putExtra("title", "action");
        online(false);
        // Opened offline, the list must not be left refreshing.
        assertFalse(((SwipeRefreshLayout) Host.start(intent).findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        online(true);
        CategoryActivity action = Host.start(intent);
        SwipeRefreshLayout refresh = action.findViewById(R.id.swipe_refresh_layout);
        RecyclerView list = list(action);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        assertEquals(20, list.getAdapter().getItemCount());
        // Offline at the end of the list the next page can't be asked for; once online it comes.
        online(false);
        // Scrolls to row 19, the last of the first page, while offline; 2.5 s is more than the 2 s
        // a loading row waits.
        list.scrollToPosition(19);
        idle(2500);
        online(true);
        // Scrolling up and back down once online lets the list notice its end again and ask for
        // the next page.
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        assertTrue(Host.idleUntil(() -> {
            idle(500);
            // 20 rows plus a loading row make 21, so more than 21 means rows of the next page have
            // arrived.
            return list.getAdapter().getItemCount() > 21;
        }));
        assertFalse(refresh.isRefreshing());
    }

    private static void online(boolean on) {
        // Sets the connection state on every NetworkInfo the ConnectivityManager knows.
        for (NetworkInfo info : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static long dispatchers() {
        // Counts live threads that are Volley NetworkDispatchers, one group of which runs for each
        // started request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    // ---- helpers ----

    /** Launches with these stand-in settings; the settings file is removed afterwards. */
    private static Activity launchWith(String settings) throws Exception {
        // writeString overwrites the file, so only this one line is in force.
        Files.writeString(SETTINGS, settings + "\n");
        try {
            return Host.launch();
        } finally {
            // Deleted in finally, so a launch that throws still leaves no settings for later
            // tests.
            Files.deleteIfExists(SETTINGS);
        }
    }

    private static AppData openedApp(Activity from) {
        // The next started activity must be AppActivity, and its "data" extra is read back as
        // AppData.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        return (AppData) intent.getSerializableExtra("data");
    }

    private static CategoryActivity openCategory(Activity main, int container, String name, String id) throws Exception {
        // The first cell of the container's first row; child 1 of the cell is its label.
        ViewGroup cell = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(container)).getChildAt(0)).getChildAt(0);
        assertEquals(name, ((TextView) cell.getChildAt(1)).getText().toString());
        cell.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("id"));
        CategoryActivity category = Host.start(intent);
        assertTrue(Host.idleUntil(() -> list(category).getAdapter() != null));
        assertEquals(name, ((TextView) category.findViewById(R.id.title)).getText().toString());
        return category;
    }

    private static Fragment shownRanking(Activity main) {
        // Waits for the fragment tagged "ranking" to be added, then for its view to exist.
        assertTrue(Host.idleUntil(() -> ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("ranking") != null));
        Fragment ranking = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("ranking");
        assertTrue(Host.idleUntil(() -> ranking.getView() != null));
        return ranking;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static Fragment page(Fragment ranking, int position) {
        // Looks a page up by the tag form FragmentPagerAdapter gives its pages; it gives null
        // while that page has not been created.
        return ranking.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /** The names of the first rows of a ranking tab, once it has loaded. */
    private static List<String> rankingRows(Fragment ranking, int position, int rows) {
        // Waits for the page's view and for its list to have an adapter, meaning its first answer
        // is in.
        assertTrue(Host.idleUntil(() -> page(ranking, position).getView() != null
                && ((RecyclerView) page(ranking, position).getView().findViewById(R.id.recycler_view)).getAdapter() != null));
        RecyclerView list = page(ranking, position).getView().findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows; i++) names.add(name(list, i).getText().toString());
        return names;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls there and runs the looper so a view holder exists for that position before it is
        // asked for.
        list.scrollToPosition(position);
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView name(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.name);
    }

    /** Scrolls a list down to its end as a user would, next pages included, and returns the names its rows showed. */
    private static List<String> scrollThrough(RecyclerView list) {
        // Keyed by adapter position, so rows seen on several passes count once and come out in
        // list order.
        TreeMap<Integer, String> seen = new TreeMap<>();
        // Stops after two passes in a row with no scroll and no new row, or once more than 100
        // rows are seen, as a bound.
        for (int still = 0; still < 2 && seen.size() <= 100; ) {
            idle(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.name);
                // Rows without a name view, such as the loading row, are skipped.
                if (name != null) seen.put(list.getChildAdapterPosition(list.getChildAt(i)), name.getText().toString());
            }
            int offset = list.computeVerticalScrollOffset(), rows = seen.size();
            // Half a height per step, so each pass overlaps the last and no row is skipped.
            list.scrollBy(0, list.getHeight() / 2);
            awaitPage(list);
            // For example, offset 800 before and after with 40 rows both times adds one to still;
            // any change resets it to 0.
            still = offset == list.computeVerticalScrollOffset() && rows == seen.size() ? still + 1 : 0;
        }
        return new ArrayList<>(seen.values());
    }

    /** While the list ends in its loading row, lets its 2 s pass and waits for the page it asked for. */
    private static void awaitPage(RecyclerView list) {
        idle(0);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // View type -1 marks the loading row; if the last row is something else no page is pending
        // and there is nothing to wait for.
        if (adapter.getItemViewType(adapter.getItemCount() - 1) != -1) return;
        boolean[] came = {false};
        // onChanged fires only for a whole-data change, so this waits for that call rather than
        // for range inserts.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                came[0] = true;
            }
        };
        adapter.registerAdapterDataObserver(observer);
        assertTrue(Host.idleUntil(() -> {
            idle(100);
            return came[0];
        }));
        // Unregistered so this observer does not stay on an adapter the list keeps using.
        adapter.unregisterAdapterDataObserver(observer);
    }

    /** A finger pulls the top of the list down and lets go. */
    private static void pull(SwipeRefreshLayout layout) {
        // Event times are offsets from t; each move's offset reuses its y value.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves run from y 10 to 580 in steps of 30, then the finger lifts at 600.
        for (int y = 10; y <= 600; y += 30)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // A device draws frames, which run the spinner's animation to its end (where the refresh
        // starts); Robolectric draws none, so the animation is stepped to its end here.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            Animation animation = child.getAnimation();
            if (animation == null) continue;
            long now = AnimationUtils.currentAnimationTimeMillis();
            // The first call starts the animation at now; the second, 10 s later, carries it past
            // its end.
            animation.getTransformation(now, new Transformation());
            animation.getTransformation(now + 10000, new Transformation());
            // The listener is called directly because no frame would reach it.
            ReflectionHelpers.callInstanceMethod(child, "onAnimationEnd");
        }
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock by millis and runs every task due by then;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Titles of the stand-in's catalogue apps that pass the filter, in catalogue order. */
    private static List<String> titles(Predicate<JSONObject> filter) throws Exception {
        // Read from the working directory; the "apps" array order is the catalogue order the tests
        // compare with.
        JSONArray apps = new JSONObject(Files.readString(Path.of("stubs/store-server/catalogue.json"))).getJSONArray("apps");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++)
            if (filter.test(apps.getJSONObject(i))) out.add(apps.getJSONObject(i).getString("title"));
        return out;
    }
}
