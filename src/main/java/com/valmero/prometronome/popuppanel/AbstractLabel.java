/*
 * Text label for the popup panel that, once inflated from XML, sets its text size to 22 pixels
 * times the default image scale and its color from the settings label color resource.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.H;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.L;

public class AbstractLabel extends TextView {

    public AbstractLabel(Context context) {
        super(context);
    }

    public AbstractLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // COMPLEX_UNIT_PX takes the size as raw pixels, so the scale factor alone decides it on
        // each screen.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 22f * L.defaultImageScale());
        setTextColor(H.getColor(R.color.settings_label_text));
    }
}
