package com.renvoto.apkStore;

import android.app.Activity;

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
        Host.idleUntil(() -> false == Host.texts(shown.getWindow().getDecorView()).isEmpty()
                && Host.texts(shown.getWindow().getDecorView()).size() > 20);
        System.out.println("Showing: " + shown.getClass().getName());
        for (String text : Host.texts(shown.getWindow().getDecorView()))
            System.out.println("  " + text);
    }
}
