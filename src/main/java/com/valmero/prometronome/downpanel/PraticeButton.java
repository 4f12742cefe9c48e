/*
 * An image button with a fixed scaled size and bottom margin that, when clicked, plays the click
 * sound and calls PRAnimation.open on the hosting activity.
 */
package com.valmero.prometronome.downpanel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmero.prometronome.practice.PRAnimation;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;

public class PraticeButton extends ImageView implements View.OnClickListener {

    /**
     * Sizes are source-image units scaled to display pixels and truncated; with both factors at 1
     * the button is 74 by 86 px with a 30 px bottom margin.
     */
    public static final int WIDTH = (int) (74 * L.imageDisplayToSourceRatio() * L.normalImageScale());
    public static final int HEIGHT = (int) (86 * L.imageDisplayToSourceRatio() * L.normalImageScale());
    public static final int MARGIN_BOTTOM = (int) (30 * L.imageDisplayToSourceRatio() * L.normalImageScale());

    private boolean mHasPosition;

    public PraticeButton(Context context) {
        super(context);
    }
    
    public PraticeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraticeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    /**
     * Sets the bottom margin once, on the first layout; the layout params must be
     * MarginLayoutParams or the cast fails.
     */
    protected void setupPosition() {
        if(mHasPosition) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        margins.setMargins(0, 0, 0, MARGIN_BOTTOM);
        mHasPosition = true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and measures exactly WIDTH by HEIGHT.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playClick();
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity context = (Activity) this.getContext();
        PRAnimation.open(context);
    }
}
