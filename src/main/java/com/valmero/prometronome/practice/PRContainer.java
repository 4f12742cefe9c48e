/*
 * Holds the practice popup's content at a fixed size. Once inflated, it has Practice load either
 * the warmup or the automator screen into the hosting activity, depending on the stored mode. Its
 * width uses the popup panel scale, while its height uses the normal image scale times the
 * display-to-source ratio.
 */
package com.valmero.prometronome.practice;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.ScreenLayout;

public class PRContainer extends RelativeLayout {
    
    private static final int WIDTH = (int) (600*ScreenLayout.popupPanelImageScale());
    private static final int HEIGHT = (int) (550 * ScreenLayout.normalImageScale() * ScreenLayout.imageDisplayToSourceRatio());

    public PRContainer(Context context) {
        super(context);
    }

    public PRContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /* (non-Javadoc)
     * @see android.widget.RelativeLayout#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        if (Practice.getInstance().getModeWarmup()) {
            // The context is cast to Activity, so this view must be inflated with an Activity
            // context or the cast throws.
            Practice.getInstance().loadWarmup((Activity) getContext());
        } else {
            Practice.getInstance().loadAutomator((Activity) getContext());
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to EXACTLY, so parent constraints and wrap_content have no
        // effect.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY), 
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }


}
