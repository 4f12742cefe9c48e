/*
 * An ImageView that, on each setImageResource, sets its height to that of the image scaled to the
 * full screen width. It also sets a top margin that centers the image on a fixed point of a
 * 640-pixel-wide reference layout.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class IapImageView extends ImageView {
	
	/**
	 * Screen width divided by 640, so 2.0 on a screen 1280 px wide.
	 */
	private float IMG_RATIO;
	
	void init() {
		IMG_RATIO = ScreenLayout.screenWidthPx() / 640f;
	}
	
	public IapImageView(Context context) {
		super(context);
		init();
	}
	
	public IapImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public IapImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		
		// Get the size of the bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the bounds are decoded, so the pixels are not loaded.
		BitmapFactory.decodeResource(getResources(), resId, options);
		int imgHeight = options.outHeight;
		int imgWidth = options.outWidth;
		
		// Calculate the height dynamically
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.height = (int) ((ScreenLayout.screenWidthPx() / imgWidth) * imgHeight);
		
		// Example: a ratio of 2 and a 640×200 image give a height of 400 and a top margin of
		// 680-200=480. That puts the middle of the image 680 px down, which is the reference point
		// of 340 scaled.
		float rawMargin = 340 * IMG_RATIO;
		int margin = (int) (rawMargin - lp.height / 2f);
		lp.setMargins(0, margin, 0, 0);
	}

}
