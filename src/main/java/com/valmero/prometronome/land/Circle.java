/*
 * A landscape version of the polyrhythm circle that is visible only while the key_polyrhythm
 * preference is on. Tapping it opens the rhythm config. The constructor registers the click
 * listener and applies the current visibility. Later changes arrive through the inherited
 * preference callback.
 */
package com.valmero.prometronome.land;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.baselib.UserPreferences;

public class Circle extends com.valmero.prometronome.polyrhythm.Circle implements View.OnClickListener {

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        reconfigure();
    }

    private void reconfigure() {
        // The default is false, so the circle stays GONE until the flag is set. GONE also takes it
        // out of the layout.
        if (UserPreferences.getBoolean("key_polyrhythm", false)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (key.equals("key_polyrhythm")) {
            reconfigure();
        }
    }

    @Override
    public void onClick(View v) {
        // The context is cast to Activity, so this view must be inflated with an Activity context
        // or a tap throws ClassCastException.
        RhythmConfigFragment.show((Activity) getContext());
    }
}
