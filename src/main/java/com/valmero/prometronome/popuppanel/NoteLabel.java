/*
 * Label for the note control that places itself once, after its first layout. It is centered
 * between the minus and plus note buttons, with its bottom edge 45 times the panel scale above the
 * first guide line.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.ui.L;

public class NoteLabel extends AbstractLabel {
    private boolean mHasPosition;
    protected float mNormalY;

    public NoteLabel(Context context) {
        super(context);
    }

    public NoteLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    protected void setupPosition() {
        if(mHasPosition) return;
        final float margin = 45f * L.popupPanelImageScale();

        mNormalY = L.normalPopupPanelGuide1Y() - margin - getHeight();

        // For instance, centers at 433 and 533 with a width of 60 give 483 - 30 = 453.
        setX((MinusNoteButton.CENTER_X + PlusNoteButton.CENTER_X) / 2 - getWidth() / 2);
        setY(mNormalY);
        mHasPosition = true;
    }
}
