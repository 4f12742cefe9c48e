/*
 * Container for the tone display that always measures exactly WIDTH by HEIGHT pixels; ToneChanger
 * reads these public constants to place it.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.ScreenLayout;

public class ToneLedWrapper extends RelativeLayout {


    /**
     * 124 by 66 source units, scaled by the ScreenLayout factors and truncated to int.
     */
    public static final int WIDTH = (int)(124 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());

    public static final int HEIGHT = (int)(66 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());

    public ToneLedWrapper(Context context) {
        super(context);
    }

    public ToneLedWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToneLedWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }
}
