/*
 * A fixed-size relative layout for a button in the timer finish dialog. init computes its size
 * from source pixel values, and the label child is styled once inflation ends.
 */
package com.valmero.prometronome.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class TMFinishDialogButton extends RelativeLayout {
    private int WIDTH;
    private int HEIGHT;

    /**
     * Scales the 234 x 84 source size by the display-to-source ratio and the normal image scale;
     * the two- and three-argument constructors call it.
     */
    void init() {
        WIDTH = (int) (234 * L.imageDisplayToSourceRatio() * L
                .normalImageScale());
        HEIGHT = (int) (84 * L.imageDisplayToSourceRatio() * L
                .normalImageScale());
    }

    public TMFinishDialogButton(Context context) {
        super(context);
    }

    public TMFinishDialogButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMFinishDialogButton(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The second child must be a TextView, or the cast throws.
        TextView tv = (TextView) getChildAt(1);
        tv.setTypeface(FontUtil.getInstance().getFont(
                "fonts/DINPro_Regular_Normal.ttf"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * L
                .defaultImageScale());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces exactly WIDTH x HEIGHT whatever the parent offers.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }
}
