package com.valmero.prometronome.timer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.ui.L;

/**
 * Not only is this a container for cells of duration, this is a container for
 * the whole "duration" area, that is, the countdown progress bar is located in
 * this container as a peer area of the duration grid.
 * 
 */
public class TMDurationGridContainer extends RelativeLayout {
    /**
     * Fixed size in pixels, scaled from source-image sizes. onMeasure forces these exact values
     * and ignores the parent's measure specs.
     */
    public final static int WIDTH = (int) (L
            .popupPanelImageScale() * 596f);
    public final static int HEIGHT = (int) (L
            .popupPanelImageScale() * 210f);
    public final static int MARGIN_T = (int) (L
            .popupPanelImageScale() * 20f);
    /**
     * A background view for the countdown progress area.
     */
    private View mCountdownBg;
    // ------------ TimerService connection -------------------------------
    private TimerService.TimerServiceBinder mService;
    /**
     * Becomes true once the top margin has been applied in onLayout, so the margin is set only
     * once.
     */
    private boolean mHasPosition;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to TimerService, cast the IBinder to its binder
            mService = (TimerService.TimerServiceBinder) service;
            // Start/stop broadcasts sent before the bind finished were missed, so the countdown
            // background is synced with the service's current state here.
            reconfigure();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // With mService null, reconfigure() does nothing until the service is connected again.
            mService = null;
        }
    };
    // ^^^^^^^^^^^^ TimerService connection ^^^^^^^^^^^^^^^^^^^^^^^

    // ------------ start / stop event receiver -------------------------------
    BroadcastReceiver startReceiver;
    BroadcastReceiver stopReceiver;

    // ^^^^^^^^^^^^ start / stop event receiver ^^^^^^^^^^^^^^^^^^^^^^^^

    public TMDurationGridContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child order is fixed. Children 0 and 1 fill the container, child 2 is the countdown
        // background and child 3 is the countdown itself. Reordering the layout's children breaks
        // onLayout.
        mCountdownBg = getChildAt(2);
        // start_event and stop_event receivers, registered on each attach
        startReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCountdownBg.setVisibility(View.VISIBLE);
            }
        };
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCountdownBg.setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are replaced, so this view is always WIDTH x HEIGHT.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, getWidth(), getHeight());
        getChildAt(1).layout(0, 0, getWidth(), getHeight());
        mCountdownBg.layout(0, 0, getWidth(), getHeight());
        // Centres the countdown in the container. For example, with a width of 596 and a countdown
        // 400 wide, left is (596 - 400) / 2 = 98 and right is 498.
        int countdownLeft = (getWidth() - TMCountdown.WIDTH) / 2;
        int countdownTop = (getHeight() - TMCountdown.HEIGHT) / 2;
        int countdownRight = countdownLeft + TMCountdown.WIDTH;
        int countdownBottom = countdownTop + TMCountdown.HEIGHT;
        getChildAt(3).layout(countdownLeft, countdownTop, countdownRight,
                countdownBottom);

        // The margin is written into the layout params during the current pass, so the parent only
        // uses it on a later layout. The flag keeps it from being rewritten on every pass.
        if (mHasPosition) {
            return;
        }
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.setMargins(0, MARGIN_T, 0, 0);
        mHasPosition = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register the start and stop receivers
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                startReceiver, new IntentFilter("Timer.evt_start"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                stopReceiver, new IntentFilter("Timer.evt_stop"));

        // Bind to the timer service
        Context context = getContext();
        Intent intent = new Intent(context, TimerService.class);
        // BIND_AUTO_CREATE creates the service if needed. This bind is paired with unbindService
        // in onDetachedFromWindow.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receivers are registered on each attach and removed here on every detach.
        super.onDetachedFromWindow();
        // Unregister start event receiver
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                startReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                stopReceiver);

        Context context = getContext();
        // Unbind from the service
        context.unbindService(mConnection);
    }

    /**
     * Shows the countdown background only while the service reports running. Does nothing before
     * the service is bound.
     */
    private void reconfigure() {
        if (mService == null) {
            return;
        }

        if (mService.isRunning()) {
            mCountdownBg.setVisibility(View.VISIBLE);
        } else {
            mCountdownBg.setVisibility(View.GONE);
        }
    }
}
