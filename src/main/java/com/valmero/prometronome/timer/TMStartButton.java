/*
 * A start/stop button for the timer that stays bound to TimerService and mirrors its state. When
 * the view is attached it starts and binds the service. Once connected, and again on each
 * "Timer.evt_start" or "Timer.evt_stop" local broadcast, reconfigure switches the label and
 * background between start and stop. A click stops a running or paused timer. Otherwise the click
 * goes through the notification-permission flow in checknotification, which then asks the service
 * to notify or to start. Clicks and refreshes do nothing until the binder has arrived.
 */
package com.valmero.prometronome.timer;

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
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PermissionUtil;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class TMStartButton extends Button implements View.OnClickListener {

    /**
     * The button has a fixed pixel size and top margin, based on 274 x 84 and a 20 px margin
     * scaled by the popup panel factor. onMeasure reports this size whatever the parent's specs
     * allow.
     */
    private static final int WIDTH = (int) (274 * L.popupPanelImageScale());
    private static final int HEIGHT = (int) (84 * L.popupPanelImageScale());

    private static final int MARGIN_T = (int) (20 * L.popupPanelImageScale());

    /**
     * Null before onServiceConnected and after onServiceDisconnected; reconfigure and onClick
     * return early while it is null.
     */
    private TimerService.TimerServiceBinder mService;

    private boolean mHasPosition;

    public TMStartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTypeface(FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf"));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * L.defaultImageScale());
        setOnClickListener(this);
        // Both receivers are kept in fields so onDetachedFromWindow can unregister them. They only
        // refresh the look; the running state is always read from the binder.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(startReceiver = new BroadcastReceiver() {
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(WIDTH, HEIGHT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The top margin is written into the layout params only on the first layout pass. The flag
        // stops it being set again on later passes.
        if (mHasPosition)
            return;
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(0, MARGIN_T, 0, 0);
        mHasPosition = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        Intent intent = new Intent(context, TimerService.class);
        // Starting the service before binding keeps it running after unbindService on detach,
        // unless it stops itself.
        context.startService(intent);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(startReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
        getContext().unbindService(mConnection);
    }

    private void reconfigure() {
        if (mService == null)
            return; // service not bound yet
        // Only isRunning decides the look, so a paused timer shows the start label even though
        // onClick stops it.
        if (mService.isRunning()) {
            setText(R.string.stop);
            setBackgroundResource(R.drawable.timer_btn_stop);
        } else {
            setText(R.string.start);
            setBackgroundResource(R.drawable.timer_btn_start);
        }
    }

    BroadcastReceiver startReceiver;
    BroadcastReceiver stopReceiver;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = (TimerService.TimerServiceBinder) binder;
            reconfigure();
        }
    };

    @Override
    public void onClick(View v) {
        if (mService == null)
            return; // service not bound yet
        if (mService.isRunning() || mService.isPauseing()) {
            mService.stop();
        } else {
            checknotification();
        }
    }

    /**
     * The "key_post_notification" preference, on by default, picks the path. When it is on, API 33
     * and above first check POST_NOTIFICATIONS at runtime, and older versions, which have no
     * runtime grant for it, call sendNotification directly. When it is off, the service is simply
     * started.
     */
    public void checknotification() {
        if (UserPreferences.getBoolean("key_post_notification", true)) {
            if (Build.VERSION.SDK_INT >= 33) {
                PermissionUtil.checkPermission(new String[]{"android.permission.POST_NOTIFICATIONS"}, new PermissionUtil.ICheckPermissionCallBack() {
                    @Override
                    public void onSuccess() {
                        mService.sendNotification();
                    }

                    @Override
                    public void onFailed() {
                        // The dialog title is the app name followed by the permission title
                        // string.
                        StringBuffer appname = new StringBuffer();
                        String remindTitle = ProMetronomeApplication.getInstance().getResString(R.string.permission_notification_title);
                        String appName = ProMetronomeApplication.getInstance().getResString(com.mobile.auth.R.string.app_name);
                        appname.append(appName).append(remindTitle);
                        String remindContent = ProMetronomeApplication.getInstance().getResString(R.string.permission_notification_content);
                        if (getContext() != null) {
                            PermissionUtil.showPermissionDialog(getContext(), appname.toString(), remindContent, new PermissionUtil.PermissionDialogListener() {
                                @Override
                                public void onClick(boolean isOpen) {
                                    if (isOpen) {
                                        // This assumes the view's context is an Activity. The
                                        // result for request code 105 goes to that Activity, not
                                        // to this view.
                                        ActivityCompat.requestPermissions(((Activity) getContext()), new String[]{"android.permission.POST_NOTIFICATIONS"}, 105);
                                    } else {
                                        // Declining turns the preference off, so later clicks go
                                        // straight to mService.start() without asking again.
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

}
