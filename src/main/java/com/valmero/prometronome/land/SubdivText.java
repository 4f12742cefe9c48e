/*
 * Landscape variant of the shared SubdivText that sizes its text and measure specs through
 * BPAutoFitable built from the view's attributes. A tap opens RhythmConfigFragment, which is not
 * added again if the panel is already shown.
 */
package com.valmero.prometronome.land;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.blackpixels.BPAutoFitable;

public class SubdivText extends com.valmero.prometronome.ui.SubdivText implements View.OnClickListener {

	private BPAutoFitable mFitable;
	
	public SubdivText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFitable = new BPAutoFitable(this, attrs);
		mFitable.configureTextSize(this);
		
		setOnClickListener(this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both measure specs pass through the fitter before normal measuring, so the fitter
		// decides the size the view asks for.
		super.onMeasure(mFitable.getWidthMeasureSpec(widthMeasureSpec),
				mFitable.getHeightMeasureSpec(heightMeasureSpec));
	}

	@Override
	public void onClick(View v) {
		RhythmConfigFragment.show((Activity) getContext());
	}
}
