/*
 * Shows a start/stop toggle for the timer service that reflects whether the service is running,
 * and it handles the notification permission step before a start. Receivers for the timer start
 * and stop events call reconfigure, which reads the bound service's state to set the text and the
 * selected state. Attaching starts and binds the service and re-registers those receivers;
 * detaching unregisters them and unbinds. A tap stops a running or paused timer. Otherwise
 * checknotification decides whether to send a notification, ask for permission, or start directly.
 */
package com.valmero.prometronome.land;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PermissionUtil;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.DinProTextView;

public class TMStartButton extends DinProTextView
                implements View.OnClickListener {

        public TMStartButton(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected void onFinishInflate() {
                super.onFinishInflate();
                setOnClickListener(this);
                // The receivers are stored in fields because onAttachedToWindow and
                // onDetachedFromWindow need the same instances to unregister and re-register them.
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
        }

        @Override
        protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                Context context = getContext();
                Intent intent = new Intent(context, TimerService.class);
                // Starting before binding keeps the service alive after this view unbinds on
                // detach.
                context.startService(intent);
                context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
                // onDetachedFromWindow unregisters both receivers, so a view that is detached and
                // attached again would otherwise stop hearing events; registering here restores
                // them. Unregistering first removes the registration made in onFinishInflate. This
                // keeps each receiver registered once, so reconfigure runs only once per event.
                if (startReceiver != null) {
                        lbm.unregisterReceiver(startReceiver);
                        lbm.registerReceiver(startReceiver, new IntentFilter("Timer.evt_start"));
                }
                if (stopReceiver != null) {
                        lbm.unregisterReceiver(stopReceiver);
                        lbm.registerReceiver(stopReceiver, new IntentFilter("Timer.evt_stop"));
                }
        }

        @Override
        protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(startReceiver);
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
                getContext().unbindService(mConnection);
        }

        /**
         * Text and selected state both track isRunning: a running service shows the stop text and
         * sets selected, and any other state shows the start text and clears it. Nothing happens
         * until the binder has arrived.
         */
        private void reconfigure() {
                if (mService == null) {
                        return;
                }
                if (mService.isRunning()) {
                        this.setText(R.string.stop);
                        this.setSelected(true);
                } else {
                        this.setText(R.string.start);
                        this.setSelected(false);
                }
        }

        @Override
        public void onClick(View v) {
                if (mService == null) {
                        return;
                }
                // A paused timer counts as active here, so tapping while paused stops it rather
                // than starting it again.
                if (mService.isRunning() || mService.isPauseing()) {
                        mService.stop();
                } else {
                     // Starting goes through the notification check rather than calling start
                     // directly.
                     checknotification();
                }

        }


        /**
         * 检查通知栏接口
         */
        public void checknotification() {
                // The preference defaults to true, so notification handling applies until the user
                // declines in the dialog below. Declining stores false, and from then on a start
                // goes straight to mService.start().
                if (UserPreferences.getBoolean("key_post_notification", true)) {
                        // Runtime notification permission is only requested from API level
                        // TIRAMISU onward. Older versions call sendNotification without asking.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                PermissionUtil.checkPermission(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                        new PermissionUtil.ICheckPermissionCallBack() {
                                                @Override
                                                public void onSuccess() {
                                                        // When permission is granted, the service is asked
                                                        // to send a notification. This branch does not call
                                                        // start itself.
                                                        mService.sendNotification();
                                                }
                                                @Override
                                                public void onFailed() {
                                                        // The dialog title is built from the app name string
                                                        // followed by the notification permission title
                                                        // string.
                                                        StringBuffer titleBuffer = new StringBuffer();
                                                        String rightTitle = ProMetronomeApplication.getInstance().getResString(R.string.permission_notification_title);
                                                        titleBuffer.append(ProMetronomeApplication.getInstance().getResString(com.mobile.auth.R.string.app_name)).append(rightTitle);
                                                        String rightContent = ProMetronomeApplication.getInstance().getResString(R.string.permission_notification_content);
                                                        if (TMStartButton.this.getContext() != null){
                                                                PermissionUtil.showPermissionDialog(TMStartButton.this.getContext(), titleBuffer.toString(), rightContent, new PermissionUtil.PermissionDialogListener() {
                                                                        @Override
                                                                        public void onClick(boolean isPass) {
                                                                                if (isPass) {
                                                                                        // The cast requires the view's context to be an
                                                                                        // Activity. The permission result is delivered to
                                                                                        // that Activity's onRequestPermissionsResult with
                                                                                        // request code 105, not to this view.
                                                                                        ActivityCompat.requestPermissions((Activity) TMStartButton.this.getContext(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 105);
                                                                                } else {
                                                                                        // Declining turns the preference off so later starts
                                                                                        // skip the check, and the timer starts without a
                                                                                        // notification.
                                                                                        UserPreferences.commitBoolean("key_post_notification", false);
                                                                                        mService.start();
                                                                                }
                                                                        }
                                                                });
                                                        }
                                                }
                                        });
                        } else {
                                mService.sendNotification();
                        }
                } else {
                        mService.start();
                }
        }

        /**
         * Binder of the timer service. It is null until connected and after a disconnect, which
         * makes reconfigure and onClick no-ops.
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
                        mService = null;
                }

        };

        BroadcastReceiver startReceiver;
        BroadcastReceiver stopReceiver;
}
