package com.valmero.prometronome.practice;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Note;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.SoundManager;
import com.valmero.prometronome.ui.TappingMask;

import java.util.LinkedList;

/* 
 * the PRTempoUnit with TAP support.
 */
public class PRTempoUnitWithTap extends RelativeLayout implements PRTempoUnit.PRTempoUnitObserver {
	// UI
	public PRTempoUnit mTempoUnit;
	private PRTempoUnitTapButton mBtnTap;
	private PRTempoUnit.PRTempoUnitObserver observer;
	
	// Data
	private LinkedList<Long> mTaps;
	public static final int MIN_TAP_NUM = 4;
	
	// ----------------------------
	// Main Functions
	// ----------------------------
	public PRTempoUnitWithTap(Context context) {
		super(context);
	}
	
	public PRTempoUnitWithTap(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PRTempoUnitWithTap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Holds at most MIN_TAP_NUM tap times in milliseconds, oldest first.
		mTaps = new LinkedList<Long>();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unhooks the inner unit from this wrapper when the view leaves the window.
		mTempoUnit.removeObserver();
	}
	
	// ------------------------------------
	// Initailization
	// ------------------------------------
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mTempoUnit = (PRTempoUnit)findViewById(R.id.practice_tempo_unit);
		mBtnTap = (PRTempoUnitTapButton)findViewById(R.id.practice_tempo_unit_tap);
		
		mTempoUnit.setDisplayType(PRTempoUnit.TempoUnitType.TempoUnitTypeTempo);
		mTempoUnit.bindObserver(this);
		
		mBtnTap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoundManager.getInstance().playClick();
				// The context must be an Activity, or this cast throws.
				TappingMask.show((Activity)getContext());
				
				// clean data if exceed
				if (mTaps.size() == MIN_TAP_NUM) { mTaps.poll(); }
				
				// store new tap
				long curr = System.currentTimeMillis();
				// prev is read before the add, so curr - prev is the gap since the previous tap.
				long prev = (mTaps.isEmpty())? 0 : mTaps.peekLast();
				// After a pause of more than 3 s, this tap starts a new window.
				if (curr - prev > 3000) { mTaps.clear(); }
				mTaps.add(curr);
				
				// peek if process is done
				boolean curTap1;
				if (mTaps.size() == MIN_TAP_NUM) {
					// The taps are at most 3 s apart, as a longer pause cleared them above.
					curTap1 = true;
					// three intervals between the oldest and the newest tap
					int bpm = (int)(180000.0 / (curr-mTaps.peek()));
					if (!UserPreferences.getBoolean("key_calculate_tempo_as_bpm", true)) {
						// transform note value
						bpm = (int)(bpm * (4.f/Note.asInt()));
					}
					// setTempo does not clamp, so a tapped value can lie outside the 10..500
					// range the +/- buttons keep.
					mTempoUnit.setTempo(bpm);
				} else {
					curTap1 = false;
				}
				
				if (!curTap1) {
					// While taps are still being collected, the display shows "*".
					mTempoUnit.setTextDisplay("*");
				}
			}
		});
	}
	
	// ------------------------------------
	// Event Handler (Observer)
	// ------------------------------------
	@Override
	public void valueChanged(PRTempoUnit sender) {
		// Forwards the inner PRTempoUnit as the sender, not this wrapper.
		if (observer != null) { observer.valueChanged(sender); }
	}
	
	public void bindObserver(PRTempoUnit.PRTempoUnitObserver ob) {
		observer = ob;
	}
	
	public void removeObserver() {
		observer = null;
	}

}
