/*
 * Image view that measures as a fixed square and ignores the parent's specs. The side is the
 * source length times the display ratio and normal image scale.
 */
package com.valmero.prometronome.downpanel.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

public class Ring extends ImageView {

    private final static int SOURCE_LENGHT = 446;
    /**
     * A float product, fixed at class load and truncated to int pixels when measuring.
     */
    private final static float NORMAL_LENGTH = ScreenLayout.imageDisplayToSourceRatio() * SOURCE_LENGHT
            * ScreenLayout.normalImageScale();

    public Ring(Context context) {
        super(context);
    }

    public Ring(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Ring(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The same length for both sides keeps the ring round.
        int width = MeasureSpec.makeMeasureSpec((int) NORMAL_LENGTH, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec((int) NORMAL_LENGTH, MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }
}
