/*
 * Positions the pro flag of the polyrhythm panel. Once, after its first layout, it gets a right
 * margin equal to half of the screen width not covered by Background.WIDTH.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.valmero.prometronome.ui.AbstractProFlag;
import com.valmero.prometronome.ui.L;

/**
 * Pro Flag.
 */
public class ProFlag extends AbstractProFlag {

    /**
     * Example: a 1080 px wide screen and a Background.WIDTH of 900 give (int)((1080 - 900) / 2.0)
     * = 90.
     */
    private static final int RIGHT = (int) ((L.screenWidthPx() - Background.WIDTH) / 2.0f);
    private boolean mHasPosition;

    public ProFlag(Context context) {
        super(context);
    }

    public ProFlag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProFlag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    protected void setupPosition() {
        // Runs on every layout pass but writes the margin only the first time.
        if (mHasPosition) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMargins(0, 0, RIGHT, 0);
        mHasPosition = true;
    }

}
