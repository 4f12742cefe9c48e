/*
 * Switch bound to the boolean preference "key_ui_sound_effect": at inflate it jumps to the stored
 * state, and turning it on or off commits the new value.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbstractSwitch;

public class UISoundEffectSwitch extends AbstractSwitch {

    public UISoundEffectSwitch(Context context) {
        super(context);
    }

    public UISoundEffectSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UISoundEffectSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // An unset preference counts as on; instantOn and instantOff set the state without a
        // slide.
        if (UserPreferences.getBoolean("key_ui_sound_effect", true)) {
            this.instantOn();
        } else {
            this.instantOff();
        }
    }

    /**
     * The base handler runs first, then false is committed.
     */
    @Override
    protected void onTurnedOff() {
        super.onTurnedOff();
        UserPreferences.commitBoolean("key_ui_sound_effect", false);
    }

    @Override
    protected void onTurnedOn() {
        super.onTurnedOn();
        UserPreferences.commitBoolean("key_ui_sound_effect", true);
    }
}
