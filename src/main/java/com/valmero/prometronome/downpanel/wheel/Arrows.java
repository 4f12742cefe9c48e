/*
 * Acts as a tap target for tempo arrows. A touch-down in the left half calls decreaseBpm on
 * Rhythm, one in the right half calls increaseBpm, and either plays a click. In warm-up or
 * automator play mode the tap only shows the warning mask. It returns false for every event, so
 * after the down event no more events of that gesture reach it.
 */
package com.valmero.prometronome.downpanel.wheel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.ui.ScreenLayout;
import com.valmero.prometronome.ui.SoundManager;
import com.valmero.prometronome.ui.WarningMask;

public class Arrows extends RelativeLayout {

    private static final int H_PADDING = (int) (ScreenLayout.imageDisplayToSourceRatio() * 10.0F * ScreenLayout.normalImageScale());
    private static final int V_PADDING = (int) (ScreenLayout.imageDisplayToSourceRatio() * 22.0F * ScreenLayout.normalImageScale());

    public Arrows(Context context) {        
        super(context);
    }

    public Arrows(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Arrows(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applied after inflation, so it replaces any padding set in the layout XML.
        setPadding(H_PADDING, V_PADDING, H_PADDING, V_PADDING);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The tempo is locked in these two modes, so the tap becomes a warning and no
                // click sound plays.
                if (PlayService.PlayType.PLAY_WARMUP == PlayService.playType || PlayService.PlayType.PLAY_AUTOMATOR == PlayService.playType) {
                    Activity activity = (Activity) getContext();
                    WarningMask.showWarningMask(activity);
                    return false;
                }
                SoundManager.getInstance().playClick();
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                try {
                    float x = event.getX(pointerId);
                    // Uses integer half the width: with a width of 301, x below 150 lowers the
                    // tempo and 150 or more raises it.
                    if (x < getWidth() / 2) {
                        Rhythm.getInstance().decreaseBpm();
                    } else {
                        Rhythm.getInstance().increaseBpm();
                    }
                } catch (IllegalArgumentException e) {
                    // pointer not available; ignore the tap
                }
                return false;
            default:
                return false;
        }
    }

}
