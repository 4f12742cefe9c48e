/*
 * Shows the hidden button when a local "Timer.evt_finish" broadcast arrives, bounces it for three
 * seconds, and hides it after ten seconds or as soon as "Timer.evt_start" arrives. Both receivers
 * are registered only while the view is attached to a window. The start receiver and the delayed
 * hide share one Runnable, so removeCallbacks can cancel a pending hide by identity before a new
 * one is scheduled.
 */
package com.valmero.prometronome.land;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.CycleInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPButton;
import com.valmero.prometronome.timer.TMFinishFragment;

public class LTMDoneFlag extends BPButton {

	public LTMDoneFlag(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf"));
		// Runs once, just before the first frame. It removes itself so it does not fire on every
		// later draw, makes the view fully opaque and hides it until a finish event arrives.
		// Returning true lets that frame proceed.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				setAlpha(1.0f);
				setVisibility(View.GONE);
				return true;
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
		lbm.registerReceiver(mStartReceiver, new IntentFilter("Timer.evt_start"));
		lbm.registerReceiver(mFinishReceiver, new IntentFilter("Timer.evt_finish"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
		lbm.unregisterReceiver(mStartReceiver);
		lbm.unregisterReceiver(mFinishReceiver);
	}

	private BroadcastReceiver mStartReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cancel any pending delayed hide, then hide at once by running the same Runnable
			// directly.
			getHandler().removeCallbacks(mHideFlagRunnable);
			mHideFlagRunnable.run();
		}
	};
	
	private Runnable mHideFlagRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	};

	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		// Resting y, captured on the first finish. 0.0f means not yet captured, so a view that
		// really sits at y 0 is read again each time; reading it once keeps a finish that lands
		// mid-bounce from starting at the displaced position.
		float originalY;
		@Override
		public void onReceive(final Context context, final Intent intent) {
			getHandler().removeCallbacks(mHideFlagRunnable);
			setVisibility(View.VISIBLE);
			
			if (0.0f == originalY)
				originalY = getY();
			
			float fromY = originalY;
			float toY = fromY + mFitable.getScaledValue(7);
			ObjectAnimator anim = ObjectAnimator.ofFloat(LTMDoneFlag.this, "y", fromY, toY);
			// CycleInterpolator(3) runs through three sine periods, so over 3000 ms the view
			// swings above and below originalY by the scaled offset about once a second and ends
			// back at originalY.
			anim.setInterpolator(new CycleInterpolator(3));
			anim.setDuration(3000);
			anim.start();
			
			postDelayed(mHideFlagRunnable, 10000);
			
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) getContext();
					
					// Integer division truncates: 90 seconds gives 1 minute, and a missing extra
					// defaults to 300 seconds, which gives 5.
					int mins = intent.getIntExtra("Timer.extra_total_seconds", 60 * 5) / 60;
					
					Bundle arg = new Bundle();
					arg.putInt("arg_mins", mins);
					String clz = TMFinishFragment.class.getName();
					Fragment f = Fragment.instantiate(activity, clz, arg);
					activity.getFragmentManager()
						.beginTransaction()
						.add(R.id.timer_finish_fragment_placeholder, f)
						.addToBackStack(null)
						.commit();
				}
			});
		}
	};
}
