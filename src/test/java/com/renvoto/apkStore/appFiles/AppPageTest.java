/*
 * Robolectric tests of an app's detail page. open() types a title into SearchActivity, clicks the
 * first result, starts the intent that click sends, and waits until the page has its group titles
 * and reviews list and its progress bar is gone. The tests then read the page through view ids, or
 * through Host.texts joined with " | ". They cover the description, the details, the screenshot
 * gallery and its swipe, the similar apps, the reviews, the history record, and a page opened with
 * no data. The screenshot adapter is also tested directly, by binding rows by hand.
 */
package com.renvoto.apkStore.appFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvoto.apkStore.Host;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.SearchActivity;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.home.history.DBHistory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppPageTest {

    /** Searches the title, taps the first row and opens the page it sends, loaded. */
    public static AppActivity open(String title) throws Exception {
        Host.app();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText(title);
        LinearLayout result = search.findViewById(R.id.result);
        // The result rows appear only after the search has answered, so the test waits for at
        // least one.
        assertTrue(Host.idleUntil(() -> result.getChildCount() > 0));
        result.getChildAt(0).performClick();
        AppActivity page = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Host.idleUntil(() -> page.findViewById(R.id.group_title) != null
                && page.findViewById(R.id.recycler_view) != null && page.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        return page;
    }

    static String texts(View view) {
        // Joining every text under the view with " | " lets the tests match neighbouring fields as
        // a single substring, e.g. "Latest version : 3.2.6 | Category : Action".
        return String.join(" | ", Host.texts(view));
    }

    @Test
    public void pageShowsTheAppsDetails() throws Exception {
        AppActivity page = open("Blast Arena");
        assertEquals("Blast Arena", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("4.3", ((TextView) page.findViewById(R.id.rate)).getText().toString());
        assertEquals("Install", ((TextView) page.findViewById(R.id.install)).getText().toString());

        TextView describe = page.findViewById(R.id.describe);
        assertTrue(describe.isShown());
        assertTrue(describe.getText().toString().startsWith("Blast Arena is a fast action game for every phone."));
        TextView more = page.findViewById(R.id.more);
        // Each click toggles the label between "More" and "Less", and the description's maxLines
        // between 300 and 3.
        more.performClick();
        assertEquals("Less", more.getText().toString());
        assertEquals(300, describe.getMaxLines());
        more.performClick();
        assertEquals("More", more.getText().toString());
        assertEquals(3, describe.getMaxLines());

        String details = texts(page.findViewById(R.id.swipeRefreshLayout));
        assertTrue(details, details.contains("- Bug fixes\n- Faster start"));
        assertTrue(details, details.contains("Latest version : 3.2.6 | Category : Action | Requirements : 4.4"));

        // Its five screenshots, each loaded in turn.
        LinearLayout shots = page.findViewById(R.id.screen_shots2);
        // The screenshots load in turn, so a drawable on the last one means that all of them have
        // loaded.
        assertTrue(Host.idleUntil(() -> ((ImageView) shots.getChildAt(shots.getChildCount() - 1)).getDrawable() != null));
        assertEquals(5, shots.getChildCount());
    }

    @Test
    public void secondScreenshotOpensTheGalleryAndSwipingMovesOn() throws Exception {
        AppActivity page = open("Sky Raiders");
        LinearLayout shots = page.findViewById(R.id.screen_shots2);
        assertTrue(Host.idleUntil(() -> ((ImageView) shots.getChildAt(shots.getChildCount() - 1)).getDrawable() != null));
        assertEquals(3, shots.getChildCount());
        // The second shot opens the gallery with the "arr" extra holding every shot's URL, and the
        // gallery starts on the clicked index, 1.
        shots.getChildAt(1).performClick();

        Intent intent = shadowOf(page).getNextStartedActivity();
        String[] arr = intent.getStringArrayExtra("arr");
        assertEquals(3, arr.length);
        assertTrue(arr[1].endsWith("/com.example.game.skyraiders/shot2.png"));
        GallerySlidesActivity gallery = Host.start(intent);
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());

        // Drag leftwards: the next page comes up from underneath, faded and smaller, then shows.
        View next = slide(gallery, arr[2]);
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px from the right edge and makes ten moves of w/20 each, half the
        // width in 100 ms. For w = 480 the finger goes from 470 to 230.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w - 10 - i * w / 20f, y, 0));
        // Mid-drag, the incoming page must be partly transparent and scaled below 1.
        assertTrue(next.getAlpha() < 1 && next.getScaleX() < 1);
        // Lifting the finger after half the width settles the pager on the next item, 2.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w - 10 - w / 2f, y, 0));
        assertEquals(2, pager.getCurrentItem());
    }

    private static View slide(GallerySlidesActivity gallery, String url) {
        for (Fragment f : gallery.getSupportFragmentManager().getFragments())
            if (url.equals(f.getArguments().getString("url"))) return f.getView();
        throw new AssertionError("no slide for " + url);
    }

    @Test
    public void similarAppsListsSixOthersAndOpensOne() throws Exception {
        AppActivity page = open("Blast Arena");
        LinearLayout similar = page.findViewById(R.id.similar);
        assertEquals("Similar apps", ((TextView) similar.findViewById(R.id.group_title)).getText().toString());
        // Six slots. A set of size 6 shows they are all different; the next check rules out the
        // page's own app and empty names.
        int[] names = {R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5, R.id.name6};
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int id : names) shown.add(((TextView) similar.findViewById(id)).getText().toString());
        assertEquals(6, shown.size());
        assertTrue(shown.toString(), !shown.contains("Blast Arena") && !shown.contains(""));

        String third = ((TextView) similar.findViewById(R.id.name3)).getText().toString();
        // The third slot opens the page of the name shown in it, which is checked once that page
        // has loaded.
        similar.findViewById(R.id.item3).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        AppActivity other = Host.start(intent);
        assertTrue(Host.idleUntil(() -> other.findViewById(R.id.group_title) != null));
        assertEquals(third, ((TextView) other.findViewById(R.id.name)).getText().toString());
        assertTrue(texts(other.findViewById(R.id.swipeRefreshLayout)).contains("Category : Action"));
    }

    @Test
    public void reviewsListTheStoredCommentsWithTheirReplies() throws Exception {
        AppActivity page = open("Blast Arena");
        RecyclerView reviews = page.findViewById(R.id.recycler_view);
        // The first comment shows a single reply row, with the replier and text joined by " | ".
        // The second has no replies, so its text is empty.
        assertEquals("Example Games | Thanks Mona!", replies(reviews, "Mona | Great game, smooth controls."));
        assertEquals("", replies(reviews, "Karim | Too many levels locked at start."));

        // The rows bound again, as recycled rows are, still show each comment's own replies once.
        reviews.getAdapter().notifyDataSetChanged();
        // Waits for the layout pass so the rebound rows are read, not the old ones.
        assertTrue(Host.idleUntil(() -> !reviews.isLayoutRequested()));
        assertEquals("Example Games | Thanks Mona!", replies(reviews, "Mona | Great game, smooth controls."));
        assertEquals("", replies(reviews, "Karim | Too many levels locked at start."));
    }

    private static String replies(RecyclerView reviews, String comment) {
        for (int i = 0; i < reviews.getChildCount(); i++)
            if (texts(reviews.getChildAt(i)).startsWith(comment)) return texts(reviews.getChildAt(i).findViewById(R.id.child_comments));
        throw new AssertionError(texts(reviews));
    }

    @Test
    public void reviewsThatCannotLoadStopTheSpinnerAndSaySo() throws Exception {
        AppActivity page = open("Blast Arena");
        // The reviews spinner is a sibling of the reviews list, inside the list's parent.
        View spinner = ((View) page.findViewById(R.id.recycler_view).getParent()).findViewById(R.id.progress_bar);
        page.findViewById(R.id.add_comment).performClick();
        Intent form = shadowOf(page).getNextStartedActivity();
        // The reviews reload after a comment while the network is down.
        Host.networkDown(() -> {
            // A RESULT_OK from the comment form is what triggers the reviews to reload.
            shadowOf(page).receiveResult(form, Activity.RESULT_OK, new Intent());
            assertTrue(Host.idleUntil(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast())));
        });
        assertEquals(View.GONE, spinner.getVisibility());

        // And with no network at all.
        for (NetworkInfo info : page.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        // With every network disconnected, the spinner is checked at once, without idling, so it
        // must never be left showing.
        shadowOf(page).receiveResult(form, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void aShotsRowBoundAgainShowsOnlyItsNewImage() throws Exception {
        Host.app();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String shots = "https://files.store.example/img/com.example.game.skyraiders/shot";
        // The middle entry is an empty string. Binding it clears the image.
        ShotsAdapter adapter = new ShotsAdapter(screen, new String[]{shots + "1.png", "", shots + "2.png"});
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0), other = adapter.onCreateViewHolder(list, 0);
        ImageView img = row.itemView.findViewById(R.id.img), otherImg = other.itemView.findViewById(R.id.img);
        adapter.onBindViewHolder(row, 0);
        assertTrue(Host.idleUntil(() -> img.getDrawable() != null));
        adapter.onBindViewHolder(row, 1);
        assertNull(img.getDrawable());

        // Bound again before its image came: that load never shows (another row's load of it ends with it).
        adapter.onBindViewHolder(row, 2);
        // The row is bound to 2 and then to 1 before shot 2 has arrived. When another row's load
        // of shot 2 ends, that row shows the image, while this row must stay empty.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(other, 2);
        assertTrue(Host.idleUntil(() -> otherImg.getDrawable() != null));
        assertNull(img.getDrawable());
    }

    @Test
    public void theVisitIsRecordedInTheHistory() throws Exception {
        AppActivity page = open("Task Board");
        // getAllInJSONArray(1, 20) puts this visit first. Its fields are read under these JSON
        // keys.
        JSONObject visit = new DBHistory(page).getAllInJSONArray(1, 20).getJSONObject(0);
        assertEquals("Task Board", visit.getString("title"));
        assertEquals("com.example.app.taskboard", visit.getString("appId"));
        assertEquals("https://files.store.example/img/com.example.app.taskboard/icon.png", visit.getString("icon"));
        assertEquals("4.6", visit.getString("scoreText"));
        assertEquals("https://api.store-backend.example/api/apps/com.example.app.taskboard", visit.getString("url"));
    }

    @Test
    public void openedWithoutDataItCloses() throws Exception {
        Host.app();
        // What NewDownload's notification opens.
        AppActivity page = Robolectric.buildActivity(AppActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)).setup().get();
        // An intent with no app data makes the page finish during setup.
        assertTrue(page.isFinishing());
    }
}
