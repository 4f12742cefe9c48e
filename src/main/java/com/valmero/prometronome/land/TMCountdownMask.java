/*
 * A partly transparent overlay that is visible only while the timer runs. After its first pre-draw
 * it hides itself; the start broadcast shows it, the stop broadcast hides it, and once the bound
 * TimerService connects its running state sets visibility. It draws nothing of its own beyond its
 * base view.
 */
package com.valmero.prometronome.land;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.blackpixels.BPView;

public class TMCountdownMask extends BPView {
    BroadcastReceiver startReceiver;
    BroadcastReceiver stopReceiver;
    private TimerService.TimerServiceBinder mService;
    /**
     * Its connect callback runs reconfigure, so an already running timer shows the mask without a
     * start broadcast.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = (TimerService.TimerServiceBinder) service;
            reconfigure();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public TMCountdownMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created in the constructor, registered on attach and unregistered on detach.
        this.startReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TMCountdownMask.this.setVisibility(View.VISIBLE);
            }
        };

        this.stopReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                TMCountdownMask.this.setVisibility(View.GONE);
            }
        };

        // Self-removing, so it runs only on the first pre-draw.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TMCountdownMask.this.getViewTreeObserver().removeOnPreDrawListener(this);
                // Alpha 0.7 keeps the views underneath partly visible; the mask then stays hidden
                // until a start event or a running service shows it.
                TMCountdownMask.this.setAlpha(0.7f);
                TMCountdownMask.this.setVisibility(View.GONE);
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = this.getContext();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Registration here pairs with the unregistration in onDetachedFromWindow, so each attach
        // and detach cycle stays balanced.
        localBroadcastManager.registerReceiver(startReceiver, new IntentFilter("Timer.evt_start"));
        localBroadcastManager.registerReceiver(stopReceiver, new IntentFilter("Timer.evt_stop"));
        Intent intent = new Intent(context, TimerService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback then calls
        // reconfigure.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(startReceiver);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(stopReceiver);
        // Releases the binding made in onAttachedToWindow.
        this.getContext().unbindService(mConnection);
    }

    /**
     * Visible while the service reports a running timer, hidden otherwise; does nothing before the
     * service connects.
     */
    private void reconfigure() {
        if (mService == null) {
            return;
        }
        if (mService.isRunning()) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }
}
