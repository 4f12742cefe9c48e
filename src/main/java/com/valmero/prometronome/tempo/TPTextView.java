/*
 * Text view that shows the current bpm in a digital-style font and updates whenever TPAnimation
 * reports a new tempo. Font, text size and listener registration are applied in onFinishInflate,
 * so they take effect only for inflated instances and override any typeface or size set in XML.
 * Measuring uses the same rules as TPScreen.
 */
package com.valmero.prometronome.tempo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.ScreenLayout;

/**
 * tempo界面，显示bpm数字的控件
 */
public class TPTextView extends TextView implements TPAnimation.onTempoValueChangeListener {
    private static final float SOURCE_WIDTH = 152f;
    private static final float SOURCE_HEIGHT = 90f;
    public TPTextView(Context context) {
        super(context);
    }

    public TPTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TPTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTypeface(FontUtil.getInstance().getFont("fonts/ds_digital.ttf"));
        // The text size is in raw pixels, so it scales with the screen's image scales rather than
        // with the user's font size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.imageDisplayToSourceRatio() * 50f * ScreenLayout.normalImageScale());
        TPAnimation.registerTempoValueChangeListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // A non-exact width spec is not respected, and the width falls back to the scaled source
        // width times 0.85.
        if (MeasureSpec.EXACTLY == widthMode) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = (int) (ScreenLayout.popupPanelImageScale() * SOURCE_WIDTH * 0.85f);
        }
        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (MeasureSpec.EXACTLY == heightMode) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Height keeps the 152 to 90 ratio of the width, so a view 129 pixels wide becomes 76
            // pixels high.
            height = (int) (width * SOURCE_HEIGHT / SOURCE_WIDTH);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onTempoValueChanged(int newTempo) {
        // Concatenating with an empty string turns the int into its decimal text, so 120 shows as
        // "120" with no padding.
        setText(newTempo + ""); //显示新的bpm
    }
}
