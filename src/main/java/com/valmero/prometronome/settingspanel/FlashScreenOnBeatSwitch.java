/*
 * A switch for the boolean preference key_flash_screen. Turning it on by sliding requires pro;
 * non-pro users are sent to the purchase flow with the same feature code as the LED switch. Each
 * change is committed to the preference.
 */
package com.valmero.prometronome.settingspanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.ui.AbstractSwitch;

public class FlashScreenOnBeatSwitch extends AbstractSwitch
{
    BroadcastReceiver createReceiver;
    public FlashScreenOnBeatSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // On evt_after_create the switch is turned on when the preference is true. It is never
        // turned off here, so a false value leaves whatever state AbstractSwitch started with.
        LocalBroadcastManager.getInstance(context).registerReceiver(createReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	if(UserPreferences.getBoolean("key_flash_screen", false))
            		instantOn();
            }
        }, new IntentFilter("evt_after_create"));
    }
    
    /**
     * Returns false after opening the purchase flow for non-pro users, and true otherwise.
     */
    protected boolean onSlidedOn()
    {
    	if(PayHelper.getInstance().hasPro() == false)
    	{
    		PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
    		return false;
    	}

        return true;
    }
    
    
    protected void onTurnedOff()
    {
    	super.onTurnedOff();
        UserPreferences.commitBoolean("key_flash_screen", false);
    }

    protected void onTurnedOn()
    {
    	super.onTurnedOn();
        UserPreferences.commitBoolean("key_flash_screen", true);
    }
    
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this.getContext())
            .unregisterReceiver(createReceiver);
    }
}
