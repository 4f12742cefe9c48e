/*
 * Flashes a full overlay on the first beat of each bar while the "key_flash_screen" preference is
 * on. That preference decides whether the "EVT_BEAT" local receiver is registered. reconfigure
 * runs on attach and on each change of that key, and detach removes both the preference listener
 * and the receiver.
 */
package com.valmero.prometronome.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.baselib.UserPreferences;

public class FlashScreenMask extends View implements SharedPreferences.OnSharedPreferenceChangeListener {

	public FlashScreenMask(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		reconfigure();
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				receiver);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if ("key_flash_screen".equals(key)) {
			reconfigure();
		}
	}
	
	private void reconfigure() {
		if (UserPreferences.getBoolean("key_flash_screen", false)) {
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(
					receiver, new IntentFilter("EVT_BEAT"));
		} else {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
					receiver);
		}
	}

	/**
	 * Missing extras default to beat 0 and not muted, which still produces a flash.
	 */
	private BroadcastReceiver receiver =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			FlashScreenMask.this.onBeat(intent.getIntExtra("index", 0),
					intent.getBooleanExtra("is_muted", false));
		}
	};

	/**
	 * Muted beats and any beat other than index 0 produce no flash.
	 */
	private void onBeat(int index, boolean isMuted) {
		if (isMuted)
			return;

		if (index == 0) {

			// The mask becomes fully opaque at once through the message queue, then 50 ms later
			// fades to transparent over 50 ms, so each flash lasts about 100 ms.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					setAlpha(1.0f);
				}
			}, 0);

			postDelayed(new Runnable() {

				@Override
				public void run() {
					ObjectAnimator.ofFloat(FlashScreenMask.this, "alpha", 1.0f, 0.0f)
							.setDuration(50).start();
				}
			}, 50);

		}
	}
}
