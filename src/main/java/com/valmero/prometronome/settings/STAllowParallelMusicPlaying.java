/*
 * Switch preference whose state is kept in UserPreferences under key_allow_parallel_music_playing,
 * off by default. Each bind copies the stored value onto the switch widget and the preference, and
 * each setChecked writes the new state straight back.
 */
package com.valmero.prometronome.settings;

import android.content.Context;
import android.content.res.Resources;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.valmero.prometronome.baselib.UserPreferences;

public class STAllowParallelMusicPlaying extends SwitchPreference {

    public STAllowParallelMusicPlaying(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final Resources res = getContext().getResources();
        final int checkableViewId = res.getIdentifier("switchWidget", "id",
                "android");
        final Checkable checkableView = (Checkable) view
                .findViewById(checkableViewId);
        // The switch widget is looked up by its platform id name; the null check skips layouts
        // that have no such view.
        if (checkableView != null) {
            checkableView.setChecked(UserPreferences.getBoolean(
                    "key_allow_parallel_music_playing", false));
        }
        // Goes through the overridden setChecked, so binding also commits the stored value again.
        setChecked(UserPreferences.getBoolean(
                "key_allow_parallel_music_playing", false));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        UserPreferences.commitBoolean(
                "key_allow_parallel_music_playing", checked);    
    }
}
