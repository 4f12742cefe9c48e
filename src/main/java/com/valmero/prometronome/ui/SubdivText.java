/*
 * Shows the saved subdivision preference as text in a symbol typeface, and hides itself while the
 * polyrhythm preference is on. The text is read once after inflation and again whenever
 * "key_subdiv" changes. Visibility is only updated when "key_polyrhythm" changes, so until then
 * the view keeps the visibility it was inflated with. The preference listener is held only while
 * the view is attached to a window.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;

public class SubdivText extends TextView implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SubdivText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTypeface(FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf"));
        // Sets the text from the saved value before any change event can arrive; with no saved
        // value the text is empty.
        reconfigureText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetachedFromWindow();
    }

    protected void reconfigureText() {
        String subdivText = UserPreferences.getString("key_subdiv", "");
        setText(subdivText);
    }

    protected void reconfigure() {
        boolean isPolyrhythm = UserPreferences.getBoolean("key_polyrhythm", false);
        if (isPolyrhythm) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key drives a different update: a subdivision change rewrites the text, and a
        // polyrhythm change only toggles visibility.
        if (key.equals("key_subdiv")) {
            reconfigureText();
        } else if (key.equals("key_polyrhythm")) {
            reconfigure();
        }
    }
}
