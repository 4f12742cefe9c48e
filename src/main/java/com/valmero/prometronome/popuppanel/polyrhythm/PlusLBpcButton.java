/*
 * Implements the plus button that raises Polyrhythm's L-side count and stays enabled only while
 * raising is allowed. reconfigure reads Polyrhythm directly after inflation and on each
 * key_polyrhythm_bpc_l change. Two local broadcasts also disable or enable the button when the
 * maximum is reached or left. The preference listener and both receivers are registered in the
 * constructor and released in onDetachedFromWindow.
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
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.popuppanel.AbstractPlusButton;
import com.valmero.prometronome.ui.L;

public class PlusLBpcButton extends AbstractPlusButton implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Right margin applied once by setupPosition; at a scale of 1.0 it is (int)(18 * 0.85) = 15
     * pixels.
     */
    public static final int MARGIN_RIGHT = (int) (18 * L.popupPanelImageScale() * 0.85F);
    private boolean mHasPosition;

    BroadcastReceiver reachedReceiver;
    BroadcastReceiver leaveReceiver;

    public PlusLBpcButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusLBpcButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(reachedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disable();
            }
        }, new IntentFilter("evt_max_bpc_l_reached"));

        localBroadcastManager.registerReceiver(leaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enable();
            }
        }, new IntentFilter("evt_max_bpc_l_leaved"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        reconfigure();
    }

    @Override
    protected void setupPosition() {
        // Margins are written only on the first call, so repeated calls leave the layout params
        // untouched; the cast requires a parent whose layout params are MarginLayoutParams.
        if (mHasPosition) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMargins(0, MARGIN_TOP, MARGIN_RIGHT, 0);
        mHasPosition = true;
    }

    @Override
    public void onClick(View view) {
        // Without pro the tap leaves the count unchanged and opens the purchase flow for the
        // polyrhythm feature instead.
        if (PayHelper.getInstance().hasPro()) {
            Polyrhythm.plusBpcL();
        } else {
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_POLYRHYTHM);
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The parent's handling runs first; only a change to the L count triggers a recheck here.
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (key.equals("key_polyrhythm_bpc_l")) {
            reconfigure();
        }
    }

    @Override
    protected void reconfigure() {
        // Bar mode always disables the button; otherwise it stays enabled while the count is below
        // the maximum, so with a maximum of 9 a count of 8 enables it and 9 disables it.
        if (Polyrhythm.isBarMode()) {
            disable();
        } else {
            if (Polyrhythm.getBpcL() < Polyrhythm.getMaxBpc()) {
                enable();
            } else {
                disable();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reachedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(leaveReceiver);
    }
}
