/*
 * A RelativeLayout that replaces the sizes it is given with fixed base dimensions of 440 by 432,
 * each multiplied by the same two factors from L. After its first layout it shifts itself upward
 * once, by 23 scaled the same way. The shift is applied through setY, so it moves where the view
 * is drawn without changing the layout its parent computed.
 */
package com.valmero.prometronome.downpanel.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.L;

public class WheelLayout extends RelativeLayout {

    /**
     * Set after the first upward shift, so later layout passes leave the position alone.
     */
    private boolean mHasPosition;

    public WheelLayout(Context context) {
        super(context);
    }

    public WheelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout pass. The guard inside setupPosition limits the shift to the
        // first pass.
        setupPosition();
    }

    protected void setupPosition() {
        if(mHasPosition) return;
        float delta = (L.imageDisplayToSourceRatio() * 23 * L.normalImageScale());
        // The shift is relative to the current Y, so without the flag each relayout would push the
        // view further up by delta.
        setY(getY() - delta);
        mHasPosition = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec's mode is kept, and it is reused for the height spec, so the height
        // mode the parent passed is ignored.
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // If both factors are 1.0, the result is 440 by 432. The int cast drops any fraction.
        int width = (int) (L.imageDisplayToSourceRatio() * 440.0F * L.normalImageScale());
        int height = (int) (L.imageDisplayToSourceRatio() * 432.0F * L.normalImageScale());

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, mode),
                MeasureSpec.makeMeasureSpec(height, mode));
    }
}
