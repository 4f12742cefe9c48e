/*
 * Preset duration button whose own text is its duration value: clicking saves that value through
 * TimerService, and the button is selected while the value equals the current timer duration,
 * rechecked whenever the timer_duration preference changes.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.DinProTextView;

public class TMDurationButton extends DinProTextView implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    public TMDurationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs in the constructor, so the text from the layout must already parse as an integer,
        // or parseInt throws NumberFormatException.
        reconfigure();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        TimerService.saveDuration(Integer.parseInt(this.getText().toString()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("timer_duration" == key) {
            reconfigure();
        }
    }

    private void reconfigure() {
        int buttonDuration = Integer.parseInt(this.getText().toString());
        int timerDuration = TimerService.getDuration();
        // Example: text 15 with a timer duration of 15 selects the button; any other duration
        // clears it.
        this.setSelected(buttonDuration == timerDuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
