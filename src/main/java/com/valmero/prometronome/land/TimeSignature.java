/*
 * Shows the time signature as text in the ds_digital font, with text size and measure specs
 * adjusted by a BPAutoFitable. A click opens RhythmConfigFragment in the hosting activity.
 */
package com.valmero.prometronome.land;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPAutoFitable;
import com.valmero.prometronome.ui.TimeSignatureText;

public class TimeSignature extends TimeSignatureText implements View.OnClickListener {
    private BPAutoFitable mFitable;

    public TimeSignature(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fitting helper is created from the layout attributes before the text size is
        // configured from it.
        mFitable = new BPAutoFitable(this, attrs);
        mFitable.configureTextSize(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setTypeface(FontUtil.getInstance().getFont("fonts/ds_digital.ttf"));
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are replaced by the helper's values before the superclass measures.
        widthMeasureSpec = mFitable.getWidthMeasureSpec(widthMeasureSpec);
        heightMeasureSpec = mFitable.getHeightMeasureSpec(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        // The view's context must be an Activity; otherwise the cast fails.
        RhythmConfigFragment.show((Activity) getContext());
    }
}
