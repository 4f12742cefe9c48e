/*
 * Switch preference bound to key_ui_sound_effect in UserPreferences, off by default. Each bind
 * reads the stored value into the switch widget and the preference, and each setChecked commits
 * it.
 */
package com.valmero.prometronome.settings;

import android.content.Context;
import android.content.res.Resources;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.valmero.prometronome.baselib.UserPreferences;

public class STUiSoundEffect extends SwitchPreference {

	public STUiSoundEffect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final Resources res = getContext().getResources();
        // Resolves the platform's switchWidget id by name at runtime through getIdentifier.
        final int checkableViewId = res.getIdentifier("switchWidget", "id",
                "android");
        final Checkable checkableView = (Checkable) view
                .findViewById(checkableViewId);
        if (checkableView != null) {
            checkableView.setChecked(UserPreferences.getBoolean(
                    "key_ui_sound_effect", false));
        }
        // Applied after the widget so that the preference's own checked state also matches
        // storage.
        setChecked(UserPreferences.getBoolean("key_ui_sound_effect",
                false));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        UserPreferences.commitBoolean("key_ui_sound_effect",
                checked);
    }


}
