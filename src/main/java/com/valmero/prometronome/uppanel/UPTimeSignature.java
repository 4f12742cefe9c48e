/*
 * Positions a time-signature label at a fixed spot on the panel on its first layout pass, with a
 * fixed width, a digital font and the panel font size. Taps call L.pushZ with the hosting
 * Activity.
 */
package com.valmero.prometronome.uppanel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valmero.prometronome.H;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.TimeSignatureText;

public class UPTimeSignature extends TimeSignatureText implements View.OnClickListener {
    private static final int RIGHT_X = (int) (428 + 7);
    private static final int CENTER_Y = 193;
    
    private float mNormalX;
    private float mNormalY;
    
    private float mNormalCenterY;
    private float mNormalHeight;
    
    private boolean mHasPosition;
    
    public UPTimeSignature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        setTypeface(FontUtil.getInstance().getFont("fonts/ds_digital.ttf"));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, UpPanelLayout.FONT_SIZE);
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        setupPosition();
    }

    protected void setupPosition() {
        if (mHasPosition) {
            return;
        }
        
        // The pivot is the right edge at mid-height, so any scaling of this view keeps that point
        // in place. It reads getWidth() and getHeight(), so a layout must already have sized the
        // view.
        setPivotX(getWidth());
        setPivotY(getHeight() / 2.0F);
        
        int width = (int) (130 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        mNormalCenterY = 147 * L.imageDisplayToSourceRatio() * L.normalImageScale();
        mNormalHeight = getHeight();
        mNormalX = 305 * L.imageDisplayToSourceRatio() * L.normalImageScale();
        // The tablet division by 0.8255208F is applied to the final top edge, half height
        // included, and X gets no tablet adjustment. For example, a centre of 147 and a height of
        // 40 at scale 1.0 give 127, or about 153.8 on a tablet.
        if (H.isTablet()) {
            mNormalY = (mNormalCenterY - mNormalHeight / 2) / 0.8255208F;
        } else {
            mNormalY = mNormalCenterY - mNormalHeight / 2;
        }
        setX(mNormalX);
        setY(mNormalY);
        
        getLayoutParams().width = width;
        
        mHasPosition = true;
    }
    
    @Override
    public void onClick(View v) {
        // The cast assumes the view's context is an Activity.
        L.pushZ((Activity) getContext());
    }
}
