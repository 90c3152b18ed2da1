/*
 * Shows a screen that only inflates the activity_search_all_result layout and adds no behaviour of
 * its own.
 */
package com.renvoto.apkStore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class OpenXapkActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all_result);
    }
}
