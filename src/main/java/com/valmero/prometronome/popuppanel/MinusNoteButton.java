/*
 * Popup-panel button that lowers the note value through the Rhythm singleton on each click. It
 * follows the lower note limit: reaching it disables the button, and leaving it enables the
 * button. Its horizontal center is shared with NoteLabel.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.ui.L;

public class MinusNoteButton extends AbstractButton implements Rhythm.OnNoteChangeListener {
    /**
     * Fixed at class load to 489 or 433 times the panel image scale, depending on the tablet
     * check.
     */
    public static float CENTER_X;

    static {
        if(H.isTablet()) {
            CENTER_X = 489f * L.popupPanelImageScale();
        } else {
            CENTER_X = 433f * L.popupPanelImageScale();
        }
    }

    public MinusNoteButton(Context context) { super(context); }

    public MinusNoteButton(Context context, AttributeSet attrs) {  this(context, attrs, 0); }

    public MinusNoteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the attribute constructors subscribe, and the listener is removed when the view
        // leaves the window.
        Rhythm.getInstance().addOnNoteChangeListener(this);
    }

    protected float getNormalX() {
        return CENTER_X;
    }

    @Override
    public void onClick(View v) {
        Rhythm.getInstance().minusNote();
    }

    @Override
    protected int getIconId() {
        return R.id.popupMinusNoteIco;
    }

    @Override
    public void onMinNoteReached() {
        // Called directly, unlike in the beats-per-bar button; the flag changes at once, and
        // disable() itself posts the icon change.
        disable();
    }

    @Override
    public void onMaxNoteReached() {

    }

    @Override
    public void onMinNoteExited() {
        enable();
    }

    @Override
    public void onMaxNoteExited() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Rhythm.getInstance().removeOnNoteChangeListener(this);
    }
}
