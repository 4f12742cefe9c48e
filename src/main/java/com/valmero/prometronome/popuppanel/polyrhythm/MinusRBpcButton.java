/*
 * Minus button for the right bpc of a polyrhythm, enabled unless that value equals its current
 * minimum; a click lowers it through Polyrhythm for pro users and opens the pay screen for others.
 * Local broadcasts disable it at the minimum, enable it when the minimum is left and rerun
 * reconfigure when the minimum itself changes. reconfigure also runs after inflation and when
 * either right bpc preference changes, and the three receivers are unregistered on detach.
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
import com.valmero.prometronome.popuppanel.AbstractMinusButton;
import com.valmero.prometronome.ui.L;

public class MinusRBpcButton extends AbstractMinusButton {
    /**
     * With a scale of 1 this is (int) 13.6 = 13 pixels.
     */
    public final static int MARGIN_LEFT = (int) (L.popupPanelImageScale() * 16
            * 0.85F);

    private boolean mHasPosition;
    BroadcastReceiver reachedReceiver;
    BroadcastReceiver leaveReceiver;
    /**
     * Needed because the minimum can change while the value stays put, which would leave the
     * enabled state out of date.
     */
    BroadcastReceiver minChangeReceiver;

    public MinusRBpcButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinusRBpcButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LocalBroadcastManager lbmgr = LocalBroadcastManager.getInstance(context);
        lbmgr.registerReceiver(reachedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disable();
            }
        }, new IntentFilter("evt_min_bpc_r_reached"));
        lbmgr.registerReceiver(leaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enable();
            }
        }, new IntentFilter("evt_min_bpc_r_leaved"));
        lbmgr.registerReceiver(minChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconfigure();
            }
        }, new IntentFilter("evt_min_bpc_r_changed"));
    }

    //region Lifecycle

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        reconfigure();
    }

    @Override
    protected void setupPosition() {
        if (mHasPosition) {
            return;
        }

        ViewGroup.MarginLayoutParams params
                = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Set only once, guarded by mHasPosition; MARGIN_TOP comes from the parent class.
        params.setMargins(MARGIN_LEFT, MARGIN_TOP, 0, 0);

        mHasPosition = true;
    }

    @Override
    public void onClick(View v) {
        if (PayHelper.getInstance().hasPro()) {
            Polyrhythm.minusBpcR();
        } else {
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_POLYRHYTHM);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // Both keys are watched, so a change to either variant rechecks the limit.
        if (key.equals("key_polyrhythm_bpc_r_beat")
                || key.equals("key_polyrhythm_bpc_r_bar")) {
            reconfigure();
        }
    }

    @Override
    protected void reconfigure() {
        // Compared by equality: with a minimum of 1 the button is disabled at 1 and enabled at 2.
        if (Polyrhythm.getBpcR() == Polyrhythm.getMinBpcR()) {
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
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(minChangeReceiver);
    }

    //endregion
}
