/*
 * Shows a bar that fills from left to right over one bar's duration each time an
 * "EVT_SONG_CHG_ANIM" local broadcast arrives while Rhythm is using a preset; an "evt_stop"
 * broadcast resets it. Both receivers are registered in onAttachedToWindow and removed in
 * onDetachedFromWindow. They share the single animator field, so a new run cancels the previous
 * one. The "key_auto_switch" preference shows or hides the bar.
 */
package com.valmero.prometronome.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;

public class AutoSwitchProgressView extends View implements SharedPreferences.OnSharedPreferenceChangeListener {

	public AutoSwitchProgressView(Context context) {
		super(context);
	}

	public AutoSwitchProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoSwitchProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With the pivot at the left edge, the scaleX animation grows the bar rightward instead of
		// out from its center.
		setPivotX(0);
	}

	/**
	 * Restarts the fill: scaleX goes linearly from 0 to 1 over the bar duration given in seconds,
	 * so the default of 0.5 lasts 500 ms.
	 */
	private BroadcastReceiver songSwitchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Outside preset mode the broadcast is ignored.
			if (!Rhythm.getInstance().isUsingPreset)
				return;

			if (animator != null) {
				animator.cancel();
				animator = null;
			}

			setVisibility(View.VISIBLE);
			double barDuration = intent.getDoubleExtra("EXTRA_BAR_DURATION", 0.5);
			setScaleX(0f);
			animator = ObjectAnimator.ofFloat(AutoSwitchProgressView.this, "ScaleX", 1.0f);
			animator.setDuration((long) (barDuration * 1000));
			animator.setInterpolator(new LinearInterpolator());
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				// After the fill finishes or is cancelled, the bar is hidden only if preset mode
				// has been left in the meantime; in preset mode it stays visible, full or partly
				// filled.
				@Override
				public void onAnimationEnd(Animator animation) {
					if (Rhythm.getInstance().isUsingPreset) {
						return;
					}
					setVisibility(GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					if (Rhythm.getInstance().isUsingPreset) {
						return;
					}
					setVisibility(GONE);
				}
			});
			animator.start();

		}

	};

	/**
	 * The running fill animation, or null; it is replaced on each song-change broadcast.
	 */
	ObjectAnimator animator;

	/**
	 * Created in onAttachedToWindow; on "evt_stop" it cancels the fill and collapses the bar to
	 * zero width without hiding it.
	 */
	BroadcastReceiver stopReceiver;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(songSwitchReceiver,
				new IntentFilter("EVT_SONG_CHG_ANIM"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				stopReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						if (animator != null) {
							animator.cancel();
						}
						setScaleX(0f);
					}

				}, new IntentFilter("evt_stop"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(songSwitchReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Turning the option on shows an empty bar; turning it off hides the bar and removes it
		// from layout.
		if (key.equals("key_auto_switch")) {
			if (UserPreferences.getBoolean("key_auto_switch", false)) {
				setVisibility(View.VISIBLE);
				setScaleX(0f);
			} else {
				setVisibility(View.GONE);
			}
		}
	}

}
