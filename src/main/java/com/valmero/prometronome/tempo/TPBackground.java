/*
 * The fixed-size image behind the tempo popup, sized and placed from the popup image scale. It
 * registers itself as a popup listener when inflated, parks below the app through a top margin on
 * first layout, and moves its y between HIDDEN_TOP and SHOWN_TOP in step with TPAnimation's popup
 * and rebound fractions. On drawing it adds the shared popup bitmap, scaled by the normal image
 * scale times the display-to-source ratio.
 */
package com.valmero.prometronome.tempo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmero.prometronome.ui.L;

public class TPBackground extends ImageView implements TPAnimation.onTempoPanelPopupListener {
	//calc the size and position according to the popup panel image
	private static final int WIDTH = (int) (L.popupPanelImageScale() * 740);
	private static final int HEIGHT = (int) (L.popupPanelImageScale() * 1144);
	
	public static final int HIDDEN_TOP = (int) L.appHeightPx() + 100;//below the bottom of the app
	public static final int SHOWN_TOP = (int) (L.popupPanelImageScale() * 360);
	/**
	 * Negative because the shown top is above the hidden one, so adding Y_DIFF * t moves the view
	 * up as t grows.
	 */
	private static final int Y_DIFF = SHOWN_TOP - HIDDEN_TOP;
	
	private boolean mHasPosition;
	
	public TPBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TPBackground(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TPBackground(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		TPAnimation.registerTempoPanelPopupListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// fixed size regardless of the given measure specs
		setMeasuredDimension(WIDTH, HEIGHT);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setupPosition();
	}
	
	protected void setupPosition() {	//set the TPPanel's y to be hidden
		// mHasPosition keeps the hidden margin from being set again on later layout passes.
		if (mHasPosition) {
			return;
		} else {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)getLayoutParams();
			mlp.setMargins(0, HIDDEN_TOP, 0, 0);
			mHasPosition = true;
		}
	}	
	
	@Override
	public void onTempoPanelPopup(float t) {
		// t = 0 puts the top at HIDDEN_TOP and t = 1 at SHOWN_TOP; t = 0.5 lands halfway between.
		setY(HIDDEN_TOP + Y_DIFF * t);
	}

	@Override
	public void onTempoPanelRebound(float t) {
		// Runs the same path backwards: t = 0 leaves the panel shown and t = 1 returns it to
		// HIDDEN_TOP.
		setY(HIDDEN_TOP + Y_DIFF * (1.0f - t));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = getImageMatrix();
		float scale = L.normalImageScale() * L.imageDisplayToSourceRatio(); 
		matrix.postScale(scale, scale);
		canvas.drawBitmap(L.getPopupPanelBitmap(), matrix, null);
	}
	
}
