/*
 * Linear container for the polyrhythm display. It is visible only while the key_polyrhythm
 * preference is true and is removed from layout (GONE) otherwise. Visibility is checked again on
 * every layout pass and whenever that key changes. Tapping anywhere on it starts the deepen
 * animation on the hosting activity.
 */
package com.valmero.prometronome.uppanel.polyrhythm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.blackpixels.BPLinearLayout;
import com.valmero.prometronome.ui.L;

public class Layout extends BPLinearLayout implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener
{
    public Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The whole container acts as a single button.
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Checking again on each layout pass keeps visibility in step with the preference, even
        // without a change event.
        reconfigure();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("key_polyrhythm")){
            reconfigure();
        }
    }

    private void reconfigure(){
        if (UserPreferences.getBoolean("key_polyrhythm", false)){
            setVisibility(View.VISIBLE);
        }else{
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The view's context must be an Activity, or this cast fails.
        L.pushZ((Activity) getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
