/*
 * Inflates the timer layout, announces its creation with an "evt_after_create" local broadcast,
 * and dismisses itself by popping the fragment back stack when the mask view is clicked.
 */
package com.valmero.prometronome.land;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;

public class TimerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.timer_fragment, container, false);
        // LocalBroadcastManager delivers on the main thread asynchronously, so receivers run after
        // this method has returned the view.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("evt_after_create"));

        View mask = v.findViewById(R.id.land_timer_mask);
        getActivity().findViewById(R.id.land_main);
        // Tapping the mask dismisses the timer.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        return v;
    }

    public void show() {
    }

    public void hide() {
        // Needs the fragment to be attached, since getActivity() is dereferenced. The pop of its
        // back stack entry (added by TMCountdownSmall) runs asynchronously.
        getActivity().getFragmentManager().popBackStack();
    }
}
