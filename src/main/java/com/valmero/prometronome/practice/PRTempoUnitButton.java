/*
 * Button that always measures to a fixed pixel size of 60 by 88 scaled by
 * L.popupPanelImageScale(), whatever its parent asks for.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.valmero.prometronome.ui.L;

public class PRTempoUnitButton extends Button {
	// Size
	public static final int WIDTH =  (int)(60.f * L.popupPanelImageScale()); //sorry for the 'popup' prefix
	/**
	 * Both sizes are computed once, when the class is first loaded.
	 */
	public static final int HEIGHT = (int)(88.f * L.popupPanelImageScale());
	
	public PRTempoUnitButton(Context context) {
		super(context);
	}
	
	public PRTempoUnitButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PRTempoUnitButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Assign real (pixel) size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are replaced with EXACTLY specs, so XML layout sizes have no effect
		// here.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY) );
	}
}
