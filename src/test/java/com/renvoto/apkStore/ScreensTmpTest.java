package com.renvoto.apkStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.appFiles.GallerySlidesActivity;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.home.history.DBHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// temporary check by the screens helper; deleted after the run
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScreensTmpTest {
    @Test
    public void mainTabs() throws Exception {
        Host.app();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> false == false);
        FragmentManager fm = a.getSupportFragmentManager();
        System.out.println("start: " + names(fm));
        int[] tabs = {R.id.tab_ranking, R.id.tab_following, R.id.tab_me, R.id.tab_home, R.id.tab_following, R.id.tab_home};
        for (int t : tabs) {
            a.findViewById(t).performClick();
            idleUntil(() -> true);
            System.out.println(a.getResources().getResourceEntryName(t) + ": " + names(fm) + " colors home=" + color(a, R.id.text_home) + " rank=" + color(a, R.id.text_ranking) + " fol=" + color(a, R.id.text_following) + " me=" + color(a, R.id.text_me));
        }
        a.findViewById(R.id.tab_following).performClick();
        idleUntil(() -> true);
        System.out.println("following texts: " + Host.texts(fm.findFragmentByTag("following").getView()));
        a.findViewById(R.id.tab_me).performClick();
        idleUntil(() -> true);
        // theme result
        shadowOf(a).receiveResult(new Intent(a, com.renvoto.apkStore.me.ThemeActivity.class), Activity.RESULT_OK, new Intent());
        idleUntil(() -> true);
        System.out.println("after theme result (same instance recreated?): " + names(a.getSupportFragmentManager()));
        Intent i = new Intent(a, MainActivity.class).putExtra("page", 2);
        MainActivity b = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idleUntil(() -> true);
        System.out.println("page 2: " + names(b.getSupportFragmentManager()) + " me=" + color(b, R.id.text_me));
    }

    @Test
    public void appPage() throws Exception {
        Host.app();
        AppData d = new AppData();
        d.name = "Blast Arena"; d.url = "https://api.store-backend.example/api/apps/com.example.game.blastarena/";
        Intent in = new Intent(Host.app(), AppActivity.class);
        Bundle b = new Bundle(); b.putSerializable("data", d); b.putString("activity parent", "x"); in.putExtras(b);
        AppActivity a = Robolectric.buildActivity(AppActivity.class, in).setup().get();
        idleUntil(() -> ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter() != null);
        idleUntil(() -> { View s = a.findViewById(R.id.similar); return s != null && ((LinearLayout) s).getChildCount() > 0; });
        idleUntil(() -> { View s = a.findViewById(R.id.recycler_view); return s != null && s.getVisibility() == View.VISIBLE; });
        System.out.println("app texts: " + Host.texts(a.getWindow().getDecorView()));
        System.out.println("shots: " + ((LinearLayout) a.findViewById(R.id.screen_shots2)).getChildCount());
        System.out.println("history: " + new DBHistory(a).getAllInJSONArray(1, 20));
        ((LinearLayout) a.findViewById(R.id.screen_shots2)).getChildAt(1).performClick();
        Intent g = shadowOf(a).getNextStartedActivity();
        System.out.println("gallery intent pos " + g.getIntExtra("position", -1));
        GallerySlidesActivity gs = Robolectric.buildActivity(GallerySlidesActivity.class, g).setup().get();
        ViewPager vp = gs.findViewById(R.id.viewPager);
        System.out.println("gallery current " + vp.getCurrentItem());
        vp.setCurrentItem(2); idleUntil(() -> true);
        System.out.println("gallery current " + vp.getCurrentItem());
        a.findViewById(R.id.install).performClick();
        idleUntil(() -> true);
        System.out.println("install after click: " + ((TextView) a.findViewById(R.id.install)).getText());
        a.findViewById(R.id.add_comment).performClick();
        Intent c = shadowOf(a).getNextStartedActivity();
        System.out.println("comment intent: " + c.getComponent().getShortClassName() + " post_id " + c.getIntExtra("post_id", -1));
        Intent none = new Intent(Host.app(), AppActivity.class);
        AppActivity n = Robolectric.buildActivity(AppActivity.class, none).setup().get();
        System.out.println("no data finishing: " + n.isFinishing());
    }

    static android.app.Application app() {
        android.app.Application a = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(a).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return a;
    }
    static boolean idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }
    static String color(Activity a, int id) { return Integer.toHexString(((TextView) a.findViewById(id)).getCurrentTextColor()); }
    static String names(FragmentManager fm) {
        StringBuilder s = new StringBuilder();
        for (android.support.v4.app.Fragment f : fm.getFragments()) s.append(f.getClass().getSimpleName()).append('/').append(f.getTag()).append(' ');
        return s.toString();
    }
}
