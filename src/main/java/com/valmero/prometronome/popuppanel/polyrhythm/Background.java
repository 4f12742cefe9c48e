package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.L;

/**
 * Fixed-size background of the polyrhythm section: 612x276 source units at 85% of the panel scale,
 * the same box as the subdivision background, 7 units below the section top.
 */
public class Background extends ImageView {
    public static final int WIDTH = (int) (612 * L.popupPanelImageScale() * 0.85f);
    public static final int HEIGHT = (int) (276 * L.popupPanelImageScale() * 0.85f);
    public static final int MARGIN_TOP = (int) (7 * L.popupPanelImageScale() * 0.85f);

    public Background(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }
}
