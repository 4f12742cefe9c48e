/*
 * Flashes the current tempo in BPM over the screen each time an "EVT_BPM_CHG" local broadcast
 * arrives. The flash fades the whole layout's alpha from 1 to 0 over one bar's duration. Whether
 * the receiver is registered follows the "key_flash_screen_tempo" preference, which is checked on
 * attach and again whenever that key changes. The preference listener itself lives from attach to
 * detach. The child tempo_change_text is looked up after inflation and is rewritten on every
 * flash.
 */
package com.valmero.prometronome.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;

public class TempoChangeMask extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener {
    public TempoChangeMask(Context context) {
        super(context);
    }

    public TempoChangeMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempoChangeMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    TextView mTextView;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.tempo_change_text);
    }

    private void showTempoChangeMask() {
        // barDuration() is multiplied by 1000 and truncated to an int to give the fade length in
        // ms; for example, 2.5 gives a 2500 ms fade.
        mTextView.setText("" + Rhythm.getInstance().getBeatsPerMin());
        ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f).setDuration((int) (Rhythm.getInstance().barDuration() * 1000)).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reconfigure();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        // Unregisters the receiver whatever the preference says, so no tempo broadcast reaches the
        // view after detach.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("key_flash_screen_tempo".equals(key)) {
            reconfigure();
        }
    }

    private void reconfigure() {
        // Defaults to false, so the flash stays off until the preference is set.
        boolean enabled = UserPreferences.getBoolean("key_flash_screen_tempo", false);
        if (enabled)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("EVT_BPM_CHG"));
        else
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * A field initializer, so the receiver already exists when onAttachedToWindow first calls
     * reconfigure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTempoChangeMask();
        }
    };
}
