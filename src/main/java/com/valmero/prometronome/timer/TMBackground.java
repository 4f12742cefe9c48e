/*
 * Image view for the timer popup's background, which slides vertically as TMAnimation frames
 * arrive. It registers itself as a participant once inflated and measures to a fixed size taken
 * from the popup image scale. Its first layout parks it at HIDDEN_TOP through its top margin. Each
 * open or close frame then moves it along a straight line between HIDDEN_TOP and SHOWN_TOP. onDraw
 * paints the popup panel bitmap, scaled, over the normal image.
 */
package com.valmero.prometronome.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmero.prometronome.ui.L;

public class TMBackground extends ImageView implements TMAnimation.Paticipative {
	
	private static final int WIDTH  = (int)(L.popupPanelImageScale() * 740f);
	private static final int HEIGHT = (int)(L.popupPanelImageScale() * 1144f);
	
	public static final int HIDDEN_TOP = (int) L.appHeightPx() + 100;
	public static final int SHOWN_TOP = (int) (L.popupPanelImageScale() * 450f);
	/**
	 * The offset that onOpen and onClose multiply by progress. HIDDEN_TOP plus Y_DIFF equals
	 * SHOWN_TOP.
	 */
	private static final int Y_DIFF = SHOWN_TOP - HIDDEN_TOP;
	
	private boolean mHasPosition;
	
	public TMBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	
		TMAnimation.register(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs, so the parent's constraints never change this view's size.
		setMeasuredDimension(WIDTH, HEIGHT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		setupPosition();
	}
	
	protected void setupPosition() {
		// The guard lets the margin be set only on the first layout. Later layouts would otherwise
		// overwrite the position that the animation has reached.
		if (mHasPosition) {
			return;
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		params.setMargins(0, HIDDEN_TOP, 0, 0);
		mHasPosition = true;
	}
	
	@Override
	public void onOpen(float progress) {
		// Progress 0 places the view at HIDDEN_TOP, 0.5 halfway, and 1 at SHOWN_TOP.
		setY(HIDDEN_TOP + Y_DIFF * progress);
	}
	
	@Override
	public void onClose(float progress) {
		// Mirrors onOpen: progress 0 starts at SHOWN_TOP and progress 1 ends at HIDDEN_TOP.
		setY(HIDDEN_TOP + Y_DIFF * (1f - progress));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final Matrix m = getImageMatrix();
		m.postScale(
				L.normalImageScale() * L.imageDisplayToSourceRatio(), 
				L.normalImageScale() * L.imageDisplayToSourceRatio());
		canvas.drawBitmap(L.getPopupPanelBitmap(), m, null);
	}
}
