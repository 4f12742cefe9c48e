package com.valmero.prometronome.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPTextView;

/**
 * Auto-fitting text view drawn in the DIN Pro font (landscape labels and buttons).
 */
public class DinProTextView extends BPTextView {

    public DinProTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf"));
    }
}
