/*
 * Button with a bundled DIN font, a pixel text size of 25 scaled by two factors from L, and a
 * fixed measured size of 240 by 88 scaled by L.popupPanelImageScale().
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class PRWarmupOperationButton extends Button {

	public static final int WIDTH =  (int)(240.f * L.popupPanelImageScale()); //sorry for the 'popup' prefix
	public static final int HEIGHT = (int)( 88.f * L.popupPanelImageScale());
	
	public PRWarmupOperationButton(Context context) {
		// Every constructor chains to the three-argument one, so the font and text size apply
		// whether the button is inflated or built in code.
		this(context, null);
	}
	
	public PRWarmupOperationButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PRWarmupOperationButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Typeface font = FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf");
		setTypeface(font);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, L.imageDisplayToSourceRatio() * 25.f * L.normalImageScale());
	}
	
	// Assign real (pixel) size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored; WIDTH and HEIGHT are fixed when the class first loads.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY) );
	}
}
