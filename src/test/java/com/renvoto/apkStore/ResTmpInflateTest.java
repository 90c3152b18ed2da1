package com.renvoto.apkStore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

// temporary check by the resources helper; deleted after the run
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResTmpInflateTest {
    @Test
    public void draw() throws Exception {
        int[] themes = {R.style.AppTheme_color3_NoActionBar, R.style.AppThemeNightMode_NoActionBar};
        int[] layouts = {R.layout.fragment_header, R.layout.fragment_nav_bottom, R.layout.app_group, R.layout.item_post1, R.layout.item_post1, R.layout.item_post_download, R.layout.item_comment, R.layout.fragment_me, R.layout.activity_theme, R.layout.custom_tab};
        for (int ti = 0; ti < themes.length; ti++) {
            Activity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).get();
            a.setTheme(themes[ti]);
            LinearLayout root = new LinearLayout(a);
            root.setOrientation(LinearLayout.VERTICAL);
            android.util.TypedValue tv = new android.util.TypedValue();
            a.getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true);
            root.setBackground(a.getDrawable(tv.resourceId));
            int k = 0;
            for (int l : layouts) {
                View v = LayoutInflater.from(a).inflate(l, root, false);
                if (l == R.layout.item_post1) {
                    TextView num = v.findViewById(R.id.num);
                    num.setVisibility(View.VISIBLE);
                    num.setText(String.valueOf(++k));
                    num.setBackgroundResource(k == 1 ? R.drawable.rate1 : R.drawable.rate2);
                    num.setTextColor(0xffffffff);
                    ((TextView) v.findViewById(R.id.name)).setText("Some app");
                    ((TextView) v.findViewById(R.id.rate)).setText("4.2");
                    ((TextView) v.findViewById(R.id.size)).setText("12 MB");
                }
                if (l == R.layout.app_group) {
                    ((TextView) v.findViewById(R.id.group_title)).setText(R.string.top_free_apps);
                    for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6})
                        ((android.widget.ImageView) v.findViewById(id)).setImageResource(R.drawable.default_img);
                    ((TextView) v.findViewById(R.id.name1)).setText("App one");
                }
                if (l == R.layout.activity_theme) v.findViewById(R.id.img3).setVisibility(View.VISIBLE);
                if (l == R.layout.custom_tab) { v.setBackgroundColor(0xff1e88e5); ((TextView) v.findViewById(R.id.title)).setText(R.string.title_updates); v.findViewById(R.id.num).setVisibility(View.VISIBLE); ((TextView) v.findViewById(R.id.num)).setText("2"); }
                if (l == R.layout.fragment_nav_bottom) { ((android.widget.ImageView) v.findViewById(R.id.img_ranking)).setBackgroundResource(R.drawable.ranking); }
                root.addView(v);
            }
            int w = 720;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, w, root.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(w, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("/tmp/rescheck/shot" + ti + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        }
    }
}
