/*
 * A fixed-size holder for the tempo keypad, sized from the popup image scale. Its layout stretches
 * its first two children over its whole area, stacking them, and on the first pass sets its own
 * top margin to MARGIN_T.
 */
package com.valmero.prometronome.tempo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.L;

public class TPKeyboardGridContainer extends RelativeLayout {
	//calc dimension and size
	public static final int WIDTH = (int) (L.popupPanelImageScale() * 558);
	public static final int HEIGHT = (int) (L.popupPanelImageScale() * 640);
	public static final int MARGIN_T = (int) (L.popupPanelImageScale() * 20);
	
	private boolean mHasPosition;
	
	public TPKeyboardGridContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TPKeyboardGridContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TPKeyboardGridContainer(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// force an exact size regardless of the given measure specs
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY)
		);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Expects at least two children; both get the full container bounds whatever their own
		// measured size.
		getChildAt(0).layout(0, 0, getWidth(), getHeight());
		getChildAt(1).layout(0, 0, getWidth(), getHeight());
		// The margin is set only once; later layout passes only lay out the children.
		if (mHasPosition) {
			return;
		} else {
			MarginLayoutParams mlp = (MarginLayoutParams)getLayoutParams();
			mlp.setMargins(0, MARGIN_T, 0, 0);
			mHasPosition = true;
		}
	}
}
