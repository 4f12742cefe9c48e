/*
 * Container for the popup panel that is held to a fixed height and slides vertically between a
 * normal and a deepened top as a Deepenable. Both tops are the ScreenLayout panel Y values plus a
 * shared offset, so the offset cancels out of the travel. It takes its normal top on the first
 * layout, and only pushZ and pullZ move it after that.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.ScreenLayout;

public class PopupPanelLayout extends RelativeLayout implements ScreenLayout.Deepenable {

    /**
     * Derived from ScreenLayout scale factors once, at class load.
     */
    private static final int
            HEIGHT = (int) (ScreenLayout.imageDisplayToSourceRatio() * 1144 * ScreenLayout.normalImageScale());

    private static final float
            ROUND_BAR_OFFSET = ScreenLayout.imageDisplayToSourceRatio() * 75 * ScreenLayout.deepenedImageScale();
    public static final float
            NORMAL_TOP = ScreenLayout.normalPopupPanelY() + ROUND_BAR_OFFSET;
    public static final float
            DEEPENED_TOP = ScreenLayout.deepenedPopupPanelY() + ROUND_BAR_OFFSET;

    /**
     * Equals deepenedPopupPanelY minus normalPopupPanelY, since ROUND_BAR_OFFSET cancels.
     */
    private static final float
            Y_DIFF = DEEPENED_TOP - NORMAL_TOP;

    private boolean mHasPosition;

    public PopupPanelLayout(Context context) {
        super(context);
    }

    public PopupPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ScreenLayout.registerDeepenable(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightMode = MeasureSpec.EXACTLY;
        // Width follows the parent's spec; height is always exactly HEIGHT.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(HEIGHT, heightMode));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupPosition();
    }

    protected void setupPosition() {
        // The guard keeps later layouts from undoing a Y set by pushZ or pullZ.
        if (mHasPosition) {
            return;
        }
        setY(NORMAL_TOP);
        mHasPosition = true;
    }

    @Override
    public void pushZ(float deepenRatio) {
        // E.g. NORMAL_TOP 100 and DEEPENED_TOP 160 at ratio 0.25 give 115 here and 145 in pullZ.
        setY(NORMAL_TOP + Y_DIFF * deepenRatio);
    }

    @Override
    public void pullZ(float deepenRatio) {
        setY(NORMAL_TOP + Y_DIFF * (1 - deepenRatio));
    }
}
