/*
 * Button for a custom timer length: it shows TimerService's custom duration in its first child
 * TextView, marks itself selected when the current duration matches no preset value, and opens the
 * custom-duration dialog on click. It refreshes on changes to the timer_duration preference,
 * listening from construction until detach.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.blackpixels.BPLinearLayout;

public class TMCustomDurationButton extends BPLinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    private TextView mTextView;

    public TMCustomDurationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener registered here is removed in onDetachedFromWindow.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        this.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a TextView; reconfigure runs here, not in the constructor,
        // because it needs that child.
        mTextView = (TextView) this.getChildAt(0);
        reconfigure();
    }

    @Override
    public void onClick(View v) {
        UiHelper.renderCustomTimerDurationDialog(this.getContext());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("timer_duration" == key) {
            reconfigure();
        }
    }

    private void reconfigure() {
        mTextView.setText(String.valueOf(TimerService.getCustomDuration()));
        final int timerDuration = TimerService.getDuration();
        // Example: a duration of 25 matches no preset, so the button ends up selected; 30 matches
        // and clears the selection.
        final int[] presetDuration = new int[]{5, 10, 15, 20, 30, 40, 45};
        // Selected only when the duration is not one of the preset buttons.
        for (int i : presetDuration) {
            if (i == timerDuration) {
                this.setSelected(false);
                return;
            }
        }
        this.setSelected(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
