package com.renvoto.apkStore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test; surefire runs it only when named): launches the app as a user would
 * and prints the screen it reaches. README: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity shown = Host.launch();
        // Runs the looper until the screen has stopped changing for two seconds.
        List<List<String>> seen = new ArrayList<>();
        long[] since = {System.currentTimeMillis()};
        Host.idleUntil(() -> {
            List<String> now = Host.texts(shown.getWindow().getDecorView());
            if (!seen.contains(now)) {
                seen.add(now);
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 2000;
        });
        System.out.println("Showing: " + shown.getClass().getName());
        for (String text : Host.texts(shown.getWindow().getDecorView()))
            System.out.println("  " + text);
    }
}
