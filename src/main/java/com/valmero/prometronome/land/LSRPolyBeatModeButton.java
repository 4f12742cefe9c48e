/*
 * A bottom toggle that switches Polyrhythm to beat mode on tap. It shows as selected while beat
 * mode is active. It mirrors the bar-mode button, so at most one of the two reads as selected when
 * the modes are exclusive.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.Polyrhythm;

public class LSRPolyBeatModeButton extends LSRAbsBottomButton {

    public LSRPolyBeatModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        Polyrhythm.setMode(Polyrhythm.MODE_BEAT);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Selection follows the stored mode, not the tap, so changes made elsewhere are shown too.
        if (key.equals("key_polyrhythm_mode")) {
            reconfigure();
        }
    }

    @Override
    protected void reconfigure() {
        // Set before super.reconfigure, which reads it to apply the selected look and padding.
        mIsSelected = Polyrhythm.isBeatMode();
        super.reconfigure();
    }
}
