/*
 * Pause and resume button that mirrors TimerService state. On attach it starts and binds the
 * service. Once bound, and on each start, stop, pause or resume broadcast, reconfigure reads the
 * binder and shows resume, shows pause, or hides the button. Clicks toggle pause and resume
 * through the same binder. The receivers are registered after inflation and removed on detach,
 * together with the unbind.
 */
package com.valmero.prometronome.timer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class TMPauseButton extends Button implements View.OnClickListener {
    private final static int WIDTH = (int) (L
            .popupPanelImageScale() * 274f);
    private final static int HEIGHT = (int) (L
            .popupPanelImageScale() * 84f);
    /**
     * The top and right margins are applied once, on the first layout.
     */
    private final static int MARGIN_T = (int) (L
            .popupPanelImageScale() * 20f);
    private final static int MARGIN_R = (int) (L
            .popupPanelImageScale() * 10f);
    private boolean mHasPosition;
    // ------------ TimerService connection -------------------------------
    private TimerService.TimerServiceBinder mService;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to TimerService, cast the IBinder to its binder
            mService = (TimerService.TimerServiceBinder) service;
            // Syncs immediately on bind, because reconfigure ignores any broadcast that arrives
            // while mService is still null.
            reconfigure();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Cleared so that reconfigure and onClick do nothing until the service reconnects.
            mService = null;
        }
    };
    // ^^^^^^^^^^^^ TimerService connection ^^^^^^^^^^^^^^^^^^^^^^^
    // ------------ start / stop event receiver -------------------------------
    BroadcastReceiver startReceiver;
    /**
     * Kept in fields so onDetachedFromWindow can unregister the same instances that were
     * registered.
     */
    BroadcastReceiver stopReceiver;
    BroadcastReceiver pauseReceiver;
    BroadcastReceiver resumeReceiver;
    // ^^^^^^^^^^^^ start / stop event receiver ^^^^^^^^^^^^^^^^^^^^^^^^

    public TMPauseButton(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Typeface tf = FontUtil.getInstance().getFont(
                "fonts/DINPro_Regular_Normal.ttf");
        setTypeface(tf);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                45 * L.defaultImageScale());
        setOnClickListener(this);
        // Register start_event receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                startReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The intent carries nothing used here; the new state is always read from
                        // the binder.
                        reconfigure();
                    }
                }, new IntentFilter("Timer.evt_start"));
        // Register stop_event receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                stopReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        reconfigure();
                    }
                }, new IntentFilter("Timer.evt_stop"));
        // Register pause_event receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                pauseReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        reconfigure();
                    }
                }, new IntentFilter("Timer.evt_pause"));
        // Register resume_event receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                resumeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        reconfigure();
                    }
                }, new IntentFilter("Timer.evt_resume"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only setMeasuredDimension is called, so the parent's specs are ignored.
        setMeasuredDimension(WIDTH, HEIGHT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHasPosition) {
            // We have put it to the right position, leave.
            return;
        }
        // Position the button
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMargins(0, MARGIN_T, MARGIN_R, 0);
        mHasPosition = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Start the timer service
        Context cxt = getContext();
        Intent intent = new Intent(cxt, TimerService.class);
        // startService keeps the service alive after unbindService in onDetachedFromWindow; with
        // bindService alone, an auto-created service ends once its last client unbinds.
        cxt.startService(intent);
        // Bind to the timer service
        cxt.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                startReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                stopReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                pauseReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                resumeReceiver);
        Context context = getContext();
        // Unbind from the service
        context.unbindService(mConnection);
    }

    /**
     * The paused state is checked before the running state, so a paused timer shows resume even if
     * isRunning also returns true. When neither is true, the button is hidden.
     */
    private void reconfigure() {
        if (mService == null) {
            return;
        }
        if (mService.isPauseing()) {
            setText(R.string.timer_resume);
            setBackgroundResource(R.drawable.timer_btn_resume);
            setVisibility(VISIBLE);
        } else if (mService.isRunning()) {
            setText(R.string.timer_pause);
            setBackgroundResource(R.drawable.timer_btn_start);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before binding are ignored.
        if (mService == null) {
            return;
        }
        // Any state that is not paused leads to pause(); reconfigure hides the button when the
        // service reports neither paused nor running.
        if (mService.isPauseing()) {
            mService.resume();
        } else {
            mService.pause();
        }
    }

}
