/*
 * Lets the user pick one of five colour themes and marks the one currently stored. onCreate
 * applies the stored theme, paints five rounded colour swatches and reveals the marker image for
 * the saved theme. Each swatch's click handler hides all markers, reveals its own, stores the new
 * theme through ThemeHelper and opens a fresh instance of this screen, so that onCreate applies
 * the new theme. Leaving by back or by the up arrow always returns RESULT_OK with a theme flag to
 * the caller.
 */
package com.renvoto.apkStore.me;

import Utlis.Helper;
import Utlis.LocaleHelper;
import Utlis.ThemeHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvoto.apkStore.R;

public class ThemeActivity extends AppCompatActivity {

    /**
     * Marker images in the same order as the theme1..theme5 rows; at most one is visible, the one
     * whose theme constant matches the stored theme.
     */
    private ImageView img1, img2, img3, img4, img5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that whatever it applies is already in effect when the
        // layout is inflated.
        ThemeHelper.updateThemeWithTitle(this);
        setContentView(R.layout.activity_theme);
        // A theme without an action bar makes this null, so the up arrow is enabled only when the
        // bar exists.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout theme1 = findViewById(R.id.theme1);
        LinearLayout theme2 = findViewById(R.id.theme2);
        LinearLayout theme3 = findViewById(R.id.theme3);
        LinearLayout theme4 = findViewById(R.id.theme4);
        LinearLayout theme5 = findViewById(R.id.theme5);
        RelativeLayout dot1 = findViewById(R.id.dot1);
        RelativeLayout dot2 = findViewById(R.id.dot2);
        RelativeLayout dot3 = findViewById(R.id.dot3);
        RelativeLayout dot4 = findViewById(R.id.dot4);
        RelativeLayout dot5 = findViewById(R.id.dot5);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        img5 = findViewById(R.id.img5);

        // Each swatch gets its own GradientDrawable because the colour is set on the drawable
        // instance, and one shared object would give all five dots the last colour. The 12 dp
        // radius is converted to pixels for the screen density.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Helper.dp2px(12, this));
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        dot1.setBackground(gradientDrawable);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Helper.dp2px(12, this));
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimary2));
        dot2.setBackground(gradientDrawable);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Helper.dp2px(12, this));
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimary3));
        dot3.setBackground(gradientDrawable);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Helper.dp2px(12, this));
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimary4));
        dot4.setBackground(gradientDrawable);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Helper.dp2px(12, this));
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimary5));
        dot5.setBackground(gradientDrawable);

        // The checks are independent ifs: only the marker whose constant equals the stored theme
        // is shown, and a value that matches none leaves every marker hidden.
        int theme = ThemeHelper.getTheme(this);

        if(theme == ThemeHelper.THEME_GREEN) {
            img1.setVisibility(View.VISIBLE);
        }
        if(theme == ThemeHelper.THEME_ORANGE) {
            img2.setVisibility(View.VISIBLE);
        }
        if(theme == ThemeHelper.THEME_BLUE) {
            img3.setVisibility(View.VISIBLE);
        }
        if(theme == ThemeHelper.THEME_GREY) {
            img4.setVisibility(View.VISIBLE);
        }
        if(theme == ThemeHelper.THEME_CRIMSON) {
            img5.setVisibility(View.VISIBLE);
        }

        // All five listeners take the same steps. They update the markers at once, persist the
        // choice, then start a new copy of this activity so onCreate rereads the saved theme.
        // FLAG_ACTIVITY_NO_HISTORY keeps that copy off the back stack once the user leaves it, and
        // the fade replaces the default transition.
        theme1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide_all();
                img1.setVisibility(View.VISIBLE);
                ThemeHelper.saveTheme(ThemeActivity.this, ThemeHelper.THEME_GREEN);
                Intent i = new Intent(ThemeActivity.this, ThemeActivity.class);
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        theme2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide_all();
                img2.setVisibility(View.VISIBLE);
                ThemeHelper.saveTheme(ThemeActivity.this, ThemeHelper.THEME_ORANGE);
                Intent i = new Intent(ThemeActivity.this, ThemeActivity.class);
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        theme3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide_all();
                img3.setVisibility(View.VISIBLE);
                ThemeHelper.saveTheme(ThemeActivity.this, ThemeHelper.THEME_BLUE);
                Intent i = new Intent(ThemeActivity.this, ThemeActivity.class);
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        theme4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide_all();
                img4.setVisibility(View.VISIBLE);
                ThemeHelper.saveTheme(ThemeActivity.this, ThemeHelper.THEME_GREY);
                Intent i = new Intent(ThemeActivity.this, ThemeActivity.class);
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        theme5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide_all();
                img5.setVisibility(View.VISIBLE);
                ThemeHelper.saveTheme(ThemeActivity.this, ThemeHelper.THEME_CRIMSON);
                Intent i = new Intent(ThemeActivity.this, ThemeActivity.class);
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Set last, so this string is the title shown whatever was set earlier in onCreate.
        setTitle(R.string.themes);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed so it hands back the same result as the back
        // button.
        switch(item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper.onAttach before it is attached, so this
        // activity's resources resolve through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Clears every marker before a newly picked one is revealed, so only one shows at a time.
     */
    private void hide_all(){
        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        img4.setVisibility(View.GONE);
        img5.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK with theme=1 whether or not a different theme was picked.
        // setResult comes before finish so the result is delivered.
        Intent output = new Intent();
        Bundle b = new Bundle();
        b.putInt("theme", 1);   // theme updated
        output.putExtras(b);
        setResult(RESULT_OK, output);
        finish();
        super.onBackPressed();
    }

}
