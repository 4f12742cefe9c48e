/*
 * A bottom toggle that turns the key_polyrhythm flag on for pro users and sends everyone else to
 * the pay flow. Its selected state is read from the same flag, so it updates only when the
 * preference actually changes.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;

public class LSRPolyrhythmButton extends LSRAbsBottomButton {

    public LSRPolyrhythmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // Without pro the flag is left untouched and the pay flow opens for the polyrhythm
        // feature, so the button stays unselected.
        if (PayHelper.getInstance().hasPro()) {
            // This writes the flag. The change callback then selects this button and deselects the
            // subdiv button, which reads the same key.
            UserPreferences.commitBoolean("key_polyrhythm", true);
        } else {
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_POLYRHYTHM);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("key_polyrhythm")) {
            reconfigure();
        }
    }

    @Override
    protected void reconfigure() {
        // The default is false, so this button is unselected until the flag has been written.
        mIsSelected = UserPreferences.getBoolean("key_polyrhythm", false);
        super.reconfigure();
    }
}
