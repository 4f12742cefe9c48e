/*
 * Container for the subdivision controls that sits a scaled distance below its parent's top and is
 * hidden whenever the polyrhythm preference is on. It listens to preferences from construction
 * until it is detached. The first layout sets the top margin and the initial visibility, and later
 * polyrhythm changes update the visibility again.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.ScreenLayout;

public class SubdivLayout extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    private boolean mHasPosition;
    /**
     * E.g. at image scale 1.5 the top margin is 432 px.
     */
    private static final int TOP = (int)(288 * ScreenLayout.popupPanelImageScale());

    public SubdivLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubdivLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupPosition();
    }

    protected void setupPosition() {

        // Margin and initial visibility are applied once; a polyrhythm change before this point
        // still calls reconfigure directly.
        if (mHasPosition) {
            return;
        }

        ((RelativeLayout.LayoutParams)getLayoutParams())
                .setMargins(0, TOP, 0, 0);

        reconfigure();
        mHasPosition = true;
    }

    private void reconfigure() {
        // GONE rather than INVISIBLE, so the layout takes no space while polyrhythm is on; a
        // missing key counts as off, leaving it visible.
        if (UserPreferences.getBoolean("key_polyrhythm", false)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("key_polyrhythm")) {
            reconfigure();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
