/*
 * A switch bound to the boolean preference key_bar_counter, which reads as false when unset. It
 * loads the stored value during construction and commits the new value on each turn on or off.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbstractSwitch;

public class BarCounterSwitch extends AbstractSwitch
{
    public BarCounterSwitch(Context context) 
    {
        super(context);
    }

    public BarCounterSwitch(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public BarCounterSwitch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // Only the three-argument constructor loads the saved state, and the two-argument one
        // reaches it; the one-argument constructor leaves the state to AbstractSwitch.
        boolean toogled = UserPreferences.getBoolean("key_bar_counter", false);
        if(toogled)
        	instantOn();
        else
        	instantOff();
    }
    
    protected void onTurnedOff()
    {
    	super.onTurnedOff();
    	UserPreferences.commitBoolean("key_bar_counter", false);
    }

    protected void onTurnedOn()
    {
    	super.onTurnedOn();
    	UserPreferences.commitBoolean("key_bar_counter", true);
    }
}
