/*
 * Minus button for the left bpc of a polyrhythm; a click lowers it through Polyrhythm for pro
 * users and opens the pay screen for others. Its enabled state comes from reconfigure, run after
 * inflation and whenever key_polyrhythm_bpc_l changes, and from local broadcasts that disable it
 * when the minimum is reached and enable it when it is left. The preference listener and both
 * receivers are registered in the constructor and all removed on detach.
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
import com.valmero.prometronome.popuppanel.AbstractMinusButton;
import com.valmero.prometronome.ui.L;

public class MinusLBpcButton extends AbstractMinusButton
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * With a scale of 1 this is (int) 16.15 = 16 pixels.
     */
    public final static int MARGIN_RIGHT = (int) (L.popupPanelImageScale() * 19
            * 0.85F);

    private boolean mHasPosition;
    /**
     * Kept in fields so the same receiver objects can be unregistered on detach.
     */
    BroadcastReceiver reachedReceiver;
    BroadcastReceiver leaveReceiver;

    public MinusLBpcButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinusLBpcButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        LocalBroadcastManager lbmgr = LocalBroadcastManager.getInstance(context);
        lbmgr.registerReceiver(reachedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disable();
            }
        }, new IntentFilter("evt_min_bpc_l_reached"));
        lbmgr.registerReceiver(leaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enable();
            }
        }, new IntentFilter("evt_min_bpc_l_leaved"));
    }

    //region Lifecycle

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        reconfigure();
    }

    @Override
    protected void setupPosition() {
        // Margins are applied only once; MARGIN_TOP is not declared here and comes from the parent
        // class.
        if (mHasPosition) {
            return;
        }

        ViewGroup.MarginLayoutParams params
                = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(0, MARGIN_TOP, MARGIN_RIGHT, 0);

        mHasPosition = true;
    }

    @Override
    public void onClick(View v) {
        // Without pro the value is left unchanged and the pay screen opens for the polyrhythm
        // feature.
        if (PayHelper.getInstance().hasPro()) {
            Polyrhythm.minusBpcL();
        } else {
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_POLYRHYTHM);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is passed to the parent class first; only the left bpc key leads to reconfigure
        // here.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equals("key_polyrhythm_bpc_l")) {
            reconfigure();
        }
    }

    @Override
    protected void reconfigure() {
        // In bar mode the button is always disabled; in beat mode it is enabled only while the
        // left bpc is above 1, so a value of 1 or less disables it.
        if (Polyrhythm.isBarMode()) {
            disable();
        } else {
            if (Polyrhythm.getBpcL() > 1) {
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

    //endregion
}
