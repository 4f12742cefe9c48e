/*
 * Button that always measures to a fixed square of 88 by 88 pixels scaled by
 * L.popupPanelImageScale(), ignoring its parent's size requests.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.valmero.prometronome.ui.L;

public class PRTempoUnitTapButton extends Button {
	// Size
	public static final int WIDTH =  (int)(88.f * L.popupPanelImageScale()); //sorry for the 'popup' prefix
	/**
	 * Both values are fixed when the class first loads.
	 */
	public static final int HEIGHT = (int)(88.f * L.popupPanelImageScale());
	
	public PRTempoUnitTapButton(Context context) {
		super(context);
	}
	
	public PRTempoUnitTapButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PRTempoUnitTapButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Assign real (pixel) size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// EXACTLY specs replace whatever the parent passed, so XML sizes do not change the result.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY) );
	}
}
