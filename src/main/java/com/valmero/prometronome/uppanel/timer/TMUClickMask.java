/*
 * Invisible, fixed-size hit area that opens the timer panel when tapped. Its size and its left and
 * top margins come from source-image pixel values scaled to the display. On tablets these values
 * are also divided by the constant UpPanelLayout uses as its tablet scale. The margins are written
 * into the layout params once, on the first layout pass.
 */
package com.valmero.prometronome.uppanel.timer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valmero.prometronome.H;
import com.valmero.prometronome.timer.TMAnimation;
import com.valmero.prometronome.ui.L;

public class TMUClickMask extends View implements View.OnClickListener{

    private int LEFT;
    private int TOP;
    private int WIDTH;
    private int HEIGHT;

    private boolean mHasPosition;

    public TMUClickMask(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(H.isTablet()){
            // Example: with the ratio and the image scale both 1, a phone gets left 442, width 129
            // and height 60, and TOP is 0 on both branches.
            LEFT = (int) (442 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f );
            TOP = (int) (0 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f );

            WIDTH = (int) (129 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f );
            HEIGHT = (int) (60 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f );
        } else {
            LEFT = (int) (442 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            TOP = (int) (0 * L.imageDisplayToSourceRatio() * L.normalImageScale());

            WIDTH = (int) (129 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            HEIGHT = (int) (60 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        }

        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to exact sizes, whatever the parent asks.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        setupPosition();
    }

    protected void setupPosition() {
        // The flag limits the margin write to once; the layout params must be MarginLayoutParams
        // for the cast, and the new margins apply on the next layout pass.
        if(mHasPosition){
            return;
        }

        ((ViewGroup.MarginLayoutParams) getLayoutParams())
                .setMargins(LEFT, TOP, 0, 0);

        mHasPosition = true;
    }


    @Override
    public void onClick(View v) {
        // The view's context must be an Activity for this cast.
        TMAnimation.open((Activity) getContext());
    }
}
