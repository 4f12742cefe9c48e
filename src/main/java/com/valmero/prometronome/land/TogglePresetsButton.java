/*
 * An image button that toggles the presets container on click. It listens for changes to the
 * "is_land_presets_shown" preference, registering after inflation and unregistering when detached.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.blackpixels.BPImageView;

public class TogglePresetsButton extends BPImageView implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public TogglePresetsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        reconfigure();
        // Registration happens after inflation, after the first reconfigure call.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        PresetsContainer.toggleShown();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the presets-visibility key triggers reconfigure; other preference changes are
        // ignored.
        if (key.equals("is_land_presets_shown")) {
            reconfigure();
        }
    }

    private void reconfigure() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the preference store from calling back into this view.
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
