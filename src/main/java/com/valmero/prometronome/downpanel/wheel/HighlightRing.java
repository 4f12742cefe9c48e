/*
 * Image view that always measures as a square, ignoring the parent's requested size. Its side is a
 * source-pixel length scaled by ScreenLayout.
 */
package com.valmero.prometronome.downpanel.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

public class HighlightRing extends ImageView {

    /**
     * Kept as a float and truncated to whole pixels only when measuring.
     */
    private final static float NORMAL_LENGTH = ScreenLayout.imageDisplayToSourceRatio() * 446.0F
            * ScreenLayout.normalImageScale();

    public HighlightRing(Context context) {
        super(context);
    }

    public HighlightRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightRing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions use one value, so the view stays square.
        int width = MeasureSpec.makeMeasureSpec((int) NORMAL_LENGTH, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec((int) NORMAL_LENGTH, MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }
}
