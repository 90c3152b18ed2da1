package com.renvoto.apkStore.following;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvoto.apkStore.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class FollowingChildFragment extends Fragment {


    public FollowingChildFragment() {
        // Required empty public constructor
    }


    /**
     * Only inflates the layout. attachToRoot is false because the fragment manager attaches the
     * view to container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_following_child, container, false);
    }

}
