/*
 * Shows the time signature as "beats/note" in a digital-style typeface on a BPTextView. It updates
 * when Rhythm's beats per bar change or when the "key_note" preference changes. Listeners are
 * attached after inflation, where the initial text is also set, and both are removed on detach.
 * Text updates are posted to the view's queue, so the display changes one UI message after the
 * triggering call.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.Note;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPTextView;

public class TsTextView extends BPTextView implements Rhythm.OnBeatsPerBarChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public TsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The typeface is applied here, after inflation, rather than in the constructor.
        setTypeface(FontUtil.getInstance().getFont("fonts/ds_digital.ttf"));
        Rhythm.getInstance().addOnBeatsPerBarChangeListener(this);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        reconfigureText();
    }

    /*
        Implements Rhythm.OnBeatsPerBarChangeListener
     */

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
    public void onBeatsPerBarChanged(int beatsPerBar) {
        reconfigureText();
    }

    private float mNormalY;
    private boolean mHasPosition;


    /**
     * Reads both numbers immediately and captures them in the runnable, so each posted update
     * shows the values from the moment it was queued; a later change posts its own update.
     * Example: 4 beats and a note value of 4 give "4/4".
     */
    protected void reconfigureText() {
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
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the note value comes from preferences; the beat count comes through
        // onBeatsPerBarChanged.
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
