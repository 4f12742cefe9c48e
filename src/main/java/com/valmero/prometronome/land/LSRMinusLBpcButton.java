/*
 * The left minus button lowers bpcL through Polyrhythm.minusBpcL. Its enabled state is recomputed
 * from Polyrhythm at construction, on note, mode and left-value preference changes, and on the
 * max-change broadcast. The min-reached and min-left local broadcasts set it directly. The four
 * listeners registered in the constructor are all released on detach.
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

public class LSRMinusLBpcButton extends LSRAbstractButton implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The receivers are kept in fields so onDetachedFromWindow can unregister the same instances.
     */
    BroadcastReceiver reachedReceiver;
    BroadcastReceiver leaveReceiver;
    BroadcastReceiver changeReceiver;

    public LSRMinusLBpcButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Disables directly, without asking Polyrhythm. A later reconfigure can change the state
        // again.
        localBroadcastManager.registerReceiver(reachedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disable();
            }
        }, new IntentFilter("evt_min_bpc_l_reached"));
        // Enables unconditionally, without the bar-mode check that reconfigure applies.
        localBroadcastManager.registerReceiver(leaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enable();
            }
        }, new IntentFilter("evt_min_bpc_l_leaved"));
        // Re-runs the full check whenever the max value changes.
        localBroadcastManager.registerReceiver(changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconfigure();
            }
        }, new IntentFilter("evt_max_bpc_changed"));

        // Sets the initial state. Because mIsEnabled starts false in the base, this is the first
        // point at which touches can be accepted.
        reconfigure();
    }

    @Override
    public void onClick(View v) {
        Polyrhythm.minusBpcL();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these three keys trigger a recheck. Changes to any other key leave the state as it
        // is.
        if (key.equals("key_note")
                || key.equals("key_polyrhythm_mode")
                || key.equals("key_polyrhythm_bpc_l")) {
            reconfigure();
        }
    }

    private void reconfigure() {
        // Bar mode disables this button whatever bpcL is.
        if (Polyrhythm.isBarMode()) {
            disable();
            return;
        }
        int bpcL = Polyrhythm.getBpcL();
        // The floor is 1: a bpcL of 2 enables the button and a bpcL of 1 disables it.
        if (bpcL > 1) {
            enable();
        } else {
            disable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reachedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(leaveReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeReceiver);
    }
}
