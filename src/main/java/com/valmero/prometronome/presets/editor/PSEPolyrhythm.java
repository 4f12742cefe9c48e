/*
 * A switch that turns polyrhythm on or off by writing "rhythmMode" into the editing activity's
 * values. Off stores 0, and on keeps an existing mode of 1 or 2. Each change also refreshes the
 * activity's options menu and poly title.
 */
package com.valmero.prometronome.presets.editor;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.presets.PSEditActivity;

public class PSEPolyrhythm extends SwitchPreference {

    private PSEditActivity mActivity;

    public PSEPolyrhythm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity() {
        // mActivity is assigned before setChecked runs, because setChecked reads the value and
        // saves through the activity.
        mActivity = (PSEditActivity) getContext();
        // setChecked also saves, so this sync writes the current mode back. For example, mode 1
        // makes the switch checked and stores 1 again, and mode 0 stores 0.
        setChecked(getValue() != 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Turning it on from mode 0 starts at the bar mode, as Polyrhythm.getMode defaults to.
        saveValue(checked ? (getValue() == 0 ? 2 : getValue()) : 0);
    }

    protected int getValue() {
        return mActivity.getValues().getAsInteger("rhythmMode");
    }

    protected void saveValue(int value) {
        mActivity.getValues().put("rhythmMode", value);
        mActivity.invalidateOptionsMenu();
        mActivity.reconfigurePolyTitle();
    }
}
