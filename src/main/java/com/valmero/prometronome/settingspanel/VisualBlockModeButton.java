/*
 * Draws a mode button as three stacked children (a backboard, an unlit icon and a highlight icon)
 * inside a square centred horizontally. A click commits the button's Integer tag as the mode
 * preference, and VisualBlockConfigLayout hears the change and lights the buttons. turnOn and
 * turnOff fade the highlight's alpha.
 */
package com.valmero.prometronome.settingspanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.ScreenLayout;

public class VisualBlockModeButton extends RelativeLayout implements View.OnClickListener {
	/**
	 * Computed once when the class loads. With both factors at 1: LENGTH=78, IC_L=12 and IC_R=66,
	 * giving a 54px icon inset 12px on each side.
	 */
	private static final int LENGTH = (int) (78 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());
	private static final int IC_L = (int) (12 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());
	private static final int IC_T = IC_L;
	private static final int IC_R = LENGTH - IC_T;
	private static final int IC_B = IC_R;
	
	private View mHl;

	public VisualBlockModeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only this constructor, and the two-argument one that calls it, registers the click
		// listener.
		setOnClickListener(this);
	}

	public VisualBlockModeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VisualBlockModeButton(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Child 2 is the highlight that turnOn and turnOff fade.
		mHl = getChildAt(2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to LENGTH; the width comes from the parent.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(LENGTH, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getWidth();
		// Centres the square; a width of 100 with LENGTH 78 gives marginX = 11.
		int marginX = (w - LENGTH) / 2;
		View backboard = getChildAt(0);
		backboard.layout(marginX, 0, marginX + LENGTH, LENGTH);
		// inactive icon, the highlight is stacked on top of it
		View inactive = getChildAt(1);
		inactive.layout(marginX + IC_L, IC_T, marginX + IC_R, IC_B);
		// active icon
		View active = getChildAt(2);
		active.layout(marginX + IC_L, IC_T, marginX + IC_R, IC_B);
	}

	public void turnOn() {
		// Animates only from fully off, so a fade already in progress is not restarted.
		if (mHl.getAlpha() == 0) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(mHl, "alpha",
					new float[] { 0, 1 }).setDuration(100);
			animator.start();
		}
	}

	public void turnOff() {
		if (mHl.getAlpha() == 1) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(mHl, "alpha",
					new float[] { 1, 0 }).setDuration(100);
			animator.start();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag must be an Integer, as set by VisualBlockConfigLayout.
		int mode = ((Integer) getTag()).intValue();
		// The button does not light itself; the preference listener in VisualBlockConfigLayout
		// calls turnOn and turnOff for every button.
		UserPreferences.commitInt("key_visual_block_mode", mode);
	}
}
