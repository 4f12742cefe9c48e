/*
 * Plus button that raises the beats per bar through the shared Rhythm instance when clicked, and
 * disables itself while the maximum is reached. It listens to Rhythm from its three-argument
 * constructor until it is detached from the window. Its static CENTER_X serves both as its own
 * normal X and as the anchor PPBackground uses for its brackets.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.ui.ScreenLayout;

public class PlusBpbButton extends AbstractButton implements Rhythm.OnBeatsPerBarChangeListener {

    public PlusBpbButton(Context context) {
        super(context);
    }

    public PlusBpbButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusBpbButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Rhythm.getInstance().addOnBeatsPerBarChangeListener(this);
    }

    @Override
    protected float getNormalX() {
        return CENTER_X;
    }

    @Override
    public void onClick(View v) {
        Rhythm.getInstance().plusBpb();
    }

    /**
     * Only the maximum limit affects this button, so the other listener callbacks do nothing.
     */
    @Override
    public void onBeatsPerBarChanged(int beatsPerBar) {

    }

    @Override
    public void onMinBeatsPerBarReached() {

    }

    @Override
    public void onMinBeatsPerBarExited() {

    }

    @Override
    public void onMaxBeatsPerBarReached() {
        // Posted to the view's message queue, so disable and enable run on the UI thread whichever
        // thread Rhythm notifies from.
        post(new Runnable() {
            @Override
            public void run() {
                disable();
            }
        });
    }

    @Override
    public void onMaxBeatsPerBarExited() {
        post(new Runnable() {
            @Override
            public void run() {
                enable();
            }
        });
    }

    @Override
    protected int getIconId() {
        return R.id.popupPlusBpbIco;
    }

    static {
        // Set once at class load from the panel image scale, with a different source offset on
        // tablets, e.g. a phone at scale 1.5 gives 300.
        if (UiHelper.isTablet()){
            CENTER_X = ScreenLayout.popupPanelImageScale() * 256;
        } else {
            CENTER_X = ScreenLayout.popupPanelImageScale() * 200;
        }
    }
    public static float CENTER_X;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Rhythm.getInstance().removeOnBeatsPerBarChangeListener(this);
    }
}
