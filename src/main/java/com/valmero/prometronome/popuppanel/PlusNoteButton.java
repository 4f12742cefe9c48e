/*
 * Plus button that steps the note value up through the shared Rhythm instance and disables itself
 * while the maximum note is reached. Like the beats-per-bar button, it listens to Rhythm from its
 * three-argument constructor until detached. Its static CENTER_X feeds both its own normal X and
 * PPBackground's brackets.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.ui.ScreenLayout;

public class PlusNoteButton extends AbstractButton implements Rhythm.OnNoteChangeListener {

    public PlusNoteButton(Context context) {
        super(context);
    }

    public PlusNoteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusNoteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Rhythm.getInstance().addOnNoteChangeListener(this);
    }

    @Override
    protected float getNormalX() {
        return CENTER_X;
    }

    @Override
    public void onMinNoteReached() {

    }

    @Override
    public void onMinNoteExited() {

    }

    @Override
    public void onMaxNoteReached() {
        // Unlike PlusBpbButton, disable and enable are called directly rather than posted, so they
        // run on the thread that delivers the Rhythm callback.
        disable();
    }

    @Override
    public void onMaxNoteExited() {
        enable();
    }

    @Override
    public void onClick(View v) {
        Rhythm.getInstance().plusNote();
    }

    @Override
    protected int getIconId() {
        return R.id.popupPlusNoteIco;
    }

    static {
        // Fixed at class load, e.g. a phone at scale 1.5 gives 787.5.
        if (UiHelper.isTablet()){
            CENTER_X = ScreenLayout.popupPanelImageScale() * 581;
        } else {
            CENTER_X = ScreenLayout.popupPanelImageScale() * 525;
        }
    }
    public static float CENTER_X;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Rhythm.getInstance().removeOnNoteChangeListener(this);
    }
}
