/*
 * Image view sized from a scaled 152 x 90 source at 85% unless the parent gives an exact size. On
 * its first layout it is centred vertically on ScreenLayout.normalPopupPanelGuide1Y().
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

public class TsScreen extends ImageView {

    private static final float SOURCE_WIDTH = 152;
    private static final float SOURCE_HEIGHT = 90;

    public TsScreen(Context context) {
        super(context);
    }

    public TsScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TsScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int resultWidth, resultHeight;

        // An exact width is kept as is; otherwise, e.g. at scale 1, the width is 129 (from 129.2).
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
            resultWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            resultWidth = (int) (SOURCE_WIDTH * ScreenLayout.popupPanelImageScale() * 0.85f);
        }

        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
            resultHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Float arithmetic before truncation keeps the 90:152 ratio, e.g. a width of 129 gives
            // 76 (from 76.38).
            resultHeight = (int)(resultWidth * SOURCE_HEIGHT / SOURCE_WIDTH);
        }

        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    /**
     * mNormalY keeps the Y chosen by the first layout.
     */
    private boolean mHasPosition;
    private float mNormalY;

    protected void setupPosition() {

        if (mHasPosition) {
            return;
        }

        // Subtracting half the measured height centres the view on the guide Y, e.g. guide 400 and
        // height 76 give 362; getHeight() is only known after layout, hence the call from
        // onLayout.
        mNormalY = ScreenLayout.normalPopupPanelGuide1Y() - getHeight() / 2;
        setY(mNormalY);
        mHasPosition = true;
    }
}
