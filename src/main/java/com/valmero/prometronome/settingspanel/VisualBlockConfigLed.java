/*
 * Draws an LED indicator made of two stacked images: child 0 is the unlit icon, placed inside an
 * inset rectangle, and child 1 is the highlight image, which fills the view. The view's size is
 * fixed to the highlight bitmap scaled for the display. turnOn and turnOff fade the highlight's
 * alpha, and only from a fully off or fully on state.
 */
package com.valmero.prometronome.settingspanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.ScreenLayout;

public class VisualBlockConfigLed extends RelativeLayout {
    /**
     * Sizes and the inset rectangle are computed in onFinishInflate and then used by onMeasure and
     * onLayout.
     */
    private int mIcHlWidth;
    private int mIcHlHeight;
    private int mIcL;
    private int mIcT;
    private int mIcR;
    private int mIcB;
    private ImageView mHl;
    private boolean mHasPosition;

    public VisualBlockConfigLed(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public VisualBlockConfigLed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualBlockConfigLed(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child 1 must be an ImageView holding a BitmapDrawable, or the casts below throw.
        mHl = (ImageView) getChildAt(1);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        BitmapDrawable bmpDrawable = (BitmapDrawable) mHl.getDrawable();
        Bitmap highlightIc = bmpDrawable.getBitmap();
        // getScaledWidth converts the bitmap's size to the display's density, and normalImageScale
        // then scales it further.
        mIcHlWidth = (int) (highlightIc.getScaledWidth(dm) * ScreenLayout
                .normalImageScale());
        mIcHlHeight = (int) (highlightIc.getScaledHeight(dm) * ScreenLayout
                .normalImageScale());
        // Centres a 16-by-14 source-unit icon inside the highlight. Example with both factors at 1
        // and a width of 40: mIcL = (40-16)/2 = 12 and mIcR = 28.
        mIcL = (int) ((mIcHlWidth - 16 * ScreenLayout
                .imageDisplayToSourceRatio() * ScreenLayout
                .normalImageScale()) / 2f);
        mIcT = (int) ((mIcHlHeight - 14 * ScreenLayout
                .imageDisplayToSourceRatio() * ScreenLayout
                .normalImageScale()) / 2f);
        mIcR = mIcHlWidth - mIcL;
        mIcB = mIcHlHeight - mIcT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view is always exactly the size of the
        // highlight.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mIcHlWidth,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mIcHlHeight,
                MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed once; later layout passes leave them where they are.
        if (mHasPosition)
            return;
        View inactive = getChildAt(0);
        View active = getChildAt(1);
        inactive.layout(mIcL, mIcT, mIcR, mIcB);
        active.layout(0, 0, mIcHlWidth, mIcHlHeight);

        // Negative horizontal margins, scaled like the icon, pull neighbouring views closer;
        // setLayoutParams asks the parent for a new layout.
        int marginRight = (int) (-14 * ScreenLayout
                .imageDisplayToSourceRatio() * ScreenLayout
                .normalImageScale());
        int marginLeft = (int) (-10 * ScreenLayout
                .imageDisplayToSourceRatio() * ScreenLayout
                .normalImageScale());
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.setMargins(marginLeft, 0, marginRight, 0);
        setLayoutParams(lp);

        mHasPosition = true;
    }

    public void turnOn() {
        // The exact check means a call made while a fade is in progress, with alpha between 0 and
        // 1, does nothing.
        if (mHl.getAlpha() == 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mHl, "alpha",
                    new float[] { 0, 1 }).setDuration(100);
            animator.start();
        }
    }

    public void turnOff() {
        // Same rule as turnOn: it fades only from fully lit.
        if (mHl.getAlpha() == 1) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mHl, "alpha",
                    new float[] { 1, 0 }).setDuration(100);
            animator.start();
        }
    }
}
