/*
 * A bottom toggle that switches Polyrhythm to bar mode on tap. It shows as selected while bar mode
 * is active. Selection is read back from Polyrhythm in reconfigure, not set by the click itself.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.Polyrhythm;

public class LSRPolyBarModeButton extends LSRAbsBottomButton {

    public LSRPolyBarModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        Polyrhythm.setMode(Polyrhythm.MODE_BAR);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacting to the mode key keeps the selection right whether the mode was changed here or
        // elsewhere.
        if (key.equals("key_polyrhythm_mode")) {
            reconfigure();
        }
    }

    @Override
    protected void reconfigure() {
        // Must be set before super.reconfigure, which applies the selected state and padding.
        mIsSelected = Polyrhythm.isBarMode();
        super.reconfigure();
    }
}
