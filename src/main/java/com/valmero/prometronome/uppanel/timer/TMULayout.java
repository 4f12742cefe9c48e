/*
 * A RelativeLayout that always measures to a fixed WIDTH by HEIGHT and, on its first layout,
 * places itself by setting LEFT and TOP as margins on its own layout params. The four sizes are
 * source pixel values scaled by both L factors, with an extra division by 0.8255208F when
 * H.isTablet() is true.
 */
package com.valmero.prometronome.uppanel.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.prometronome.H;
import com.valmero.prometronome.ui.L;

public class TMULayout extends RelativeLayout {

    private static int LEFT;
    private static int TOP;
    private static int WIDTH;
    private static int HEIGHT;

    static {
        if (H.isTablet()) {
            LEFT = (int) (L.imageDisplayToSourceRatio() * 442 * L.normalImageScale() / 0.8255208F);
            TOP = (int) (L.imageDisplayToSourceRatio() * 9 * L.normalImageScale() / 0.8255208F);
            WIDTH = (int) (L.imageDisplayToSourceRatio() * 114 * L.normalImageScale() / 0.8255208F);
            HEIGHT = (int) (L.imageDisplayToSourceRatio() * 44 * L.normalImageScale() / 0.8255208F);
        } else {
            LEFT = (int) (L.imageDisplayToSourceRatio() * 442 * L.normalImageScale());
            TOP = (int) (L.imageDisplayToSourceRatio() * 9 * L.normalImageScale());
            WIDTH = (int) (L.imageDisplayToSourceRatio() * 114 * L.normalImageScale());
            HEIGHT = (int) (L.imageDisplayToSourceRatio() * 44 * L.normalImageScale());
        }

    }

    private boolean mHasPosition;

    public TMULayout(Context context) {
        super(context);
    }

    public TMULayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMULayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are discarded, so parent constraints never change this size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first; the self-positioning that follows only edits the params,
        // and mHasPosition stops it from repeating on later passes.
        super.onLayout(changed, left, top, right, bottom);

        setupPosition();
    }

    protected void setupPosition() {
        if (mHasPosition) {
            return;
        }

        // The parent must supply MarginLayoutParams, or this cast throws ClassCastException.
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.setMargins(LEFT, TOP, 0, 0);

        mHasPosition = true;
    }
}
