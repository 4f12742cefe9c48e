/*
 * A mask behind the timer panel that becomes visible when TMAnimation opens and hides when it
 * closes. Tapping it asks TMAnimation to close the panel.
 */
package com.valmero.prometronome.timer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TMMainPanelMask extends View implements View.OnClickListener,
        TMAnimation.Paticipative {

    public TMMainPanelMask(Context c) {
        super(c);
    }

    public TMMainPanelMask(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public TMMainPanelMask(Context c, AttributeSet attr, int style) {
        super(c, attr, style);
        setOnClickListener(this);
        TMAnimation.register(this);
    }

    @Override
    public void onClick(View v) {
        // The view's context must be an Activity, or this cast throws.
        TMAnimation.close((Activity)getContext());
    }

    @Override
    public void onOpen(float progress) {
        // The progress value is ignored; the mask switches visibility at once.
        setVisibility(VISIBLE);
    }

    @Override
    public void onClose(float progress) {
        setVisibility(GONE);
    }
}
