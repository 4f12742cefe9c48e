/*
 * Builds one pager page that shows a single drawable. newInstance keeps the resource id in the
 * fragment's arguments, and onCreateView reads it back into a plain ImageView, so the page keeps
 * its image when the system recreates the fragment.
 */
package com.valmero.prometronome.baselib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * One page of the purchase screen's feature pager: the image given to newInstance.
 */
public class IapImageFragment extends Fragment {

    public static Fragment newInstance(int resId) {
        IapImageFragment fragment = new IapImageFragment();
        Bundle args = new Bundle();
        args.putInt("resId", resId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        // Needs the arguments set by newInstance; a fragment made another way has none to read.
        imageView.setImageResource(getArguments().getInt("resId"));
        return imageView;
    }
}
