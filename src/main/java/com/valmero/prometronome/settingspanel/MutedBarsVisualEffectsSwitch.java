/*
 * Keeps a switch and the stored boolean key_rhythm_trainer_muted_bars_visual_effects in step,
 * where a missing value counts as on. Inflation sets the switch from storage without animation.
 * Each later turn on or off commits the matching value, so what is stored always follows the last
 * user toggle.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbstractSwitch;

public class MutedBarsVisualEffectsSwitch extends AbstractSwitch {

    public MutedBarsVisualEffectsSwitch(Context context) {
        super(context);
    }

    public MutedBarsVisualEffectsSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MutedBarsVisualEffectsSwitch(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The true default means a first run shows the switch on without writing anything to
        // storage.
        if (UserPreferences.getBoolean(
                "key_rhythm_trainer_muted_bars_visual_effects", true)) {
            instantOn();
        } else {
            instantOff();
        }
    }

    @Override
    protected void onTurnedOff() {
        super.onTurnedOff();
        UserPreferences.commitBoolean(
                "key_rhythm_trainer_muted_bars_visual_effects", false);
    }

    @Override
    protected void onTurnedOn() {
        super.onTurnedOn();
        UserPreferences.commitBoolean(
                "key_rhythm_trainer_muted_bars_visual_effects", true);
    }

}
