/*
 * Drives the tempo entry popup through a singleton that holds three listener lists and the tempo
 * being typed. open clears the typed value, then plays a 250 ms popup animation by sending a 0 to
 * 1 fraction to every popup listener on each Handler turn; close does the same with the rebound
 * callback. keyBoardStateChanged takes key presses, builds the number digit by digit, reports the
 * number and its digit-count state, and on SET either clamps a value over 500 or applies it as the
 * bpm and closes. The Handlers bind to the calling thread, so open and close need a thread with a
 * Looper.
 */
package com.valmero.prometronome.tempo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.tempo.TPKeyboardGrid.KEYBOARD_ITEM_MODE;
import com.valmero.prometronome.tempo.TPKeyboardGrid.KEYBOARD_STATE;
import com.valmero.prometronome.tempo.TPKeyboardGrid.KeyBoardsValues;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.WarningMask;

import java.util.ArrayList;

public class TPAnimation {
	private static final int ANIM_DURATION = 250;
	
	/**
	 * Created lazily by getInstance without synchronization; the static register methods also go
	 * through getInstance, so registering a listener creates the instance.
	 */
	private static TPAnimation sInstance;
	
	private ArrayList<onKeyBoardItemStateChangeListener> mOnKeyBoardClickListener;
	private ArrayList<onTempoPanelPopupListener> mOnTempoPanelPopupListener;
	private ArrayList<onTempoValueChangeListener> mOnTempoValueChangeListener;
	
	
	/**
	 * The number typed so far; set to 0 by CLEAN and by open, and grown by one decimal digit per
	 * number key.
	 */
	private int tempoValue;
	
	public interface onTempoPanelPopupListener {
		public void onTempoPanelPopup(float t);	//0.0~1.0
		public void onTempoPanelRebound(float t);
	}
	
	public interface onKeyBoardItemStateChangeListener {
		public void onKeyBoardItemStateChanged(TPKeyboardGrid.KEYBOARD_STATE oks);
	}
	
	public interface onTempoValueChangeListener {
		public void onTempoValueChanged(int tempo);
	}

	
	public static TPAnimation getInstance() {
		if (sInstance == null) {
			sInstance = new TPAnimation();
		}
		return sInstance;
	}
	
	
	
	
	private TPAnimation() {
		mOnTempoPanelPopupListener = new ArrayList<onTempoPanelPopupListener>();
		mOnKeyBoardClickListener = new ArrayList<TPAnimation.onKeyBoardItemStateChangeListener>();
		mOnTempoValueChangeListener = new ArrayList<TPAnimation.onTempoValueChangeListener>();
	}

	public static void registerTempoPanelPopupListener(onTempoPanelPopupListener o) {
		getInstance().mOnTempoPanelPopupListener.add(o);
	}
	
	public static void registerKeyBoardClickListener(onKeyBoardItemStateChangeListener o) {
		getInstance().mOnKeyBoardClickListener.add(o);
	}
	
	public static void registerTempoValueChangeListener(onTempoValueChangeListener o) {
		getInstance().mOnTempoValueChangeListener.add(o);
	}

	public void open(Activity act) {
		// During warmup or automator playback the popup is not opened; a warning mask is shown
		// instead and nothing else changes.
		if(PlayService.playType == PlayService.PlayType.PLAY_WARMUP || PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR){
			WarningMask.showWarningMask(act);
			return;
		}
		
		// reset the keyboard
		keyBoardStateChanged(KEYBOARD_ITEM_MODE.CLEAN_ITEM, KeyBoardsValues.CLEAN, act);
		
		final long dt0 = System.currentTimeMillis();
		final Handler handler = new Handler();
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// Fraction of the 250 ms elapsed, capped at 1: 125 ms after the start gives 0.5.
				// The runnable reposts itself until the fraction reaches 1, so listeners always
				// get a last call with exactly 1.
				float f = (System.currentTimeMillis() - dt0) / (float)ANIM_DURATION;
				if(f > 1) {
					f = 1;
				}
				// update UI
				for(onTempoPanelPopupListener l : TPAnimation.getInstance().mOnTempoPanelPopupListener) {
					l.onTempoPanelPopup(f);
				}
				if(f < 1) {
					handler.post(this);
				}
			}
		};
		handler.post(r);	// start animation
		
		// The down panel's x shows which side panel is out: positive hides the settings panel,
		// negative hides the presets panel, and zero hides neither.
		View v = act.findViewById(R.id.downPanel);
		float panelX = v.getX();
		if(panelX > 0) {
			L.hideSettingsPanel(act);
		}else if(panelX < 0) {
			L.hidePresetsPanel(act);
		}
		
		H.currentStatus = H.CurrentStatus.STATUS_POPUP_TP;
	}
	
	public void close() {
		final long dt0 = System.currentTimeMillis();
		final Handler handler = new Handler();
		final Runnable r = new Runnable() {

			@Override
			public void run() {
				float f = (System.currentTimeMillis() - dt0) / (float)ANIM_DURATION;
				if(f > 1) {
					f = 1;
				}
				// update UI
				for(onTempoPanelPopupListener l : TPAnimation.getInstance().mOnTempoPanelPopupListener) {
					l.onTempoPanelRebound(f);
				}
				if(f < 1) {
					handler.post(this);
				}
			}
		};
		handler.post(r);	// start animation
		// The status switches to normal at once, before the rebound animation finishes.
		H.currentStatus = H.CurrentStatus.STATUS_NORMAL;
	}
	
	public void keyBoardStateChanged(KEYBOARD_ITEM_MODE kimod ,KeyBoardsValues kbv, Context context){
	
		switch(kimod){
		case NUM_ITEM:
			// Appends the pressed digit: with 12 typed, pressing 5 gives 5 + 12 * 10 = 125.
			int i = Integer.parseInt(kbv.getValue());
			i = i + tempoValue * 10;
			tempoValue = i;
			
			setTempoValue(tempoValue);
			
			resetKeyBoardItemStates();
			
			break;
		case CLEAN_ITEM:
			tempoValue = 0;
			setTempoValue(tempoValue);
			
			resetKeyBoardItemStates();
			
			break;
			
		case SET_ITEM:
			// A value over 500 does not close the popup: it is clamped to 500 and shown, so the
			// user can press SET again.
			if(tempoValue > 500){
				Toast.makeText(context, context.getString(R.string.tempo_must_be_less_than_500), Toast.LENGTH_SHORT).show();
				
				tempoValue = 500;
				setTempoValue(tempoValue);
				
				resetKeyBoardItemStates();
				break;
			}
			
			// Any value up to 500, including 0 from an empty entry, is passed to setBpm unchanged.
			Rhythm.getInstance().setBpm(tempoValue);
			
			close();
			break;
		}
	}
	
	private void resetKeyBoardItemStates(){
		// Maps the value to a keyboard state: 0 to 9 is one figure, 10 to 99 two, 100 to 500
		// three, above 500 over large; 7 gives ONE_FIGURE_STATE and 600 gives OVER_LARGE_STATE.
		KEYBOARD_STATE ret = KEYBOARD_STATE.THREE_FIGURES_NORMAL_STATE;
		
		int i = tempoValue;
		if (i < 10) {
			ret = KEYBOARD_STATE.ONE_FIGURE_STATE;
		} else if (i < 100) {
			ret = KEYBOARD_STATE.TWO_FIGURES_STATE;
		} else if (i <= 500) {
			ret = KEYBOARD_STATE.THREE_FIGURES_NORMAL_STATE;
		} else {
			ret = KEYBOARD_STATE.OVER_LARGE_STATE;
		}
		
		for(onKeyBoardItemStateChangeListener l : TPAnimation.getInstance().mOnKeyBoardClickListener) {
			l.onKeyBoardItemStateChanged(ret);
		}
	
	}
	
	private void setTempoValue(int tv){
		this.tempoValue = tv;
		
		for(onTempoValueChangeListener l : TPAnimation.getInstance().mOnTempoValueChangeListener) {
			l.onTempoValueChanged(tv);
		}
	}
	
	/**
	 * Empties all three lists but keeps the singleton and tempoValue; views registered afterwards
	 * receive events again.
	 */
	public void release(){
		if(mOnKeyBoardClickListener != null) {
			mOnKeyBoardClickListener.clear();
		}
		if(mOnTempoPanelPopupListener != null) {
			mOnTempoPanelPopupListener.clear();
		}
		if(mOnTempoValueChangeListener != null) {
			mOnTempoValueChangeListener.clear();
		}
	}
}
