/*
 * Relative layout that always measures to a fixed pixel size of 132 by 88 scaled by
 * L.popupPanelImageScale(), so its children are laid out within that box.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.L;

public class PRTempoUnitDisplayWrapper extends RelativeLayout {
	// Size
	public static final int WIDTH =  (int)(132.f * L.popupPanelImageScale()); //sorry for popup prefix
	/**
	 * Computed once, when the class loads.
	 */
	public static final int HEIGHT = (int)( 88.f * L.popupPanelImageScale());
	
	public PRTempoUnitDisplayWrapper(Context context) {
		super(context);
	}
	
	public PRTempoUnitDisplayWrapper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PRTempoUnitDisplayWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Assign real (pixel) size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming specs are discarded in favour of EXACTLY specs of WIDTH and HEIGHT.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY) );
	}
}
