/*
 * Grid of timer-duration choices, one TMDurationItem per minute value in DURATIONS, each tagged
 * with its value. Layout ignores the grid's own bounds and places the eight children at fixed
 * positions derived from TMDurationItem's static size and margins.
 */
package com.valmero.prometronome.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TMDurationGrid extends RelativeLayout {
	
	public static final int[] DURATIONS = new int[] { 5, 10, 15, 20, 30, 40, 45, 60 };
	
	public TMDurationGrid(Context context) {
		super(context);
	}
	
	public TMDurationGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TMDurationGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		for (int duration : DURATIONS) {
			View tmItem = new TMDurationItem(getContext());
			// The int is boxed to an Integer tag. Readers of the tag get the duration value back.
			tmItem.setTag(duration);
			addView(tmItem);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 4 columns x 2 rows of items
		for (int y = 0; y < 2; ++y) {
			for (int x = 0; x < 4; ++x) {
				// Each cell starts one margin plus one item width after the previous one. For
				// example, x = 2 gives left = MARGIN_H + 2 * (MARGIN_H + WIDTH).
				int left = TMDurationItem.MARGIN_H + x * (TMDurationItem.MARGIN_H + TMDurationItem.WIDTH);
				int top  = TMDurationItem.MARGIN_V + y * (TMDurationItem.MARGIN_V + TMDurationItem.HEIGHT);
				int right = left + TMDurationItem.WIDTH;
				int bottom = top + TMDurationItem.HEIGHT;
				// Children are read in row-major order: 5, 10, 15 and 20 fill the top row and 30,
				// 40, 45 and 60 the bottom row. This depends on DURATIONS having exactly eight
				// entries, added in order.
				View item = getChildAt(y * 4 + x);
				item.layout(left, top, right, bottom);
			}
		}
	}
}
