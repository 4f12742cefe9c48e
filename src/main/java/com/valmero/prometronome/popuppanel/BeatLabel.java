/*
 * Label for the beats-per-bar control that places itself once, after its first layout. It is
 * centered horizontally between the minus and plus beats-per-bar buttons, with its bottom edge 45
 * times the panel scale above the first guide line.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.ui.L;

public class BeatLabel extends AbstractLabel {
    private boolean mHasPosition;
    protected float mNormalY;

    public BeatLabel(Context context) {
        super(context);
    }

    public BeatLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeatLabel(Context context, AttributeSet attrs, int defStyle) {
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
        // E.g. a guide at 500, scale 1 and height 30 give 500 - 45 - 30 = 425.
        mNormalY = L.normalPopupPanelGuide1Y() - margin - getHeight();
        setX((MinusBpbButton.CENTER_X + PlusBpbButton.CENTER_X) / 2 - getWidth() / 2);
        setY(mNormalY);
        mHasPosition = true;
    }
}
