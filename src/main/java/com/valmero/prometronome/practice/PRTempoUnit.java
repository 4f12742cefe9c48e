/*
 * Shows one adjustable value as text between a minus and a plus button, and holds that value as
 * one of four kinds: tempo, time, count or ratio, chosen with setDisplayType. A click goes through
 * increase or decrease to powerToStep, then changeValue clamps the new value and calls the setter
 * for the current kind, which redraws the text and notifies the bound observer. Each setter does
 * nothing unless the display type matches it, so setDisplayType must be called before any value is
 * set.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

/*
 * TempoUnit - WHOLE tempo display unit, composed by 1 textView and two buttons
 */
public class PRTempoUnit extends RelativeLayout {
	// - UI -
	public TextView mTextView;	// This is for setting/display
	// - Child UI -
	private Button mBtnMinus;
	private Button mBtnPlus;
	public  TextView mTextDesc;
	// - Interface Stuff -
	public interface PRTempoUnitObserver {
		/**
		 * Called after every accepted set, whether it comes from the buttons or from a caller,
		 * even when the value is unchanged.
		 */
		public void valueChanged(PRTempoUnit sender);
	}
	/**
	 * Only one observer is kept; binding another replaces it.
	 */
	private PRTempoUnitObserver observer;

	// ----------------------------
	// Main Functions
	// ----------------------------
	public PRTempoUnit(Context context) {
		super(context);
	}
	
	public PRTempoUnit(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PRTempoUnit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// ------------------------------------
	// Initailization
	// ------------------------------------
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are found by id in the inflated layout; a unit built in code without inflation
		// never gets onFinishInflate, so these fields stay unset.
		mTextView = (TextView)findViewById(R.id.practice_tempo_unit_text);
		mBtnMinus = (Button)findViewById(R.id.practice_tempo_unit_minus_btn);
		mBtnPlus  = (Button)findViewById(R.id.practice_tempo_unit_plus_btn);
		mTextDesc = (PRSubTitle)findViewById(R.id.practice_tempo_unit_desc);
		
		Typeface font = FontUtil.getInstance().getFont("fonts/ds_digital.ttf");
		mTextView.setTypeface(font);
		// Size is in raw pixels: 60 times the app's default image scale.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, L.defaultImageScale() * 60.f);
		
		mBtnMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A power of 0 maps to a step of 1 for every kind, so each click moves the value
				// by a single unit of its kind.
				decrease(0);
			}
		});
		mBtnPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				increase(0);
			}
		});
		
	}
	
	// ------------------------------------
	// API
	// ------------------------------------
	public void bindObserver(PRTempoUnitObserver ob) {
		observer = ob;
	}
	public void removeObserver() {
		observer = null;
	}
	
	
	public void setTextDescription(String str) {
		mTextDesc.setText(str);
	}
	
	public void setTextDisplay(String str) {
		mTextView.setText(str);
	}
	public String getTextDisplay() {
		return (String)mTextView.getText();
	}
	
	// display type
	public enum TempoUnitType {
		TempoUnitTypeTempo,
		TempoUnitTypeTime,
		TempoUnitTypeCount,
		TempoUnitTypeRatio
	}
	private TempoUnitType displayType;
	public void setDisplayType(TempoUnitType type) {
		displayType = type;
	}
	public TempoUnitType getDisplayType() {
		return displayType;
	}
	// Tempo - (bpm, min:max = 10:500)
	private int tempo;
	private final static int kTempoStepMax = 20;
	public void setTempo(int value) {
		// There is no clamping here; only changeValue keeps tempo within 10..500, so a direct
		// caller can set any value.
		if (displayType != TempoUnitType.TempoUnitTypeTempo) { return; }
		tempo = value;
		setTextDisplay(""+tempo);
		if (observer != null) { observer.valueChanged(this); }
	}
	public int getTempo() {
		return tempo;
	}
	// Counter -(count, min:max = -999:999)
	private int counter;
	private final static int kCountStepMax = 10;
	public boolean stepHasNegativeValue = false; 
	public void setCounter(int value) {
		if (displayType != TempoUnitType.TempoUnitTypeCount) { return; }
		counter = value;
		setTextDisplay(""+counter);
		if (observer != null) { observer.valueChanged(this); }
	}
	public int getCounter() {
		return counter;
	}
	
	// Time - (sec, min:max = 10:59940)
	private double time;
	private final static int kTimeStepMax = 10;
	public void setTime(double value) {
		if (displayType != TempoUnitType.TempoUnitTypeTime) { return; }
		time = value;
		// Under 60 s only seconds show, e.g. 45 gives 45''; under 300 s minutes and two-digit
		// seconds show, e.g. 125 gives 2'05''; from 300 s only whole minutes show, e.g. 330 gives
		// 5'.
		if (time < 60) {
			setTextDisplay(String.format("%d''", (int)time));
		} else if (time < 300) {	//0'44"
			int min = ((int)time)/60;
			int sec = ((int)time)%60;
			setTextDisplay(String.format("%d'%02d''", min, sec));
		} else {
			setTextDisplay(String.format("%d'", ((int)time)/60));
		}
		if (observer != null) { observer.valueChanged(this); }
	}
	public double getTime() {
		return time;
	}

	// Subdivision Ratio - (0.05~2)
	private float ratio;
	private final static int kRatioStepMax = 5;
	public void setRatio(float value) {
		if (displayType != TempoUnitType.TempoUnitTypeRatio) { return; }
		ratio = value;
		setTextDisplay(String.format("%.2f", ratio));
		if (observer != null) { observer.valueChanged(this); }
	}
	public float getRatio() {
		return ratio;
	}
	

	// ------------------------------------
	// Event Handler
	// ------------------------------------
	// more power, bigger step
	private int powerToStep(int power) {
		int step = 0;
		switch (displayType) {
		// Tempo step is half the power, kept between 1 and 20; e.g. power 10 gives 5.
		case TempoUnitTypeTempo:  step = Math.min(Math.max(1, power / 2), kTempoStepMax); break;
		// Count and Time fall through to the ratio cap
		case TempoUnitTypeCount:  step = Math.min(Math.max(1, power / 3), kCountStepMax);
		case TempoUnitTypeTime:   step = Math.min(Math.max(1, power / 3), kTimeStepMax);
		case TempoUnitTypeRatio:  step = Math.min(Math.max(1, power / 3), kRatioStepMax); break;
		default: break;
		}
		return step;
	}
	
	private void increase(int power) {
		int step = powerToStep(power);
		changeValue(step);
	}
	
	private void decrease(int power) {
		int step = powerToStep(power);
		changeValue(-step);
	}
	
	private void changeValue(int step) {
		if (displayType == TempoUnitType.TempoUnitTypeTempo) {
			setTempo(Math.min( Math.max(tempo+step, 10), 500 ));
		} else if (displayType == TempoUnitType.TempoUnitTypeCount) {
			int c = Math.min(Math.max(counter+step, -999), 999);
			// The counter skips zero: from 1 a step of -1 gives -1, and from -1 a step of +1 gives
			// 1.
			if (c == 0) {
				c = (step > 0)? 1 : -1;
			}
			// With negatives off, a negative result becomes 1, so decreasing from 1 stays at 1.
			if (!stepHasNegativeValue) {
				c = (c < 0)? 1 : c;
			}
			setCounter(c);
		} else if (displayType == TempoUnitType.TempoUnitTypeTime) {
			double t;
			if (time < 60) {	// under a minute: steps of 10 sec
				t = time+step*10.0;
			} else if (time < 300) { // under five minutes: steps of 30 sec
				t = time+step*30.0;
			} else {			// else whole minutes (max = 59940)
				// Rounds down to a whole minute after moving; e.g. 330 minus one step is 270,
				// stored as 240, which then falls into the 30 s band.
				t = ((int)(time+step*60))/60 * 60;
			}
			// Limits are 10 s and 59940 s, which is 999 minutes.
			setTime(Math.min( Math.max(t, 10.0), 59940.0 ));
		} else if (displayType == TempoUnitType.TempoUnitTypeRatio) {
			double r = ratio+step*0.05;
			// Kept within 0.05..2; e.g. 1.98 plus 0.05 gives 2.0.
			r = Math.max(0.05f, Math.min(2.f, (float)r));
			setRatio((float)r);
		}
	}
	
	
	
}
