/*
 * Digital HH:mm clock shown in the timer popup only while no timer is running. The text is
 * refreshed first at the next minute boundary and then every 60 seconds through a Handler
 * Runnable. "Timer.evt_start" hides the clock and "Timer.evt_stop" shows it again. Binding to
 * TimerService when attached sets the starting visibility from the service's running state, which
 * covers a timer already running before this view existed. Detaching unregisters both receivers,
 * unbinds the service and drops any pending refresh.
 */
package com.valmero.prometronome.timer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TMClock extends BPTextView {
	
	BroadcastReceiver startReceiver;
	BroadcastReceiver stopReceiver;
	
	SimpleDateFormat mSdf = new SimpleDateFormat("HH:mm");
	
	Handler handler = new Handler();
	
	private TimerService.TimerServiceBinder mService;
    private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = (TimerService.TimerServiceBinder) binder;
			// Broadcasts sent before the binding completed were not seen, so visibility is synced
			// here from the service's current state.
			reconfigure();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
	
	public TMClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		setTypeface(FontUtil.getInstance().getFont("fonts/ds_digital.ttf"));
		
		setText(mSdf.format(GregorianCalendar.getInstance().getTime()));
		// first refresh at the start of the next minute
		final int diff = GregorianCalendar.getInstance().get(Calendar.SECOND);
		handler.postDelayed(runnable, 60000 - diff * 1000);
		
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
		// These receivers are registered once at inflate time, not at attach, but are unregistered
		// at detach.
		startReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				TMClock.this.setVisibility(View.GONE);
			}
		};
		lbm.registerReceiver(startReceiver, new IntentFilter("Timer.evt_start"));
		
		stopReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				TMClock.this.setVisibility(View.VISIBLE);
			}
		};
		lbm.registerReceiver(stopReceiver, new IntentFilter("Timer.evt_stop"));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Context context = getContext();
		// BIND_AUTO_CREATE creates the service if needed. The binder arrives later, on
		// mConnection's callback, not during this call.
		context.bindService(new Intent(context, TimerService.class), mConnection, 
				Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(startReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
		Context context = getContext();
		context.unbindService(mConnection);
		// Removes the pending minute refresh so the Runnable stops reposting after detach.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void reconfigure() {
		if (mService == null) {
			return;
		}
		if (mService.isRunning()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts empty, so the first refresh always differs and sets the text.
	 */
	String lastText = "";
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			reconfigureText();
		}
	};
	
	private void reconfigureText() {
		String text = mSdf.format(GregorianCalendar.getInstance().getTime());
		// Skips setText when the formatted minute has not changed.
		if (!lastText.equals(text)) {
			lastText = text;
			setText(text);
		}
		// Each later refresh is a fixed 60000 ms after the previous one, so it only roughly
		// follows the minute boundary set by the first delay.
		handler.postDelayed(runnable, 60000);
	}
}
