/*
 * Image view that draws a fixed-size square decoration and offsets itself from the top of its
 * parent. Measuring forces both sides to one scaled length whatever the parent asks for, and the
 * first layout pass sets a scaled top margin once per instance.
 */
package com.valmero.prometronome.presets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

public class PSScrew extends ImageView {
	/**
	 * Both sizes are computed once when the class loads from the ScreenLayout scale values; with
	 * both factors at 1 they give a 26 pixel side and an 18 pixel top margin.
	 */
	protected static final int LENGTH = (int) (ScreenLayout.imageDisplayToSourceRatio() * 26 * ScreenLayout.normalImageScale()); 
	protected static final int TOP = (int) (ScreenLayout.imageDisplayToSourceRatio() * 18 * ScreenLayout.normalImageScale());
	
	private boolean mHasPosition;

    public PSScrew(Context context) {
        super(context);
    }
    
    public PSScrew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PSScrew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// EXACTLY overrides whatever width and height the parent or XML request.
    	widthMeasureSpec = MeasureSpec.makeMeasureSpec(LENGTH, MeasureSpec.EXACTLY);
    	heightMeasureSpec = MeasureSpec.makeMeasureSpec(LENGTH, MeasureSpec.EXACTLY);
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
		setupPosition();
    }

	protected void setupPosition() {
		if (mHasPosition) {
			return;
		}
		ViewGroup.LayoutParams param = getLayoutParams();
		((ViewGroup.MarginLayoutParams) param).setMargins(0, TOP, 0, 0);
		
		mHasPosition = true;
	}
}
