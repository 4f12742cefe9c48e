package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbstractSwitch;

/**
 * Ties a switch to "key_visual_block_switch". In the three-argument constructor it takes its first
 * state from the preference (default true) without animation, and each turn on or off commits the
 * new value, which VisualBlockConfigLayout listens for.
 */
public class VisualBlockSwitch extends AbstractSwitch {

    /**
     * This constructor does not read the preference.
     */
    public VisualBlockSwitch(Context context) {
        super(context);
    }

    public VisualBlockSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualBlockSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The default of true matches the default read by VisualBlockConfigLayout.
        boolean state = UserPreferences.getBoolean("key_visual_block_switch", true);
        if(state)
            instantOn();
        else
            instantOff();
    }

    @Override
    protected void onTurnedOff() {
        super.onTurnedOff();
        // Committing notifies the registered preference listeners, which collapse the group.
        UserPreferences.commitBoolean("key_visual_block_switch", false);
    }

    @Override
    protected void onTurnedOn() {
        super.onTurnedOn();
        UserPreferences.commitBoolean("key_visual_block_switch", true);
    }
}
