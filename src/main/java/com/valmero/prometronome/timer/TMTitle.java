/*
 * A text view that, once inflated, uses the DINPro font at a pixel size of 30 scaled by the
 * display-to-source ratio and the normal image scale.
 */
package com.valmero.prometronome.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class TMTitle extends TextView {
	
	public TMTitle(Context context) {
		super(context);
	}

	public TMTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TMTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setTypeface(FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf"));
		// Pixel units keep the size independent of the system font scale setting.
		setTextSize(TypedValue.COMPLEX_UNIT_PX,  30 * L.imageDisplayToSourceRatio() * L.normalImageScale());
	}
}
