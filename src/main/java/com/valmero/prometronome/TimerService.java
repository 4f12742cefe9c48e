/*
 * Runs a countdown timer as a bound service. A runnable on a private handler thread handles one
 * second per run and reposts itself. Each tick broadcasts the elapsed and remaining time locally
 * and, once a notification exists, updates that notification. Clients drive the timer through
 * TimerServiceBinder. sendNotification() puts the service in the foreground and then calls
 * start(), while the binder's start() begins a count with no notification. Pause, resume and stop
 * swap or flag the shared runnable around one elapsed-seconds counter. The service also binds
 * PlayService so the timer can start or stop metronome playback according to user preferences.
 */
package com.valmero.prometronome;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.ui.SoundManager;

public class TimerService extends Service {
    public static final String EVT_START = "Timer.evt_start";
    public static final String EVT_STOP = "Timer.evt_stop";
    public static final String EVT_FINISH = "Timer.evt_finish";
    public static final String EVT_ON_SECOND = "Timer.evt_on_second";
    public static final String EVT_PAUSE = "Timer.evt_pause";
    public static final String EVT_RESUME = "Timer.evt_resume";
    public static final String EXTRA_TOTAL_SECONDS = "Timer.extra_total_seconds";
    /**
     * Unlike the neighbouring keys, this one is built by CommonUtil.prefix from the class, so
     * receivers must read it through this constant rather than a literal.
     */
    public static final String EXTRA_ESCAPED_SECONDS = CommonUtil.prefix("extra_escaped_seconds", TimerService.class);
    public static final String EXTRA_TIME_STR = "Timer.extra_time_str";

    /**
     * Ticks run on this thread's looper rather than the main thread, and mHandler posts to it.
     */
    private HandlerThread mWorkerThread;
    private Handler mHandler;
    private TMRunnable mRunnable;
    /**
     * Seconds counted since start() or the last cycle. The count is kept across pause and resume,
     * and reset by start() and at each cycle.
     */
    private int mEcapedSeconds = 0;
    /**
     * Length of one countdown in seconds, read from the minutes preference at construction and
     * again at each start().
     */
    private int _TOTAL_SECONDS;

    /**
     * True only between pause() and the next resume() or stop(). The binder reports it.
     */
    private boolean mIsPauseing;

    public static final String DURATION_PREFERENCE = "timer_duration";
    public static final String CUSTOM_DURATION = "custom_duration";

    private NotificationManager mNotificationManager;
    /**
     * Both are set only by sendNotification(), and a tick updates the notification only while both
     * are non-null.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * Timer length in minutes, 5 when never saved, so a fresh install counts 300 seconds.
     */
    public static int getDuration(){
        return UserPreferences.getInt(DURATION_PREFERENCE, 5);
    }

    public static void saveDuration(int minutes){
        UserPreferences.commitInt(DURATION_PREFERENCE, minutes);
    }

    @Override
    public void onCreate() {
        // The worker thread must be started before its looper is taken for the handler.
        mWorkerThread = new HandlerThread(getClass().getName());
        mWorkerThread.start();
        mHandler = new Handler(mWorkerThread.getLooper());
        /* to start or stop Play Service() */
        bindService(new Intent(this, PlayService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    private PlayService.PlayServiceBinder mPlayServiceBinder;
    /**
     * Binding is asynchronous, so mPlayServiceBinder stays null until onServiceConnected runs, and
     * again after a disconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayServiceBinder = (PlayService.PlayServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayServiceBinder = null;
        }
    };

    @Override
    public void onDestroy() {
        // A tick that begins after the interrupt sees Thread.interrupted() and returns, and
        // quitting the looper drops the pending ticks.
        mWorkerThread.interrupt();
        mWorkerThread.quit();
        unbindService(mConnection);
    }

    private final IBinder mBinder = new TimerServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Handle returned from onBind. Its methods run on the caller's thread and forward to the
     * service's private methods, while the ticks run on the worker thread.
     */
    public class TimerServiceBinder extends Binder {
        public boolean isRunning() {
            // A paused timer reports false here because pause() drops the runnable, so use
            // isPauseing() to tell paused from stopped.
            return mRunnable != null;
        }
        public boolean isPauseing() {return mIsPauseing;}
        /**
         * Starts a count without a notification: with the manager cleared, every tick skips the
         * notification update.
         */
        public void start() {
            mNotificationManager = null; //have to instantiate notification manager when notification is ready.
            TimerService.this.start();
        }
        public void sendNotification() {
            TimerService.this.sendNotification();
        }
        public void stop() {
            TimerService.this.stop();
        }
        public void pause() { TimerService.this.pause(); }
        public void resume() { TimerService.this.resume(); }
    }

    public TimerService(){
        // The constructor reads the preference once, and start() reads it again so that a duration
        // saved between runs takes effect.
        _TOTAL_SECONDS = getDuration() * 60;
    }

    /**
     * Stores the custom length and also makes it the active duration, so the next start() uses it.
     */
    public static void setCustomDuration(int minutes){
        UserPreferences.commitInt(CUSTOM_DURATION, minutes);
        saveDuration(minutes);
    }

    public static int getCustomDuration(){
        return UserPreferences.getInt(CUSTOM_DURATION, 60);
    }

    /**
     * Resets the count and posts a fresh runnable at once, so the first tick shows the full time,
     * for example 05:00 for the default 5 minutes.
     */
    private void start(){
        mEcapedSeconds = 0;
        mIsPauseing = false;
        mRunnable = new TMRunnable();
        _TOTAL_SECONDS = getDuration() * 60;
        mHandler.post(mRunnable);
        Intent evt =  new Intent(EVT_START);
        LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance())
                .sendBroadcast(evt);

        // start playing when option checked and not already playing
        if(UserPreferences.getBoolean("key_start_with_timer", false)
                && mPlayServiceBinder != null
                && AudioTrack.PLAYSTATE_PLAYING != mPlayServiceBinder.getPlayState()) {
            // Playback starts only if the PlayService connection has already arrived; until then
            // the binder is null and the option has no effect.
            mPlayServiceBinder.play(this);
        }
    }

    /**
     * One countdown loop, in which each run() handles one second and then reposts itself on
     * mHandler. A stopped instance is ended by its own flag, because stop() does not remove
     * callbacks that are already posted.
     */
    class TMRunnable implements Runnable{
        /**
         * Set by stop() from the binder's thread and checked at the top of run(), so a callback
         * that is already queued does nothing.
         */
        private boolean _isStoped;

        public TMRunnable(){
        }

        @Override
        public void run() {
            if(_isStoped || Thread.interrupted())
                return;

            // With 300 total and 299 elapsed, 1 second remains, which gives minutes 0, seconds 1
            // and "00:01". Minutes are not capped at 59, so a 90-minute timer starts at "90:00".
            int ramianSeconds = _TOTAL_SECONDS - mEcapedSeconds;
            Intent evt = new Intent(EVT_ON_SECOND);
            evt.putExtra(EXTRA_TOTAL_SECONDS, _TOTAL_SECONDS);
            evt.putExtra(EXTRA_ESCAPED_SECONDS, mEcapedSeconds);

            final int remainMinutes = ramianSeconds / 60;
            final int remainSeconds = ramianSeconds % 60;
            final String timeStr = String.format("%02d:%02d", remainMinutes, remainSeconds);
            evt.putExtra(EXTRA_TIME_STR, timeStr);
            LocalBroadcastManager
                    .getInstance(ProMetronomeApplication.getInstance())
                    .sendBroadcast(evt);

            // The notification id matches the one from sendNotification(), so notify() replaces
            // that notification instead of adding another.
            if(mBuilder != null && mNotificationManager != null) {
                mBuilder.setContentText(getString(R.string.timer_service_is_running, remainMinutes, remainSeconds));
                mNotificationManager.notify(R.string.timer_service_is_running, mBuilder.build());
            }

            // Elapsed runs from 0 up to the total inclusive. A 300-second timer therefore
            // broadcasts 301 ticks, from 05:00 down to 00:00, and the else branch runs on the
            // 00:00 tick.
            if(mEcapedSeconds < _TOTAL_SECONDS){
                ++ mEcapedSeconds;
                mHandler.postDelayed(this, 1000); // loop again in 1 second
            } else {
                boolean cycleTimer = UserPreferences.getBoolean("key_cycle_timer", false);
                // Cycling restarts the count at 0 with the same total and plays a ding, and the
                // next tick, one second later, shows the full time again.
                if(cycleTimer) {
                    mEcapedSeconds = 0;
                    mHandler.postDelayed(this, 1000); // loop again in 1 second
                    SoundManager.getInstance().playDing();
                } else {
                    // The finish event carries the total; after it come the ding, the optional
                    // playback stop, and then stop().
                    evt = new Intent(EVT_FINISH);
                    evt.putExtra(EXTRA_TOTAL_SECONDS, _TOTAL_SECONDS);
                    LocalBroadcastManager
                            .getInstance(ProMetronomeApplication.getInstance())
                            .sendBroadcast(evt);
                    SoundManager.getInstance().playDing();
                    if(UserPreferences.getBoolean("key_stop_with_timer", false)) {
                        if(AudioTrack.PLAYSTATE_PLAYING == mPlayServiceBinder.getPlayState())
                            mPlayServiceBinder.stop();
                    }
                    // Runs on the worker thread and clears mRunnable, so isRunning() turns false
                    // once the count finishes.
                    TimerService.this.stop();
                }
            }
        }

        public void stop(){
            _isStoped = true;
        }
    }

    /**
     * Flags the current runnable instead of removing callbacks, so a queued tick returns without
     * broadcasting. The elapsed count is left until the next start(), and stopForeground(true)
     * also removes the notification.
     */
    private void stop(){
        mIsPauseing = false;
        if(mRunnable != null){
            mRunnable.stop();
            mRunnable = null;
        }
        LocalBroadcastManager
                .getInstance(ProMetronomeApplication.getInstance())
                .sendBroadcast(new Intent(EVT_STOP));
        stopForeground(true);
    }

    /**
     * Unlike stop(), this clears every pending message on the handler, so the next tick is
     * cancelled outright. The elapsed count is kept for resume().
     */
    private void pause() {
        mRunnable.stop();
        mHandler.removeCallbacksAndMessages(null);
        mIsPauseing = true;
        mRunnable = null;
        LocalBroadcastManager
                .getInstance(ProMetronomeApplication.getInstance())
                .sendBroadcast(new Intent(EVT_PAUSE));
    }

    /**
     * Posts a fresh runnable immediately, so the second reached before pausing is broadcast at
     * once, and counting then continues toward the same total.
     */
    private void resume(){
        mIsPauseing = false;
        mRunnable = new TMRunnable();
        mHandler.post(mRunnable);
        LocalBroadcastManager
                .getInstance(ProMetronomeApplication.getInstance())
                .sendBroadcast(new Intent(EVT_RESUME));
    }

    /**
     * Builds the ongoing notification, enters the foreground and only then calls start(). The
     * manager and builder must be set first so that the ticks update this notification.
     */
    public void sendNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = "timer_service_channel_id";
        String channelName = "Timer Service Channel";

        // Notification channels exist only from Android 8.0 (API 26); earlier versions get the
        // manager without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(channel);
        } else {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        // The initial text shows the total, for example 300 seconds as 5 and 0, and each tick then
        // overwrites it with the remaining time.
        mBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(com.mobile.auth.R.string.app_name))
                .setContentText(getString(R.string.timer_service_is_running, _TOTAL_SECONDS/60, _TOTAL_SECONDS%60))
                .setContentIntent(pendingIntent);
        // The string resource id doubles as the notification id, which is the same id each tick
        // passes to notify().
        int notificationId = R.string.timer_service_is_running;
        // Android 10 or above: start foreground with the media playback service type
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notificationId, mBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(notificationId, mBuilder.build());
        }
        start();
    }

}
