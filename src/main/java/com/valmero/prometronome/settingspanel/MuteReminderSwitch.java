/*
 * Mirrors the stored boolean under key_mute_reminder in a switch, where a missing value counts as
 * on. On inflation the switch jumps straight to the stored state, and every turn on or off by the
 * user commits the new value back under the same key.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbstractSwitch;

public class MuteReminderSwitch extends AbstractSwitch {

    public MuteReminderSwitch(Context context) {
        super(context);
    }

    public MuteReminderSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuteReminderSwitch(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The instant variants set the restored state without animating it, so the switch does not
        // visibly flip each time the panel is inflated.
        if (UserPreferences.getBoolean("key_mute_reminder", true)) {
            instantOn();
        } else {
            instantOff();
        }
    }

    @Override
    protected void onTurnedOff() {
        super.onTurnedOff();
        UserPreferences.commitBoolean("key_mute_reminder", false);
    }

    @Override
    protected void onTurnedOn() {
        super.onTurnedOn();
        UserPreferences.commitBoolean("key_mute_reminder", true);
    }

}
