/*
 * A settings switch bound to the boolean preference key_allow_parallel_music_playing, which reads
 * as false when it was never set. Once inflated, the switch shows the stored value. Each later
 * turn on or off commits the new value after the base class has handled it.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbstractSwitch;

public class AllowParallelMusicPlaying extends AbstractSwitch
{
    public AllowParallelMusicPlaying(Context context) 
    {
        super(context);
    }

    public AllowParallelMusicPlaying(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public AllowParallelMusicPlaying(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    /**
     * Restores the saved state through instantOn/instantOff; the preference is written only in the
     * onTurned callbacks below.
     */
    protected void onFinishInflate()
    {
    	// get from prefs
    	boolean toggled = UserPreferences.getBoolean("key_allow_parallel_music_playing", false);
    	if(toggled)
    		this.instantOn();
    	else
    		this.instantOff();
    }

	protected void onTurnedOff()
	{
		super.onTurnedOff();
		// set pref
		UserPreferences.commitBoolean("key_allow_parallel_music_playing", false);
	}
	
	protected void onTurnedOn()
	{
		super.onTurnedOn();
		// set pref
		UserPreferences.commitBoolean("key_allow_parallel_music_playing", true);
	}
}
