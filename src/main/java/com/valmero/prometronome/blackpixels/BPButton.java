/*
 * A Button whose size, text size, padding and margins come from BlackPixels attributes, scaled to
 * the screen by BPAutoFitable. Text size is applied at construction, padding after inflation,
 * fitted measure specs on each measure, and margins once at the first layout.
 */
package com.valmero.prometronome.blackpixels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BPButton extends Button {
	
	protected BPAutoFitable mFitable;
	/**
	 * flag indicating the layout has been set.
	 */
	private boolean mHasPosition;
	public BPButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFitable = new BPAutoFitable(this, attrs);
		// This runs after super, so a positive scaled size replaces the XML text size; a size of
		// zero leaves it as it is.
		mFitable.configureTextSize(this);
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFitable.configurePadding(this);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
	 * set up the layout.
	 */
	private void setupPosition() {
		//only layout once.
		if (mHasPosition) {
			return;
		}
		mFitable.configureMargins(this);
		mHasPosition = true;
	}

}
