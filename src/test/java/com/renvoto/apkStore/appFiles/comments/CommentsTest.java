/*
 * Robolectric tests for the comment form (AddCommentsActivity) and for how its result reaches an
 * app page's review list. The tests drive the form through its own views: the comment text on the
 * first step, then name and email, with each step advanced by the up_next button. The send helper
 * reads the intent the page started, fills and sends the form, then passes the form's result back
 * to the page through receiveResult. Comment texts end in System.nanoTime, so a match can only
 * come from the comment this run sent.
 */
package com.renvoto.apkStore.appFiles.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renvoto.apkStore.Host;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.appFiles.AppPageTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps next / done on the form's toolbar. */
    private static void next(AddCommentsActivity form) {
        form.findViewById(R.id.up_next).performClick();
        Host.idleUntil(() -> true);
    }

    /** Fills the form the page sent, sends it and hands its result back to the page. */
    private static void send(AppActivity page, String text, String name, String email) throws Exception {
        // getNextStartedActivity takes the intent the page started when add_comment or replay was
        // clicked. That same intent goes to receiveResult later, so the result is matched to that
        // request.
        Intent sent = shadowOf(page).getNextStartedActivity();
        AddCommentsActivity form = Host.start(sent);
        type(form, R.id.edit_text, text);
        next(form);
        type(form, R.id.name, name);
        type(form, R.id.email, email);
        next(form);
        // The test waits until the form finishes itself before reading its result code, and it
        // requires RESULT_OK.
        assertTrue(Host.idleUntil(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(page).receiveResult(sent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static String reviews(AppActivity page) {
        // Joins every text Host.texts gives for the list with " | ". Tests match on the start of
        // this string, for example "Ali | Fun to play 123 | ..." when the newest top comment comes
        // first.
        return String.join(" | ", Host.texts(page.findViewById(R.id.recycler_view)));
    }

    @Test
    public void formRefusesEmptyTextNoNameAndBadEmail() throws Exception {
        Host.app();
        // The form is started directly with post_id 1003 and no app page, so only the form's own
        // checks run here.
        AddCommentsActivity form = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCommentsActivity.class).putExtra("post_id", 1003));

        // With empty text, the first step shows a toast and the text field stays on screen.
        next(form);
        assertEquals("Please write your comment", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.edit_text).isShown());

        type(form, R.id.edit_text, "Nice");
        next(form);
        // Once text is present, the form moves to the fragment tagged add_email. There the name is
        // checked first, then the email format.
        assertNotNull(form.getSupportFragmentManager().findFragmentByTag("add_email"));
        next(form);
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());

        type(form, R.id.name, "Ali");
        type(form, R.id.email, "ali.example.com");
        next(form);
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());

        // Nothing was sent: the form still shows and the screen stays open.
        assertTrue(form.findViewById(R.id.main).isShown());
        assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aSentCommentShowsInTheReviews() throws Exception {
        AppActivity page = AppPageTest.open("Iron Fist Rumble");
        page.findViewById(R.id.add_comment).performClick();
        // The nanoTime suffix makes the text unique, so a comment left by an earlier run cannot
        // satisfy the check.
        String text = "Fun to play " + System.nanoTime();
        send(page, text, "Ali", "ali@example.com");
        // The new comment must lead the list: its author, then its text, then more texts. The
        // joined string is also the assert message, so a failure shows what the list held.
        assertTrue(reviews(page), Host.idleUntil(() -> reviews(page).startsWith("Ali | " + text + " | ")));
    }

    @Test
    public void backWhileTheCommentIsSentStillClosesTheForm() throws Exception {
        Host.app();
        AddCommentsActivity form = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCommentsActivity.class).putExtra("post_id", 1003));
        type(form, R.id.edit_text, "Good " + System.nanoTime());
        next(form);
        type(form, R.id.name, "Ali");
        type(form, R.id.email, "ali@example.com");
        // up_next is clicked here without next's Host.idleUntil call, so back is pressed before
        // that call has had a chance to run any work the send posted.
        form.findViewById(R.id.up_next).performClick();
        form.onBackPressed();
        // The email step slides away and is detached before the answer comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Host.idleUntil(form::isFinishing));
        // Pressing back during the send must not lose the result: the form still finishes with
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /**
     * Only attached children are searched, so this returns null unless Sara's row is laid out.
     */
    private static View sara(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (String.join(" | ", Host.texts(list.getChildAt(i))).startsWith("Sara | Simple and useful.")) return list.getChildAt(i);
        return null;
    }

    @Test
    public void aReplyShowsUnderItsParent() throws Exception {
        AppActivity page = AppPageTest.open("Task Board");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        sara(list).findViewById(R.id.replay).performClick();
        String text = "Me too " + System.nanoTime();
        send(page, text, "Omar", "omar@example.com");
        // sara(list) is looked up again on each check because the row can be rebound after the
        // reply arrives. The reply must come first among that row's child_comments texts.
        assertTrue(Host.idleUntil(() -> sara(list) != null && String.join(" | ",
                Host.texts(sara(list).findViewById(R.id.child_comments))).startsWith("Omar | " + text + " | ")));
    }
}
