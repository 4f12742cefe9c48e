/*
 * Switch preference mirroring the boolean key_bar_counter in UserPreferences, off by default:
 * binding loads the stored value, and every setChecked commits the new one.
 */
package com.valmero.prometronome.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.baselib.UserPreferences;

public class STBarCounter extends SwitchPreference {

    public STBarCounter(Context context, AttributeSet attrs) {
        super(context, attrs);


    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Placed after super.onBindView so the stored value is the last state applied.
        setChecked(UserPreferences.getBoolean("key_bar_counter", false));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        UserPreferences.commitBoolean("key_bar_counter", checked);
    }


}
