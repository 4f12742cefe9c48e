/*
 * Image button that always measures itself as a LENGTH by LENGTH square, whatever size the parent
 * offers.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

public class TempoCalculationModeButton extends ImageView {

    /**
     * 78 source units scaled by the two ScreenLayout factors and truncated to int; computed once
     * when the class loads, so those factors must already be valid then.
     */
    private static final int LENGTH = (int)(78 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());

    public TempoCalculationModeButton(Context context) {
        super(context);
    }

    public TempoCalculationModeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempoCalculationModeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both the parent's specs are replaced by EXACTLY LENGTH.
        super.onMeasure(MeasureSpec.makeMeasureSpec(LENGTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(LENGTH, MeasureSpec.EXACTLY));
    }
}
