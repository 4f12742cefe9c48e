/*
 * Draws a framed box inside a vertical layout, with the top edge broken around the first child so
 * that child looks like a title set into the border. The gap and edge positions are measured in
 * onLayout and stored in fields, and dispatchDraw strokes five lines from them. The drawing
 * therefore relies on a layout pass having run first.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.pay.R;

public class PlaybackConfigLayout extends LinearLayout {

    private View mLabel;
    private Paint mPaint;
    private float startX, labelLeftX, labelRightX, endX, labelCenterY, bottomY;

    public PlaybackConfigLayout(Context context) {
        super(context);
    }

    public PlaybackConfigLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackConfigLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is taken to be the title. Its bounds decide where the gap in the top edge opens.
        mLabel = getChildAt(0);

        mPaint = new Paint();
        mPaint.setColor(UiHelper.getColor(R.color.block_border));
        mPaint.setStyle(Paint.Style.STROKE);
        // Stroke width and the 20 and 10 offsets below are raw pixels, not density-scaled values.
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Both positions are read in window coordinates and subtracted, giving the title's x
        // offset inside this layout. For example, with the layout at 100 and the title at 160 with
        // width 80, the gap runs from 50 to 150, with 10 px of padding on each side.
        int[] layoutPos = new int[2];
        int[] labelPos = new int[2];
        getLocationInWindow(layoutPos);
        mLabel.getLocationInWindow(labelPos);
        startX = 20;
        labelLeftX = labelPos[0] - layoutPos[0] - 10;
        labelRightX = labelPos[0] - layoutPos[0] + mLabel.getWidth() + 10;
        endX = getWidth() - 20;
        // Integer division, so an odd title height of 31 places the top edge at 15.
        labelCenterY = mLabel.getHeight() / 2;
        bottomY = getHeight() - 20;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn after the children, so the frame sits on top of any child that overlaps
        // it.
        super.dispatchDraw(canvas);

        // top left line
        canvas.drawLine(startX, labelCenterY, labelLeftX, labelCenterY, mPaint);

        // top right line
        canvas.drawLine(labelRightX, labelCenterY, endX, labelCenterY, mPaint);

        // left line
        canvas.drawLine(startX, labelCenterY, startX, bottomY, mPaint);

        // bottom line
        canvas.drawLine(startX, bottomY, endX, bottomY, mPaint);

        // right line
        canvas.drawLine(endX, labelCenterY, endX, bottomY, mPaint);
    }
}
