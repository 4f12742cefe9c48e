/*
 * Switch for the rhythm trainer's random mode that keeps the key_rhythm_trainer_random preference
 * in step with its state. Turning it on or off commits the flag, which RhythmTrainerConfigLayout
 * watches to swap in its random section. An evt_after_create local broadcast makes the switch
 * re-read the stored flag and call instantOn or instantOff to match.
 */
package com.valmero.prometronome.settingspanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbstractSwitch;

public class RhythmTrainerRandomSwitch extends AbstractSwitch
{
    BroadcastReceiver createReceiver;

    public RhythmTrainerRandomSwitch( Context context )
    {
        super( context );
    }

    public RhythmTrainerRandomSwitch( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    /**
     * The receiver is created and registered only in this constructor, which the two-argument
     * constructor also reaches; it is unregistered on detach.
     */
    public RhythmTrainerRandomSwitch( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );

        createReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                // An unset key reads as off, so the switch starts off until the flag has been
                // committed as true.
                if( UserPreferences.getBoolean( "key_rhythm_trainer_random", false ) )
                {
                    instantOn();
                }
                else
                {
                    instantOff();
                }
            }
        };

        LocalBroadcastManager.getInstance( context ).registerReceiver( createReceiver, new IntentFilter( "evt_after_create" ) );
    }

    @Override
    protected void onTurnedOff()
    {
        super.onTurnedOff();
        // Committed after the base class's own handling; the config layout's preference listener
        // reacts to this write.
        UserPreferences.commitBoolean( "key_rhythm_trainer_random", false );
    }

    @Override
    protected void onTurnedOn()
    {
        super.onTurnedOn();
        UserPreferences.commitBoolean( "key_rhythm_trainer_random", true );
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance( getContext() ).unregisterReceiver( createReceiver );
    }
}
