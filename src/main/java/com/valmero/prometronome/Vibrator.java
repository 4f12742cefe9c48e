/*
 * Vibrates the device briefly on beat 0 of each broadcast beat while the vibrate preference is on.
 * It watches that preference and registers or unregisters its local receiver for EVT_BEAT to
 * match, and release() undoes both registrations.
 */
package com.valmero.prometronome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class Vibrator implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Context mContext;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // Missing extras fall back to beat 0 and not muted, so an EVT_BEAT with no extras
            // still vibrates.
            int index = i.getIntExtra("index", 0);
            boolean isMuted = i.getBooleanExtra("is_muted", false);
            onBeat(index, isMuted);
        }
    };
    private android.os.Vibrator mSystemVibrator;

    /**
     * Gets the vibrator from the application context but uses the given context for local
     * broadcasts. It registers for beats right away if the preference is already on.
     */
    public Vibrator(Context context){
        mSystemVibrator = (android.os.Vibrator)ProMetronomeApplication.getInstance()
                .getSystemService(Context.VIBRATOR_SERVICE);
        mContext = context;
        reconfigure();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Called at construction and on each change of key_vibrate. Turning the preference off stops
     * beat handling but keeps the preference listener.
     */
    private void reconfigure(){
        if(UserPreferences.getBoolean("key_vibrate", false)) {
            LocalBroadcastManager
                    .getInstance(mContext)
                    .registerReceiver(receiver, new IntentFilter("EVT_BEAT"));
        } else {
            LocalBroadcastManager
                    .getInstance(mContext)
                    .unregisterReceiver(receiver);
        }
    }

    /**
     * Stops following the preference and the beats, for the activity's destroy.
     */
    public void release(){
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager
                .getInstance(mContext)
                .unregisterReceiver(receiver);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("key_vibrate".equals(key))
            reconfigure();
    }

    private void onBeat(int beatIdx, boolean isMuted){
        if(isMuted)
            return;

        // Only beat index 0 vibrates, and every other beat is ignored.
        if(0 == beatIdx){
            // A daemon one-shot timer runs the 90 ms vibration off the thread that delivers the
            // broadcast. It cancels itself after its single task so that its thread ends.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mSystemVibrator.vibrate(90);
                    timer.cancel();
                }
            }, 0);
        }
    }
}
