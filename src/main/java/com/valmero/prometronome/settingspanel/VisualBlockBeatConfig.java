/*
 * Container with a fixed, scaled height that draws a dashed rectangle over its children. The paint
 * is built in the constructor that both XML constructors reach: one scaled unit wide, dashed 4
 * units on and 4 off. onMeasure forces the height to 40 scaled units and keeps the parent's width
 * spec. dispatchDraw strokes the border after the children so it sits on top.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class VisualBlockBeatConfig extends RelativeLayout {

    private Paint mPaint;

    public VisualBlockBeatConfig(Context context) {
        super(context);
    }

    public VisualBlockBeatConfig(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualBlockBeatConfig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setColor(UiHelper.getColor(R.color.block_border));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ScreenLayout.imageDisplayToSourceRatio() * 1 * ScreenLayout.normalImageScale());
        mPaint.setPathEffect(new DashPathEffect(new float[]{ScreenLayout.imageDisplayToSourceRatio() * 4 * ScreenLayout.normalImageScale(),
                ScreenLayout.imageDisplayToSourceRatio() * 4 * ScreenLayout.normalImageScale()}, 0));

        // use software layer type for the dashed border drawing.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height mode is kept but its size is replaced. The height is also written
        // into the layout params so later passes see the same value.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = (int)(40 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() );

        getLayoutParams().height = height;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // A stroke is centred on its line, so moving the horizontal lines half a stroke inward
        // keeps them inside the bounds; with a 2 px stroke they sit at y=1 and height-1. The
        // vertical lines are moved in by a full stroke width instead, to x=2 and width-2.
        float offset = mPaint.getStrokeWidth() / 2;

        canvas.drawLine(0, offset, this.getWidth(), offset, mPaint);
        canvas.drawLine(this.getWidth() - mPaint.getStrokeWidth(), 0, this.getWidth() - mPaint.getStrokeWidth(), this.getHeight(), mPaint);

        canvas.drawLine(0, this.getHeight() - offset, this.getWidth(), this.getHeight() - offset, mPaint);
        canvas.drawLine(mPaint.getStrokeWidth(), 0, mPaint.getStrokeWidth(), this.getHeight(), mPaint);
    }

}
