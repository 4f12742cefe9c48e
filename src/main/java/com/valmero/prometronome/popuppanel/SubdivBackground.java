/*
 * Fixed-size background for the subdivision area, measured at 85% of its scaled source size
 * whatever the parent asks.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

public class SubdivBackground extends ImageView {

    /**
     * E.g. at scale 1 this is 520 x 234 px after truncating 520.2 and 234.6.
     */
    private static final int WIDTH =
            (int)(612 * ScreenLayout.popupPanelImageScale() * 0.85f);
    private static final int HEIGHT =
            (int)(276 * ScreenLayout.popupPanelImageScale() * 0.85f);

    public SubdivBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubdivBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY)
        );
    }
}
