/*
 * The left plus button raises bpcL through Polyrhythm.plusBpcL. It is enabled only outside bar
 * mode and while bpcL is below getMaxBpc. reconfigure recomputes this at construction, on note,
 * mode and left-value preference changes, and on max-change broadcasts. The max-reached and
 * max-left events set the state directly. The three receivers and the preference listener are
 * released on detach.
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

public class LSRPlusLBpcButton extends LSRAbstractButton implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The receivers are kept in fields so onDetachedFromWindow can unregister them.
     */
    BroadcastReceiver reachedReceiver;
    BroadcastReceiver leaveReceiver;
    BroadcastReceiver maxChangeReceiver;

    public LSRPlusLBpcButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Disables on the max-reached event without checking the current value.
        localBroadcastManager.registerReceiver(reachedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disable();
            }
        }, new IntentFilter("evt_max_bpc_l_reached"));
        // Enables unconditionally, skipping the bar-mode check that reconfigure applies.
        localBroadcastManager.registerReceiver(leaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enable();
            }
        }, new IntentFilter("evt_max_bpc_l_leaved"));
        // A new maximum can reopen or close the gap, so this rechecks.
        localBroadcastManager.registerReceiver(maxChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconfigure();
            }
        }, new IntentFilter("evt_max_bpc_changed"));

        // Sets the initial state. The base flag rejects touches until this runs.
        reconfigure();
    }

    @Override
    public void onClick(View v) {
        Polyrhythm.plusBpcL();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The same three keys as the left minus button, so the two left buttons refresh together.
        if (key.equals("key_note")
                || key.equals("key_polyrhythm_mode")
                || key.equals("key_polyrhythm_bpc_l")) {
            reconfigure();
        }
    }

    private void reconfigure() {
        // Bar mode disables both left buttons, whatever bpcL is.
        if (Polyrhythm.isBarMode()) {
            disable();
            return;
        }
        int bpcL = Polyrhythm.getBpcL();
        // A strict less-than: if the max is 8, a bpcL of 7 enables and 8 disables.
        if (bpcL < Polyrhythm.getMaxBpc()) {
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
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(maxChangeReceiver);
    }
}
