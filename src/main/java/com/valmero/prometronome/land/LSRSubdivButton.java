/*
 * A bottom toggle paired with the polyrhythm button over the key_polyrhythm flag. Tapping it turns
 * polyrhythm off, and it shows as selected whenever the flag is false.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.baselib.UserPreferences;

public class LSRSubdivButton extends LSRAbsBottomButton {

    public LSRSubdivButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // Turning the flag off has no pro check, unlike turning it on in the polyrhythm button.
        UserPreferences.commitBoolean("key_polyrhythm", false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("key_polyrhythm")) {
            reconfigure();
        }
    }

    @Override
    protected void reconfigure() {
        // Because the default is false, an unset flag leaves this button selected and the
        // polyrhythm button unselected.
        mIsSelected = !UserPreferences.getBoolean("key_polyrhythm", false);
        super.reconfigure();
    }
}
