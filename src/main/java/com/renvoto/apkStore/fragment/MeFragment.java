/*
 * A settings screen with four controls. It opens app management, opens the theme picker for a
 * result, stores the ultra_download switch through User, and changes the app language. A language
 * change relaunches MainActivity with a page extra, deletes cached category files and finishes the
 * current activity, so the screen is rebuilt in the new language. All wiring happens in
 * onViewCreated.
 */
package com.renvoto.apkStore.fragment;

import Utlis.CacheHelper;
import Utlis.LocaleHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renvoto.apkStore.MainActivity;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.allAps.AppManagementActivity;
import com.renvoto.apkStore.data.User;
import com.renvoto.apkStore.me.ThemeActivity;

import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class MeFragment extends Fragment {
    User user;
    private String lang_name = Locale.getDefault().getLanguage();

    public MeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // User is created here because it needs a context from the host activity.
        user = new User(getActivity());
        LinearLayout management = view.findViewById(R.id.management);
        LinearLayout themes = view.findViewById(R.id.themes);
        LinearLayout language = view.findViewById(R.id.language);
        final TextView tv_lang_name = view.findViewById(R.id.lang_name);
        Switch ultra_download = view.findViewById(R.id.ultra_download);
        // The switch is set before its listener is attached, so restoring the stored value does
        // not write it back. false is used when nothing has been saved.
        ultra_download.setChecked(user.get_boolean("ultra_download", false));
        if (getActivity() != null) {
            tv_lang_name.setText(LocaleHelper.getLanguageName(getActivity()));
        }
        management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().startActivity(new Intent(getActivity(), AppManagementActivity.class));
            }
        });
        themes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 goes through the activity's startActivityForResult, so the result
                // reaches the activity's onActivityResult rather than this fragment's.
                if (getActivity() != null)
                    getActivity().startActivityForResult(new Intent(getActivity(), ThemeActivity.class), 1);
            }
        });
        ultra_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once under "ultra_download", the same key that is read
                // when the screen opens.
                user.set_boolean("ultra_download", isChecked);
            }
        });
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the chosen language name. The label is updated even when
                // the fragment is already detached.
                new LocaleHelper.LanguageChooser(getActivity(),
                        new LocaleHelper.LanguageChooser.onLanguageChangeListener() {
                            @Override
                            public void onLanguageChange(String language) {
                                tv_lang_name.setText(language);
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                if (getActivity() != null) {
                                    // Passes page 2 as the "page" extra to the relaunched
                                    // MainActivity.
                                    intent.putExtra("page", 2);
                                    getActivity().startActivity(intent);
                                    // Deletes cached files whose names start with the categories
                                    // prefix. It runs while getActivity() is still valid, before
                                    // finish.
                                    CacheHelper.deleteFileWithPrefix(getActivity(), CacheHelper.prefix_categories);
                                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    // Finishing the current activity leaves only the relaunched
                                    // MainActivity, which appears with the fade transition set
                                    // just above.
                                    getActivity().finish();
                                }
                            }
                        });
            }
        });
    }


}
