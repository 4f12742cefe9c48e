/*
 * A square image view of fixed size that shows an on or off switch picture, chosen by turnOn or
 * turnOff.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.ui.L;

public class PRSubModeButton extends ImageView {
   /**
    * Worked out once when the class loads, so the popup scale must already be available then. For
    * example, a scale of 1 gives 46 px.
    */
   private final static int HEIGHT = (int) (78 * L.popupPanelImageScale() * 0.6);
   private final static int WIDTH  = HEIGHT;

    public PRSubModeButton(Context context) {
        super(context);
    }

    public PRSubModeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRSubModeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact size whatever the parent asks, while still letting ImageView do its own
        // measuring.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }

    public void turnOn() {
        setImageResource(R.drawable.settings_switch_btn_on);
    }

    public void turnOff() {
        setImageResource(R.drawable.settings_switch_btn_off);
    }
}
