/*
 * Text view that, once inflated from a layout, switches to a bundled DIN font and a pixel text
 * size of 30 scaled by two factors from L.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class PRTitle extends TextView {
	
	public PRTitle(Context context) {
		super(context);
	}
	
	public PRTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PRTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * This runs only after XML inflation, so a title created in code keeps the default font and
	 * size.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Typeface font = FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf");
		setTypeface(font);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, L.imageDisplayToSourceRatio() * 30.f * L.normalImageScale());
	}
}
