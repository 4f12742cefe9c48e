/*
 * Switch for the "key_vibrate" preference that hides its parent on devices without a vibrator and
 * can only be slid on when PayHelper reports pro, opening the purchase flow otherwise. It sets no
 * state at inflate. A local receiver waits for the "evt_after_create" broadcast and then jumps to
 * the stored value, which defaults to off. The receiver is registered in the constructor and
 * unregistered on detach.
 */
package com.valmero.prometronome.settingspanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.ui.AbstractSwitch;

public class VibrateOnBeatSwitch extends AbstractSwitch {

    /**
     * Kept so the same instance can be unregistered on detach.
     */
    BroadcastReceiver createReceiver;

    public VibrateOnBeatSwitch(Context context) {
        super(context);
    }

    public VibrateOnBeatSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VibrateOnBeatSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the constructors that reach this one register the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(createReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (UserPreferences.getBoolean("key_vibrate", false)) {
                    instantOn();
                } else {
                    instantOff();
                }
            }
        }, new IntentFilter("evt_after_create"));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Checked on every layout pass; it is the parent that is set to GONE, not this switch.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            ((View)this.getParent()).setVisibility(GONE);
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected boolean onSlidedOn() {
        // Returning true lets the slide go on; false blocks it after opening the payment screen
        // for the flash and vibrate feature.
        if (PayHelper.getInstance().hasPro()) {
            return true;
        }

        PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
        return false;
    }

    @Override
    protected void onTurnedOff() {
        super.onTurnedOff();
        // The base handler runs first, then false is committed.
        UserPreferences.commitBoolean("key_vibrate", false);
    }

    @Override
    protected void onTurnedOn() {
        super.onTurnedOn();
        UserPreferences.commitBoolean("key_vibrate", true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(createReceiver);
    }
}
