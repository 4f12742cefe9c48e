/*
 * Image view that always measures to a fixed width and height, whatever size the parent offers.
 * The sizes are source-pixel lengths scaled by ScreenLayout.
 */
package com.valmero.prometronome.downpanel.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

public class ArrowsImage extends ImageView {
    
    /**
     * Computed once at class load and public, so other views can line up with the same size.
     */
    public static final int WIDTH = (int) (ScreenLayout.imageDisplayToSourceRatio() * 290.0F * ScreenLayout.normalImageScale());
    public static final int HEIGHT = (int) (ScreenLayout.imageDisplayToSourceRatio() * 32.0F * ScreenLayout.normalImageScale());

    public ArrowsImage(Context context) {
        super(context);
    }

    public ArrowsImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowsImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY specs make the parent's requested size irrelevant.
        int widthSpec = MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }
}
