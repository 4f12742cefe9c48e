/*
 * Drives the on/off switch for polyrhythm and keeps it in step with the boolean preference
 * key_polyrhythm. Turning the switch on or off commits that preference. Sliding it also animates
 * the popup panel closed and then open again. When the closing half ends, an
 * evt_mid_of_panel_reopen broadcast makes the switch re-read the preference and ensure its status
 * matches. The evt_after_create broadcast sets the state instantly from the stored value. The
 * right margin depends on pro status and is recomputed when pro becomes available.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.popuppanel.PPBackground;
import com.valmero.prometronome.popuppanel.PopupPanelLayout;
import com.valmero.prometronome.ui.AbstractSwitch;
import com.valmero.prometronome.ui.L;

/**
 * On/Off switch of polyrhythm.
 */
public class Switch extends AbstractSwitch implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String EVT_MID_OF_PANEL_REOPEN = "evt_mid_of_panel_reopen";
	public static final int ANIM_DURATION = 200;

	/**
	 * Negative margins equal to half of the 40% removed by the 0.6 scale in onFinishInflate.
	 * Scaling about the default centre pivot leaves the layout box at full size, so these margins
	 * pull it in to the drawn size; a CONTAINER_HEIGHT of 100 gives -20.
	 */
	public static final int MARGIN_V = (int) (-CONTAINER_HEIGHT * 0.4 / 2);
	public static final int MARGIN_LEFT = (int) (-CONTAINER_WIDTH * 0.4 / 2);
	/**
	 * Right margin used when the user has pro: MARGIN_LEFT plus the same half-width offset that
	 * ProFlag uses as its right margin.
	 */
	public static final int MARGIN_RIGHT = (int) (MARGIN_LEFT + (L.screenWidthPx() - Background.WIDTH) / 2.0f);
	public static final int MARGIN_RIGHT_WITH_PRO_FLAG = MARGIN_LEFT + (int) (5 * L.popupPanelImageScale() * 0.85F);

	private boolean mHasPosition;

	BroadcastReceiver createReceiver;
	BroadcastReceiver reopenReceiver;

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(createReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The preference defaults to false, so a missing value leaves the switch off.
				if (UserPreferences.getBoolean("key_polyrhythm", false)) {
					Switch.this.instantOn();
				} else {
					Switch.this.instantOff();
				}
			}
		}, new IntentFilter("evt_after_create"));
		localBroadcastManager.registerReceiver(reopenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Fired when the panel's closing animation ends; it brings the status in line with
				// the stored preference.
				if (UserPreferences.getBoolean("key_polyrhythm", false)) {
					Switch.this.ensureStatusOn();
				} else {
					Switch.this.ensureStatusOff();
				}
			}
		}, new IntentFilter(EVT_MID_OF_PANEL_REOPEN));
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onFinishInflate() {
		setScaleX(0.6f);
		setScaleY(0.6f);
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setupPosition();
	}

	protected void setupPosition() {
		// Margins are applied once after the first layout; onSharedPreferenceChanged clears the
		// flag so they are reapplied when pro turns on.
		if (mHasPosition) return;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		int margin_right;
		margin_right = PayHelper.getInstance().hasPro() ? MARGIN_RIGHT : MARGIN_RIGHT_WITH_PRO_FLAG;
		lp.setMargins(MARGIN_LEFT, MARGIN_V, margin_right, MARGIN_V);
		mHasPosition = true;
	}

	@Override
	protected boolean onSlidedOn() {
		// Both slide directions play the same panel animation.
		closePopupPanelAndCommitToggle();
		return true;
	}

	@Override
	protected void onSlidedOff() {
		closePopupPanelAndCommitToggle();
	}

	@Override
	protected void onTurnedOff() {
		super.onTurnedOff();
		// Committing fires onSharedPreferenceChanged with key_polyrhythm, which calls
		// ensureStatusOff or ensureStatusOn on this registered switch.
		UserPreferences.commitBoolean("key_polyrhythm", false);
	}

	@Override
	protected void onTurnedOn() {
		super.onTurnedOn();
		UserPreferences.commitBoolean("key_polyrhythm", true);
	}

	/**
	 * Close polyrhythm popup panel and commit on/off state.
	 */
	private void closePopupPanelAndCommitToggle() {
		final PopupPanelLayout popupPanelLayout = (PopupPanelLayout) ((Activity) getContext()).findViewById(R.id.popupPanelLayout);
		final PPBackground background = (PPBackground) ((Activity) getContext()).findViewById(R.id.popupPanel);
		// If either view is missing from the activity, nothing animates and the reopen broadcast
		// is never sent.
		if (popupPanelLayout == null || background == null) {
			return;
		}

		// Panel and background move from the deepened position to the normal one over
		// ANIM_DURATION ms; only the panel animator has the listener, so the reopen step waits on
		// the panel alone.
		ObjectAnimator outAnimator = ObjectAnimator.ofFloat(popupPanelLayout, "y", PopupPanelLayout.DEEPENED_TOP, PopupPanelLayout.NORMAL_TOP).setDuration(ANIM_DURATION);
		outAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		outAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// When panel disappeared: reopen popup panel and make background toggle effective.
				reopenPopupPanel();
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(EVT_MID_OF_PANEL_REOPEN));
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		ObjectAnimator backgroundOutAnimator = ObjectAnimator.ofFloat(background, "y", L.deepenedPopupPanelY(), L.normalPopupPanelY()).setDuration(ANIM_DURATION);
		backgroundOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		outAnimator.start();
		backgroundOutAnimator.start();
	}

	/**
	 * Re-open polyrhythm popup panel.
	 */
	private void reopenPopupPanel() {
		final PopupPanelLayout popupPanelLayout = (PopupPanelLayout) ((Activity) getContext()).findViewById(R.id.popupPanelLayout);
		final PPBackground background = (PPBackground) ((Activity) getContext()).findViewById(R.id.popupPanel);
		if (popupPanelLayout == null || background == null) {
			return;
		}

		// Reverses the closing motion, moving both views from normal back to deepened over the
		// same ANIM_DURATION.
		ObjectAnimator inAnimator = ObjectAnimator.ofFloat(popupPanelLayout, "y", PopupPanelLayout.NORMAL_TOP, PopupPanelLayout.DEEPENED_TOP).setDuration(ANIM_DURATION);
		inAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator backgroundInAnimator = ObjectAnimator.ofFloat(background, "y", L.normalPopupPanelY(), L.deepenedPopupPanelY()).setDuration(ANIM_DURATION);
		backgroundInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		inAnimator.start();
		backgroundInAnimator.start();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("key_polyrhythm")) {
			if (UserPreferences.getBoolean("key_polyrhythm", false)) {
				ensureStatusOn();
			} else {
				ensureStatusOff();
			}
		} else if (key.equals("com.valmero.prometronome.af.had_pro") || key.equals("key_pref_temp_pro")) {
			if (PayHelper.getInstance().hasPro()) {
				if (mHasPosition) {
					mHasPosition = false;
					setupPosition();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the preference listener and both receivers registered in the constructor.
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reopenReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(createReceiver);
	}

}
