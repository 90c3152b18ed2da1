/*
 * Shows one gallery page. It inflates a single ImageView layout and, when arguments are present,
 * uses Glide with a crossfade to load the "url" string argument into it.
 */
package com.renvoto.apkStore.appFiles;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvoto.apkStore.R;

public class GallerySlideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_gallery_slide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = view.findViewById(R.id.img);

        // Without arguments, the image view is left empty.
        if (getArguments() != null)
            Glide.with(getActivity()).load(getArguments().getString("url")).crossFade().into(imageView);
    }
}
