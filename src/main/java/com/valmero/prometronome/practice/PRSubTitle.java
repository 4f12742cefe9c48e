/*
 * A text view that, when inflated from XML, switches to a fixed font and a pixel text size scaled
 * for the display.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class PRSubTitle extends TextView {

    public PRSubTitle(Context context) {
        super(context);
    }

    public PRSubTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRSubTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTypeface(FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf"));
        // The size is in raw pixels, derived from 20 and two scale factors, and it overrides any
        // size given in XML. Views built in code keep their default size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * L.imageDisplayToSourceRatio() * L.normalImageScale());
    }
}
