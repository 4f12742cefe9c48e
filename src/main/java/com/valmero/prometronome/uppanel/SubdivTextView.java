/*
 * Places a subdivision text label centred on a fixed point of the panel on its first layout pass,
 * and hands taps to L.pushZ with the hosting Activity. The font size is set after inflation, and
 * the inherited reconfigure() runs after every layout pass, not only the first.
 */
package com.valmero.prometronome.uppanel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valmero.prometronome.H;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SubdivText;

public class SubdivTextView extends SubdivText implements View.OnClickListener {
    private static final int CENTER_X = 590;
    private static final int CENTER_Y = 193;
    
    private float mNormalCenterX;
    private float mNormalCenterY;

    private float mNormalWidth;
    private float mNormalHeight;
    private float mNormalX;
    private float mNormalY;

    private boolean mHasPosition;

    public SubdivTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        setTextSize(TypedValue.COMPLEX_UNIT_PX, UpPanelLayout.FONT_SIZE);
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupPosition();
        reconfigure();
    }

    /**
     * The centre gets the tablet division by 0.8255208F but the width does not. The height is the
     * current measured height, so this only gives a correct centre once a layout has sized the
     * view.
     */
    protected void setupPosition() {
        if (mHasPosition) {
            return;
        }

        // position varies by devices between tablet and mobile phone
        if (H.isTablet()) {
            mNormalCenterX = 522 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208F;
            mNormalCenterY = 151 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208F;
        } else {
            mNormalCenterX = 522 * L.imageDisplayToSourceRatio() * L.normalImageScale();
            mNormalCenterY = 151 * L.imageDisplayToSourceRatio() * L.normalImageScale();
        }
        mNormalWidth = 150 * L.imageDisplayToSourceRatio() * L.normalImageScale();
        mNormalHeight = getHeight();

        // Turns the centre into a top-left corner: with a centre X of 522 and a width of 150 at
        // scale 1.0, X is 522 - 75 = 447.
        mNormalX = mNormalCenterX - mNormalWidth / 2;
        mNormalY = mNormalCenterY - mNormalHeight / 2;

        getLayoutParams().width = (int) mNormalWidth;

        // setX and setY move the drawn position through translation, so the margins in the layout
        // params are not used here.
        setX(mNormalX);
        setY(mNormalY);

        mHasPosition = true;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the view's context is an Activity.
        L.pushZ((Activity) getContext());
    }
}
