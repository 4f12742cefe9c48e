/*
 * Shows a pause/resume toggle for the timer service and forwards taps to it. On inflation it
 * registers four local broadcast receivers for the timer start, stop, pause and resume events, and
 * each one calls reconfigure to redraw from the service's current state. Attaching to a window
 * starts and binds the service. The binder arrives later in mConnection, which stores it in
 * mService and redraws once. Until that happens, reconfigure and onClick do nothing; detaching
 * unregisters the receivers and unbinds.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.ui.DinProTextView;

public class TMPauseButton extends DinProTextView
                implements View.OnClickListener {

        public TMPauseButton(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected void onFinishInflate() {
                super.onFinishInflate();
                setOnClickListener(this);
                // Each receiver is kept in a field so onDetachedFromWindow can unregister the same
                // instance. All four behave the same way and differ only in the event action they
                // match.
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(startReceiver = new BroadcastReceiver(){
                        @Override
                        public void onReceive(Context context, Intent intent) {
                                reconfigure();
                        }
                }, new IntentFilter("Timer.evt_start"));
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(stopReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                                reconfigure();
                        }
                }, new IntentFilter("Timer.evt_stop"));
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(pauseReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                                reconfigure();
                        }
                }, new IntentFilter("Timer.evt_pause"));
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(resumeReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                                reconfigure();
                        }
                }, new IntentFilter("Timer.evt_resume"));
        }

        @Override
        protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                Context context = getContext();
                Intent intent = new Intent(context, TimerService.class);
                // Starting the service before binding keeps it running after this view unbinds, so
                // the timer is not tied to the button's lifetime.
                context.startService(intent);
                // BIND_AUTO_CREATE creates the service if needed. mService stays null until
                // onServiceConnected runs, which happens asynchronously after this call returns.
                context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(startReceiver);
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resumeReceiver);
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pauseReceiver);
                getContext().unbindService(mConnection);
        }

        /**
         * Maps service state to appearance. Paused shows the resume label and drawable; running
         * shows the pause label on the start drawable. Anything else hides the button but keeps
         * its layout space, because it uses INVISIBLE rather than GONE.
         */
        private void reconfigure() {
                if (mService == null) {
                        return;
                }
                // Paused is tested first, so it takes precedence even if isRunning would also
                // report true.
                if (mService.isPauseing()) {
                        this.setText(R.string.timer_resume);
                        this.setBackgroundResource(R.drawable.timer_btn_resume);
                        this.setVisibility(View.VISIBLE);
                } else {
                        if (mService.isRunning()) {
                                this.setText(R.string.timer_pause);
                                this.setBackgroundResource(R.drawable.timer_btn_start);
                                this.setVisibility(View.VISIBLE);
                        } else {
                                this.setVisibility(View.INVISIBLE);
                        }
                }
        }

        /**
         * The label is not changed here; it only changes when one of the registered timer events
         * is received and calls reconfigure.
         */
        @Override
        public void onClick(View v) {
                // Taps made before the service is bound are ignored.
                if (mService == null) {
                        return;
                }
                if (mService.isPauseing()) {
                        mService.resume();
                } else {
                        mService.pause();
                }
        }

        /**
         * Binder of the timer service; it is null before binding completes and after a disconnect.
         */
        private TimerService.TimerServiceBinder mService;

        private ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                        mService = (TimerService.TimerServiceBinder) binder;
                        reconfigure();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                        // Clearing the reference makes reconfigure and onClick no-ops until the
                        // service connects again.
                        mService = null;
                }

        };
        BroadcastReceiver startReceiver;
        BroadcastReceiver stopReceiver;
        BroadcastReceiver pauseReceiver;
        BroadcastReceiver resumeReceiver;
}
