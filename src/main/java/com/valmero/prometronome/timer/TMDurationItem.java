/*
 * A fixed-size button for one timer duration in the duration grid. Its Integer tag drives both its
 * label and its highlight. setTag builds the label and then calls reconfigure, which picks the
 * highlighted or normal background by comparing the tag with TimerService.getDuration().
 * Preference changes re-run reconfigure or setTag, and a click either saves the tapped duration or
 * opens the custom duration dialog. The preference listener is registered in the constructor and
 * removed on detach.
 */
package com.valmero.prometronome.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;

public class TMDurationItem extends Button implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    public final static int WIDTH = (int) (L
            .popupPanelImageScale() * 134f);
    public final static int HEIGHT = (int) (L
            .popupPanelImageScale() * 90f);
    /**
     * Spreads four items across the container width with five equal gaps, counting both edges; at
     * a scale of 1, (596 - 4*134) / 5 = 12.
     */
    public final static int MARGIN_H = (int) ((TMDurationGridContainer.WIDTH - WIDTH * 4) / 5f);
    /**
     * Two rows with three equal gaps; at a scale of 1, (210 - 2*90) / 3 = 10.
     */
    public final static int MARGIN_V = (int) ((TMDurationGridContainer.HEIGHT - HEIGHT * 2) / 3f);

    public TMDurationItem(Context c) {
        super(c);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                50 * L.defaultImageScale());
        setGravity(Gravity.CENTER);
        setTextColor(H.getColor(android.R.color.white));
        // Listening from construction lets preference changes refresh the label and highlight; the
        // matching unregister is in onDetachedFromWindow.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so every item measures exactly WIDTH x HEIGHT.
        setMeasuredDimension(WIDTH, HEIGHT);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The tag must be an Integer: any other type makes the cast throw, and null makes the
        // unboxing throw.
        int dur = (Integer) tag;
        // The eighth entry of TMDurationGrid.DURATIONS marks the custom slot. For example, a saved
        // custom duration of 25 gives the number 25, a line break, then the localized custom
        // label.
        if (TMDurationGrid.DURATIONS[7] == dur) { // Custom, we show it in 2
            // lines, so we need to refresh the text size.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    28 * L.defaultImageScale());
            String label = ProMetronomeApplication.getInstance().getResString(
                    R.string.custom);
            int duration = TimerService.getCustomDuration();
            setText(duration + "\n" + label);
        } else {
            setText(tag.toString());
        }
        // Runs after the text is set, so the background always matches the new tag.
        reconfigure();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // A change to timer_duration affects only the highlight, while custom_duration affects the
        // custom label.
        if ("timer_duration" == key) {
            reconfigure();
        } else if ("custom_duration" == key) {
            // Re-applying the current tag rebuilds the label and, through setTag, re-runs
            // reconfigure as well.
            setTag(getTag());
        }
    }

    private void reconfigure() {
        int val = (Integer) getTag();
        if (TMDurationGrid.DURATIONS[7] == val) { // Custom
            // Highlighted unless the duration is one of the predefined ones
            int duration = TimerService.getDuration();
            // The custom item lights up only when the current duration matches none of these
            // preset minutes. For example, 25 highlights it, while 30 leaves it normal.
            int predefined[] = { 5, 10, 15, 20, 30, 40, 45 };
            boolean isSet = false;
            for (int i : predefined) {
                if (i == duration) {
                    isSet = true;
                    break;
                }
            }
            if (isSet) {
                setBackgroundResource(R.drawable.timer_time_btn_nm);
            } else {
                setBackgroundResource(R.drawable.timer_time_btn_hl);
            }
        } else {
            // A preset item lights up when its numeric tag equals the stored duration.
            if (Integer.parseInt(getTag().toString()) == TimerService
                    .getDuration()) {
                setBackgroundResource(R.drawable.timer_time_btn_hl);
            } else {
                setBackgroundResource(R.drawable.timer_time_btn_nm);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int val = (Integer) getTag();
        // The custom slot goes through a dialog instead of saving directly; presets save their tag
        // value through TimerService.saveDuration.
        if (TMDurationGrid.DURATIONS[7] == val) { // Custom
            H.renderCustomTimerDurationDialog(getContext());
        } else {
            TimerService.saveDuration(val);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in the constructor.
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
