/*
 * Popup-panel button that lowers beats per bar through the Rhythm singleton on each click. It also
 * listens for the lower limit: reaching it disables the button, and leaving it enables the button
 * again. Its fixed horizontal center is also read by BeatLabel.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.ui.L;

public class MinusBpbButton extends AbstractButton implements Rhythm.OnBeatsPerBarChangeListener {
    /**
     * Computed once when the class loads, from the tablet check and the panel image scale: 164 or
     * 108 times that scale.
     */
    public static float CENTER_X;

    static {
        if(H.isTablet()) {
            CENTER_X = 164f * L.popupPanelImageScale();
        } else {
            CENTER_X = 108f * L.popupPanelImageScale();
        }
    }

    public MinusBpbButton(Context context) {
        super(context);
    }

    public MinusBpbButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinusBpbButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registered only by the attribute constructors and removed again in onDetachedFromWindow.
        Rhythm.getInstance().addOnBeatsPerBarChangeListener(this);
    }

    protected float getNormalX() {
        return CENTER_X;
    }

    @Override
    public void onClick(View v) {
        Rhythm.getInstance().minusBpb();
    }

    @Override
    protected int getIconId() {
        return R.id.popupMinusBpbIco;
    }

    @Override
    public void onBeatsPerBarChanged(int bpb) {

    }

    @Override
    public void onMinBeatsPerBarReached() {
        // disable() runs from a posted task, so it happens on the view's UI thread after the
        // current work; disable() then posts the icon change a second time.
        post(new Runnable() {
            @Override
            public void run() {
                disable();
            }
        });
    }

    @Override
    public void onMaxBeatsPerBarReached() {

    }

    @Override
    public void onMinBeatsPerBarExited() {
        post(new Runnable() {
            @Override
            public void run() {
                enable();
            }
        });
    }

    @Override
    public void onMaxBeatsPerBarExited() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Rhythm.getInstance().removeOnBeatsPerBarChangeListener(this);
    }
}
