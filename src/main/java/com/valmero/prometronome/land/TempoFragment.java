/*
 * Overlay fragment that holds a tempo wheel and is dismissed by tapping either of two mask views
 * around it. onCreateView inflates the layout, wires both masks to a listener that calls hide, and
 * keeps a reference to the wheel. hide calls breakTapping on the wheel and then removes the
 * fragment through a fragment transaction.
 */
package com.valmero.prometronome.land;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmero.android.prometronome.R;

public class TempoFragment extends Fragment {
        View.OnClickListener mHideFragmentListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        hide();
                }
        };

        public void show() {

        }

        /**
         * This relies on mTempoWheel having been set in onCreateView, and on the fragment still
         * being attached so that getActivity returns an activity.
         */
        public void hide() {
                mTempoWheel.breakTapping();
                getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                ViewGroup contentView = (ViewGroup) inflater.inflate(
                                        R.layout.tempo_fragment, container, false);
                contentView
                        .findViewById(R.id.land_top_tempo_click_mask)
                        .setOnClickListener(mHideFragmentListener);
                View backgroundView = contentView.findViewById(R.id.land_tempo_blur_mask);
                getActivity().findViewById(R.id.land_lower);
                backgroundView.setOnClickListener(mHideFragmentListener);
                // The wheel is kept so that hide can call breakTapping on it before the fragment
                // is removed.
                mTempoWheel = (TempoWheel) contentView.findViewById(R.id.land_tempo_wheel);
                return contentView;
        }

        private TempoWheel mTempoWheel;
}
