/*
 * Collects a new comment or reply in two steps on one screen. In step one the user types the text,
 * and Next, or the keyboard's Go key, calls nextAction. If the text is not empty, nextAction hides
 * the editor and shows AddEmailFragment with the text, parent id and post id. isDone records that
 * step two is showing, so the next Next press calls the fragment's send_comment. Back from step
 * two pops the fragment and restores step one.
 */
package com.renvoto.apkStore.appFiles.comments;

import Utlis.LocaleHelper;
import Utlis.ThemeHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.apkStore.R;

public class AddCommentsActivity extends AppCompatActivity
{
    private RelativeLayout up_next;
    private TextView next;
    /**
     * False while the comment editor is showing and true while the email fragment is showing;
     * nextAction and onBackPressed both switch on it.
     */
    private boolean isDone = false;
    private EditText editText;
    private ImageView img;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeHelper.updateTheme(this);
        LocaleHelper.onAttach(this);
        // Set before the layout is inflated so that the screen slides in with the custom
        // animation.
        overridePendingTransition(R.anim.activity_up, R.anim.activity_down);
        setContentView(R.layout.activity_add_comments);

        editText = findViewById(R.id.edit_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        up_next = toolbar.findViewById(R.id.up_next);
        next = findViewById(R.id.next);

        img = findViewById(R.id.arrow_img);

        up_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nextAction();
            }
        });


        // The Go key is the single-line counterpart of the Next button, and its handler below
        // calls nextAction.
        editText.setImeOptions(EditorInfo.IME_ACTION_GO);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    nextAction();
                }

                // Returning false lets the keyboard go on with its default handling after
                // nextAction runs.
                return false;
            }
        });

    }

    public void nextAction()
    {
        if (!isDone)
        {
            editText.clearFocus();
            String text = editText.getText().toString();

            if (text.length() == 0)
            {
                Toast.makeText(this, R.string.please_add_comment_text, Toast.LENGTH_SHORT).show();
                return;
            }

            // Step two starts only after the text has passed the empty check, so the fragment
            // never receives empty content from here.
            isDone = true;
            next.setText(R.string.button_done);
            img.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);

            Fragment fragment = new AddEmailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("content", text);
            // Missing extras default to 0, and both ids are passed as strings because the fragment
            // puts them straight into the request URL.
            bundle.putString("parent_id" , String.valueOf(getIntent().getIntExtra("parent_id",0)));
            bundle.putString("post_id" , String.valueOf(getIntent().getIntExtra("post_id",0)));
            fragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_left,
                    R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left).
                    replace(R.id.parent_container, fragment, "add_email").addToBackStack(null).commit();
        }
        else
        {
            // The tag must match the one given to the fragment in the transaction above.
            AddEmailFragment addEmailFragment = (AddEmailFragment) getSupportFragmentManager().findFragmentByTag("add_email");
            addEmailFragment.send_comment();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources load in the saved language before onCreate
        // runs.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onBackPressed()
    {
        // A back-stack entry means step two is showing, so the step-one views and the Next label
        // are restored before the fragment is removed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            isDone = false;
            next.setText(R.string.next);
            img.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);

            getSupportFragmentManager().popBackStackImmediate();
        }
        else
        {
            super.onBackPressed();
            // Zero animations close the screen without a transition.
            overridePendingTransition(0,0);
        }
    }
}
