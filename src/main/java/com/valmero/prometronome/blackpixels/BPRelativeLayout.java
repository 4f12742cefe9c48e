package com.valmero.prometronome.blackpixels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BPRelativeLayout extends RelativeLayout {
	protected BPAutoFitable mFitable;
	/**
	 * flag indicate we has been set the position. 
	 */
	private boolean mHasPosition;
	public BPRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFitable = new BPAutoFitable(this, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Overwrites the standard padding, using 0 for sides not given.
		mFitable.configurePadding(this);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is swapped before super so children are measured inside the scaled size.
		widthMeasureSpec = mFitable.getWidthMeasureSpec(widthMeasureSpec);
		heightMeasureSpec = mFitable.getHeightMeasureSpec(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		setupPosition();
	}
	/**
	 * setup the position.
	 */
	private void setupPosition() {
		if (mHasPosition) {
			return;
		}
		// Done at first layout, when layout params exist; the flag limits this to once. A request
		// made inside the layout pass is dropped, so the margins take effect at a posted one.
		mFitable.configureMargins(this);
		post(this::requestLayout);
		mHasPosition = true;
	}

}
