/*
 * A ListView that fits its size, padding, margins and divider height to the screen through
 * BPAutoFitable, all taken from BlackPixels attributes.
 */
package com.valmero.prometronome.blackpixels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BPListView extends ListView {
    private BPAutoFitable mFitable;
    private boolean mHasPosition;

	public BPListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mFitable = new BPAutoFitable(this, attrs);
	}
	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFitable.configurePadding(this);
        // Only a positive scaled divider height is set; otherwise the XML or default divider
        // height stays.
        mFitable.configureDividerHeight(this);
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
     * This runs at the first layout, when the list has layout params from its parent; the flag
     * keeps later layouts from setting the margins again.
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
