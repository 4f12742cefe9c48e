/*
 * Keeps a two-state switch and the stored boolean "key_cycle_timer" in step in both directions.
 * Turning the switch on or off commits the new value. Each local "evt_after_create" broadcast
 * reads the stored value back and sets the switch without animation. The constructors that take
 * attributes register the receiver, and it is unregistered when the view leaves its window.
 */
package com.valmero.prometronome.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbstractSwitch;

public class CycleTimerSwitch extends AbstractSwitch {

	BroadcastReceiver createReceiver;
	
	public CycleTimerSwitch(Context context) {
		super(context);
	}
	
	public CycleTimerSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CycleTimerSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing preference reads as false, so the switch shows off until it has been
				// turned on once.
				if (UserPreferences.getBoolean("key_cycle_timer", false)){
					instantOn();
				}
				else {
					instantOff();
				}
			}
		};
		LocalBroadcastManager.getInstance(context).
			registerReceiver(createReceiver, new IntentFilter("evt_after_create"));
	}

	@Override
	protected void onTurnedOff() {
		super.onTurnedOff();
		UserPreferences.commitBoolean("key_cycle_timer", false);
	}

	@Override
	protected void onTurnedOn() {
		super.onTurnedOn();
		UserPreferences.commitBoolean("key_cycle_timer", true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(createReceiver);
	}
}
