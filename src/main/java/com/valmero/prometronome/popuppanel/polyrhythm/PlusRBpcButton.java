/*
 * Implements the plus button that raises Polyrhythm's R-side count. reconfigure enables it unless
 * the count already equals the maximum, and it runs after inflation, on changes to either R count
 * preference and on the evt_min_bpc_r_changed broadcast. The max-reached and max-left broadcasts
 * switch the button directly. All three receivers are registered in the constructor and removed
 * when the view is detached.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.popuppanel.AbstractPlusButton;
import com.valmero.prometronome.ui.L;

public class PlusRBpcButton extends AbstractPlusButton {

    /**
     * Left margin applied once by setupPosition; at a scale of 1.0 it is (int)(18 * 0.85) = 15
     * pixels.
     */
    public static final int MARGIN_LEFT = (int) (18 * L.popupPanelImageScale() * 0.85F);
    private boolean mHasPosition;

    BroadcastReceiver reachedReceiver;
    BroadcastReceiver leaveReceiver;
    BroadcastReceiver minChangedReceiver;

    public PlusRBpcButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusRBpcButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(reachedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disable();
            }
        }, new IntentFilter("evt_max_bpc_r_reached"));

        localBroadcastManager.registerReceiver(leaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enable();
            }
        }, new IntentFilter("evt_max_bpc_r_leaved"));

        localBroadcastManager.registerReceiver(minChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconfigure();
            }
        }, new IntentFilter("evt_min_bpc_r_changed"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        reconfigure();
    }

    @Override
    protected void setupPosition() {
        // Only the first call writes margins; the cast needs a parent that supplies
        // MarginLayoutParams.
        if (mHasPosition) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMargins(MARGIN_LEFT, MARGIN_TOP, 0, 0);
        mHasPosition = true;
    }

    @Override
    public void onClick(View view) {
        // Without pro the count is not raised and the purchase flow for the polyrhythm feature
        // opens instead.
        if (PayHelper.getInstance().hasPro()) {
            Polyrhythm.plusBpcR();
        } else {
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_POLYRHYTHM);
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Both the beat and bar variants of the R count are watched, so a change stored under
        // either key triggers a recheck.
        if (key.equals("key_polyrhythm_bpc_r_beat") || key.equals("key_polyrhythm_bpc_r_bar")) {
            reconfigure();
        }
    }

    @Override
    protected void reconfigure() {
        // Equality decides the state: with a maximum of 9, a count of 9 disables the button and
        // any other value enables it; bar mode is not consulted here.
        if (Polyrhythm.getBpcR() == Polyrhythm.getMaxBpc()) {
            disable();
        } else {
            enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reachedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(leaveReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(minChangedReceiver);
    }
}
