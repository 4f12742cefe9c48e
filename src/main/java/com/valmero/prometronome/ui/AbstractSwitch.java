/*
 * A draggable on/off switch made of a track image and a knob image inflated from switch_inner;
 * subclasses react through the protected hooks. Touch moves drag the knob along the track. On
 * release, a drag snaps it to the nearer side, and a tap flips it and fires performClick. Turning
 * on can be vetoed by onSlidedOn. instantOn, instantOff and the ensureStatus methods set the
 * position and image with near-zero 1 ms animations. mIsTurnedOn is the logical state that
 * snapping and flipping compare against.
 */
package com.valmero.prometronome.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmero.android.prometronome.R;

public abstract class AbstractSwitch extends RelativeLayout {
	
	/**
	 * Sizes are source-image pixels scaled to the display. With both factors at 1, the container
	 * is 140 + 2*6 = 152 wide and 78 tall. The knob then travels from 0 to 152 - 78 = 74, and the
	 * midpoint used to pick a side is 37.
	 */
	private static final float BG_WIDTH = 140 * L.imageDisplayToSourceRatio() * L.normalImageScale();
	private static final float BG_HEIGHT = 66 * L.imageDisplayToSourceRatio() * L.normalImageScale();
	private static final float BG_X_OFFSET = 6 * L.imageDisplayToSourceRatio() * L.normalImageScale(); // left margin
	private static final float BG_Y_OFFSET = 1 * L.imageDisplayToSourceRatio() * L.normalImageScale();
	private static final float BTN_WIDTH = 78 * L.imageDisplayToSourceRatio() * L.normalImageScale();
	private static final float BTN_HEIGHT =  78 * L.imageDisplayToSourceRatio() * L.normalImageScale();
	private static final int BG_L = (int) BG_X_OFFSET;
	/**
	 * The track is centred vertically on the knob: (78 - 66)/2 = 6, plus the 1 px offset, gives a
	 * top of 7 at scale 1.
	 */
	private static final int BG_T = (int) (BG_Y_OFFSET + ((BTN_HEIGHT - BG_HEIGHT) / 2f));
	private static final int BG_R = (int) (BG_X_OFFSET + BG_WIDTH);
	private static final int BG_B = (int) (BG_T + BG_HEIGHT);
	
	private static final int BTN_L = 0;
	private static final int BTN_T = 0;
	private static final int BTN_R = (int) BTN_WIDTH;
	private static final int BTN_B = (int) BTN_HEIGHT;
	
	protected static final int CONTAINER_WIDTH = (int) (BG_WIDTH + BG_X_OFFSET * 2);
	
	protected static final int CONTAINER_HEIGHT = (int) (BTN_HEIGHT);
	
	private static final float BTN_R_MAX = CONTAINER_WIDTH - BTN_WIDTH; // btn_r right most value
	
	private static final int SWITCH_TOGGLE_ANIM_DURATION = 100; // in milisec
	
	private boolean mIsTurnedOn;

	private float mTouchStartX;

	private float mLastTouchX;

	private ImageView mBtnV;

	private ImageView mBgV;
	
	public AbstractSwitch(Context context) {
		super(context);
	}

	public AbstractSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbstractSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater li = (LayoutInflater) context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.switch_inner, this, true);
		// Child order in switch_inner matters: index 0 must be the track and index 1 the knob.
		mBgV = (ImageView) getChildAt(0);	
		mBtnV = (ImageView) getChildAt(1);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(CONTAINER_WIDTH, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(CONTAINER_HEIGHT, MeasureSpec.EXACTLY));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The default layout runs only while the track has no size yet; after that both children
		// get fixed rectangles. Knob moves go through its x property, which the View applies as a
		// translation on top of left 0. Re-laying out the knob therefore keeps its drag position.
		if (mBgV.getWidth() == 0) {
			super.onLayout(changed, l, t, r, b);
		}
		mBgV.layout(BG_L, BG_T, BG_R, BG_B);
		mBtnV.layout(BTN_L, BTN_T, BTN_R, BTN_B);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			mTouchStartX = e.getX();
			mLastTouchX = mTouchStartX;
			// Claiming the gesture stops a scrolling parent from taking over the horizontal drag.
			attemptClaimDrag();
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// Movement of more than 5 px from touch-down counts as a drag and snaps to the nearer
			// side; anything smaller is a tap. At scale 1, a release at x 50 is past the midpoint
			// of 37. If the switch is off, it slides on; if it is already on, the knob just glides
			// to 74.
			if (Math.abs(e.getX() - mTouchStartX)>5) {
				if (mBtnV.getX() > (CONTAINER_WIDTH - BTN_WIDTH) / 2) {
					if (!mIsTurnedOn) {
						slideOn();
					} else {
						ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), BTN_R_MAX)
							.setDuration(SWITCH_TOGGLE_ANIM_DURATION)
							.start();
					}
				} else {
					if (mIsTurnedOn) {
						slideOff();
					} else {
						ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), 0)
							.setDuration(SWITCH_TOGGLE_ANIM_DURATION)
							.start();
					}
				}
			} else {
				toSide();
				performClick();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx = e.getX() - mLastTouchX;
			mLastTouchX = e.getX();
			float targetX = mBtnV.getX() + dx;
			// The clamp keeps the knob inside the track, between 0 and BTN_R_MAX.
			targetX = Math.min(Math.max(targetX, 0), BTN_R_MAX);
			mBtnV.setX(targetX);
			break;
		}
		}
		// Always consuming the event keeps the later MOVE and UP events coming to this view.
		return true;
	}
	
	private void attemptClaimDrag() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	protected void toSide() {
		// For a tap, a knob left of the midpoint is turned on; otherwise it is turned off.
		if (mBtnV.getX() < (CONTAINER_WIDTH - BTN_WIDTH) / 2) {
			slideOn();
		} else {
			slideOff();
		}
	}
	
	protected void slideOn() {
		// A veto snaps the knob back to 0 at once. On success, onTurnedOn runs immediately while
		// the slide is still playing.
		if (onSlidedOn()) {
			ObjectAnimator animator =ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), BTN_R_MAX)
				.setDuration(SWITCH_TOGGLE_ANIM_DURATION);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					// avoid flash, switch image at animation end
					mBtnV.setImageResource(R.drawable.settings_switch_btn_on);
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
			animator.start();
			onTurnedOn();
		} else {
			ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), 0)
				.setDuration(1)
				.start();
		}
		
	}
	
	protected void slideOff() {
		ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), 0)
			.setDuration(SWITCH_TOGGLE_ANIM_DURATION)
			.start();
		// The off image is set as the slide starts, unlike the on image, and onSlidedOff runs
		// before the state becomes off.
		mBtnV.setImageResource(R.drawable.settings_switch_btn_off);
		onSlidedOff();
		onTurnedOff();
	}
	
	protected void instantOn() {
		ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), BTN_R_MAX)
			.setDuration(1)
			.start();
		mBtnV.setImageResource(R.drawable.settings_switch_btn_on);
		onTurnedOn();
	}
	
	protected void instantOff() {
		ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), 0)
			.setDuration(1)
			.start();
		mBtnV.setImageResource(R.drawable.settings_switch_btn_off);
		onTurnedOff();
	}
	
	/**
	 * Called on switch slided off.
	 */
	protected void onSlidedOff() {

	}
	
	/**
	 * Called on switch slided on. Return false to forbid sliding on.
	 * @return true if slided on, false if slide on forbidden
	 */
	protected boolean onSlidedOn() {
		return true;
	}
	
	/**
	 * Update inner state at switch turned off.
	 */
	protected void onTurnedOff() {
		mIsTurnedOn = false;
	}
	
	protected void onTurnedOn() {
		mIsTurnedOn = true;
	}
	
	/**
	 * Unlike instantOn, these set mIsTurnedOn directly, so overrides of onTurnedOn and onTurnedOff
	 * are not called. Nothing happens if the state already matches.
	 */
	protected void ensureStatusOn() {
		if (!mIsTurnedOn) {
			ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), BTN_R_MAX)
				.setDuration(1)
				.start();
			mBtnV.setImageResource(R.drawable.settings_switch_btn_on);
			mIsTurnedOn = true;
		}
	}
	
	protected void ensureStatusOff() {
		if (mIsTurnedOn) {
			ObjectAnimator.ofFloat(mBtnV, "x", mBtnV.getX(), 0)
				.setDuration(1)
				.start();
			mBtnV.setImageResource(R.drawable.settings_switch_btn_off);
			mIsTurnedOn = false;
		}
	}
}
