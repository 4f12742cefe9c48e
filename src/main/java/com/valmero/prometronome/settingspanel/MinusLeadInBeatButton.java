/*
 * A decrement button for the integer preference key_rhythm_trainer_leadin_beat, which reads as 1
 * when unset. At the value 1 the icon is hidden and presses are ignored. At any other value the
 * icon fades in, and each press plays a click and commits the value minus one. While attached, the
 * view refreshes itself from preference changes, so counting down stops at 1.
 */
package com.valmero.prometronome.settingspanel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;

public class MinusLeadInBeatButton extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ImageView mIcon;
	private Animator mEnableAnim;
	private boolean mIsDisabled;
	
	public MinusLeadInBeatButton(Context context) 
	{
		super(context);
	}

	public MinusLeadInBeatButton(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public MinusLeadInBeatButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
		// The listener is registered before reconfigure, so a value changed while detached is
		// picked up. mIcon must already be set by onFinishInflate.
		reconfigure();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDetachedFromWindow();
	}

	protected void onFinishInflate()
	{
		super.onFinishInflate();
		setScaleX(L.normalImageScale());
		setScaleY(L.normalImageScale());
		// Expects the icon as the third child; the 0-to-1 alpha fade over 200 ms is built once
		// here and reused.
		mIcon = (ImageView)getChildAt(2);
		mEnableAnim = ObjectAnimator.ofFloat(mIcon, "alpha", 0, 1);
		mEnableAnim.setDuration(200);
		
		reconfigure();
	}

	private void reconfigure()
	{
		int leadInbeat = UserPreferences.getInt("key_rhythm_trainer_leadin_beat", 1);
		// Only exactly 1 disables; 0 or a negative value would enable the button.
		if(leadInbeat == 1)
			disable();
		else
			enable();
	}
	
    private void disable()
    {
		mIcon.setAlpha(0f);
		mIsDisabled = true;
    }

    /**
     * Each call restarts the fade from alpha 0, so every reconfigure at a value other than 1
     * replays it, including the one on attach.
     */
    private void enable()
    {
		mEnableAnim.start();
		mIsDisabled = false;
    }

	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
	{
		if(key.equals("key_rhythm_trainer_leadin_beat"))
			reconfigure();
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// Returning false while disabled lets the press fall through to the parent.
			if(mIsDisabled)
				return false;
			SoundManager.getInstance().playClick();
			// Acts on press and reads the stored value each time. Example: 3 becomes 2, then 1;
			// once that change is reported, reconfigure disables the button.
			int leadInbeat = UserPreferences.getInt("key_rhythm_trainer_leadin_beat", 1) - 1;
			UserPreferences.commitInt("key_rhythm_trainer_leadin_beat", leadInbeat);
			return true;
		}
		return false;
	}
}
