/*
 * A digital-font label that fades out when tapping stops. The "evt_keep_tapping" broadcast makes
 * it fully opaque and schedules a 200 ms linear fade after 2 seconds, restarting that timer on
 * every tap. The "evt_break_tapping" broadcast fades it at once if it is visible and fully opaque.
 * Both receivers share one fade animator built in the constructor.
 */
package com.valmero.prometronome.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPTextView;

public class KeepTapping extends BPTextView {

	public KeepTapping(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontUtil.getInstance().getFont(
				"fonts/ds_digital.ttf"));

		final ObjectAnimator hideKeepTappingAnim = ObjectAnimator.ofFloat(
				KeepTapping.this, "alpha", 1.0f, 0.0f).setDuration(200);
		hideKeepTappingAnim.setInterpolator(new LinearInterpolator());

		// Receivers are registered at construction and on attach, and removed on detach.
		LocalBroadcastManager mgr = LocalBroadcastManager
				.getInstance(getContext());
		mgr.registerReceiver(
				keepReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// Cancelling first means a burst of taps keeps pushing the fade back, so
						// the label fades 2 seconds after the last tap.
						hideKeepTappingAnim.cancel();
						KeepTapping.this.setAlpha(1.0f);

						hideKeepTappingAnim.setStartDelay(2000);
						hideKeepTappingAnim.start();
					}

				}, new IntentFilter(
						"evt_keep_tapping"));

		mgr.registerReceiver(
				breakReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// Skipped when the label is hidden or already partly faded, so a fade in
						// progress is not restarted from full opacity.
						if (KeepTapping.this.getVisibility() == View.VISIBLE
								&& 1.0f == KeepTapping.this.getAlpha()) {
							hideKeepTappingAnim.setStartDelay(0);
							hideKeepTappingAnim.start();
						}
					}
				}, new IntentFilter(
						"evt_break_tapping"));
	}

	BroadcastReceiver keepReceiver, breakReceiver;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LocalBroadcastManager mgr = LocalBroadcastManager
				.getInstance(getContext());
		// Unregistering first keeps each receiver registered only once, even though the
		// constructor already registered them.
		mgr.unregisterReceiver(keepReceiver);
		mgr.unregisterReceiver(breakReceiver);
		mgr.registerReceiver(keepReceiver, new IntentFilter(
				"evt_keep_tapping"));
		mgr.registerReceiver(breakReceiver, new IntentFilter(
				"evt_break_tapping"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				keepReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				breakReceiver);
	}
}
