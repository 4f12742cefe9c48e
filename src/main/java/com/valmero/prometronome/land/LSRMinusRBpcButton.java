/*
 * The right minus button lowers the right value through Polyrhythm.minusBpcR. reconfigure disables
 * it exactly when getBpcR equals getMinBpcR. Unlike the left buttons it has no bar-mode check. Its
 * state is refreshed on note and mode changes, on either right-value key, and on the min-change
 * and max-change broadcasts. The min-reached and min-left events set it directly. All four
 * receivers and the preference listener are released on detach.
 */
package com.valmero.prometronome.land;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.baselib.UserPreferences;

public class LSRMinusRBpcButton extends LSRAbstractButton implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The receivers are kept in fields so the detach handler can unregister exactly these
     * instances.
     */
    BroadcastReceiver reachedReceiver;
    BroadcastReceiver leaveReceiver;
    BroadcastReceiver minChangeReceiver;
    BroadcastReceiver maxChangeReceiver;

    public LSRMinusRBpcButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Disables directly on the reached event, without comparing against the minimum.
        localBroadcastManager.registerReceiver(reachedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disable();
            }
        }, new IntentFilter("evt_min_bpc_r_reached"));
        // Enables directly, with no comparison.
        localBroadcastManager.registerReceiver(leaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enable();
            }
        }, new IntentFilter("evt_min_bpc_r_leaved"));
        // The right minimum can itself change, so this event rechecks against the new minimum.
        localBroadcastManager.registerReceiver(minChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconfigure();
            }
        }, new IntentFilter("evt_min_bpc_r_changed"));
        localBroadcastManager.registerReceiver(maxChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconfigure();
            }
        }, new IntentFilter("evt_max_bpc_changed"));

        // Sets the initial state. Until this runs, the base flag keeps the button rejecting
        // touches.
        reconfigure();
    }

    @Override
    public void onClick(View v) {
        Polyrhythm.minusBpcR();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both right keys are watched, so a change to the value stored under either one triggers a
        // recheck.
        if (key.equals("key_note")
                || key.equals("key_polyrhythm_mode")
                || key.equals("key_polyrhythm_bpc_r_beat")
                || key.equals("key_polyrhythm_bpc_r_bar")) {
            reconfigure();
        }
    }

    private void reconfigure() {
        int bpcR = Polyrhythm.getBpcR();
        // This compares for equality with the current minimum. For example, with a minimum of 2, a
        // bpcR of 2 disables and 3 enables.
        if (bpcR == Polyrhythm.getMinBpcR()) {
            disable();
        } else {
            enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reachedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(leaveReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(minChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(maxChangeReceiver);
    }
}
