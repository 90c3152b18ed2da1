/*
 * Shows the header bar and wires its two areas to open screens through the host activity. The
 * search area opens SearchActivity, and the menu area opens AppManagementActivity.
 */
package com.renvoto.apkStore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.SearchActivity;
import com.renvoto.apkStore.allAps.AppManagementActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class HeaderFragment extends Fragment {


    public HeaderFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_header, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout search = view.findViewById(R.id.search);
        RelativeLayout menu = view.findViewById(R.id.menu);
        // With no host activity the listeners are never attached, so both areas stay inert.
        if (getActivity() == null) return;
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment has left its activity, so the host is
                // checked again before starting the screen.
                if (getActivity() != null)
                    getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same re-check as the search click, because the host can be gone by the
                // time the click arrives.
                if (getActivity() != null)
                    getActivity().startActivity(new Intent(getActivity(), AppManagementActivity.class));

            }
        });
    }
}
