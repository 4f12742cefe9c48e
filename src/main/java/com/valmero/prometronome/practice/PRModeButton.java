/*
 * Square on/off switch image, 78 scaled units per side, used for the popup's mode choices. It
 * keeps no state of its own: turnOn and turnOff only swap the drawable, and callers decide which
 * one to show. After inflation it always starts off.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class PRModeButton extends ImageView {

    private static final int HEIGHT = (int) (78 * ScreenLayout.popupPanelImageScale());
    private static final int WIDTH = HEIGHT;

    public PRModeButton(Context context) {
        super(context);
    }

    public PRModeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRModeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* (non-Javadoc)
     * @see android.widget.ImageView#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        turnOff();
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's spec; both sides are forced to the same exact size.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }
    
    /**
     * Calling this twice just sets the same drawable again.
     */
    public void turnOn() {
        setImageResource(R.drawable.settings_switch_btn_on);
    }

    public void turnOff() {
        setImageResource(R.drawable.settings_switch_btn_off);
    }
}
