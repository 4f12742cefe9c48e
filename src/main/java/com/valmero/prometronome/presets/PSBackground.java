/*
 * An ImageView that always measures to a fixed size, ignoring the parent's measure specs; the size
 * keeps the 604 by 789 source proportion, scaled by L's display ratio and image scale.
 */
package com.valmero.prometronome.presets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.L;

public class PSBackground extends ImageView {

    private static final int WIDTH = (int) (604 * L.imageDisplayToSourceRatio() * L.normalImageScale()); 
    /**
     * Height is derived from the already truncated width so the proportion holds; for example, a
     * WIDTH of 302 gives 302 / 604 * 789 = 394.5, truncated to 394.
     */
    private static final int HEIGHT = (int) (WIDTH / 604f * 789);

    public PSBackground(Context context) {
        super(context);
    }

    public PSBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PSBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }
}
