/*
 * Displays the time signature as "upper/lower": the upper number is Rhythm's beats per bar and the
 * lower is Note.asInt(). The text is set after inflation and re-rendered when Rhythm reports a
 * beats-per-bar change or when the "key_note" preference changes. Both listeners are added in
 * onFinishInflate and removed on detach. The min/max beats-per-bar callbacks are empty, so only
 * onBeatsPerBarChanged reacts.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valmero.prometronome.Note;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;

public class TimeSignatureText extends TextView implements Rhythm.OnBeatsPerBarChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public TimeSignatureText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Rhythm.getInstance().addOnBeatsPerBarChangeListener(this);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        reconfigureText();
    }

    protected void reconfigureText() {
        // Both values are read on the calling thread and captured, while setText is posted, so the
        // text is always set on the UI thread. Example: 7 beats and a note value of 8 show "7/8".
        final int upper = Rhythm.getInstance().getBeatsPerBar();
        final int lower = Note.asInt();
        post(new Runnable() {
            @Override
            public void run() {
                setText(upper + "/" + lower);
            }
        });

    }

    @Override
    public void onMaxBeatsPerBarReached() {
    }

    @Override
    public void onMaxBeatsPerBarExited() {
    }

    @Override
    public void onMinBeatsPerBarReached() {
    }

    @Override
    public void onMinBeatsPerBarExited() {
    }

    @Override
    public void onBeatsPerBarChanged(int newBeatsPerBar) {
        reconfigureText();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Beats-per-bar changes arrive through Rhythm's listener, so only the note preference is
        // watched here.
        if (key.equals("key_note")) {
            reconfigureText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Rhythm.getInstance().removeOnBeatsPerBarChangeListener(this);
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
