/*
 * Main on/off switch for the rhythm trainer, saved as key_rhythm_trainer, which
 * RhythmTrainerConfigLayout watches to expand or collapse its block. Sliding it on is gated on the
 * pro purchase through PayHelper. An evt_after_create local broadcast syncs the switch to the
 * stored flag with instantOn or instantOff.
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

public class RhythmTrainerSwitch extends AbstractSwitch
{
    BroadcastReceiver createReceiver;

    public RhythmTrainerSwitch( Context context )
    {
        super( context );
    }

    public RhythmTrainerSwitch( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public RhythmTrainerSwitch( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );

        createReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                // Reads the stored flag, defaulting to off, so the switch matches the saved value.
                if( UserPreferences.getBoolean( "key_rhythm_trainer", false ) )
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

    /**
     * Answers the base class's slide-on check: true for users with pro; otherwise it opens the
     * payment flow for the trainer feature and answers false.
     */
    @Override
    protected boolean onSlidedOn()
    {
        if( PayHelper.getInstance().hasPro() )
        {
            return true;
        }

        PayHelper.getInstance().gotoPay( UI_CONSTANT.FEATURE_TRAINER );
        return false;
    }

    @Override
    protected void onTurnedOff()
    {
        super.onTurnedOff();
        UserPreferences.commitBoolean( "key_rhythm_trainer", false );
    }

    @Override
    protected void onTurnedOn()
    {
        super.onTurnedOn();
        // The config layout's preference listener reacts to this commit by starting its expand
        // animation.
        UserPreferences.commitBoolean( "key_rhythm_trainer", true );
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Pairs with the registration made in the constructor.
        LocalBroadcastManager.getInstance( getContext() ).unregisterReceiver( createReceiver );
    }
}
