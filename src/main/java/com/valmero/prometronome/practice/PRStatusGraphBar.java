/*
 * One column of the status graph, drawn as three stacked rectangles from the top edge: a full
 * background, a target fill, and a progress fill inside the target. The parent sets both fractions
 * and rotates the view. Each setter schedules a redraw with postInvalidate, which can be called
 * off the UI thread.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PRStatusGraphBar extends View {
    /**
     * Fraction of the view's height covered by the target fill.
     */
    private float targetPercentage;
    /**
     * Fraction of the target fill, not of the whole view, covered by the progress fill.
     */
    private float processPercentage;

    Paint mPaintBGFill;
    Paint mPaintTGFill;
    Paint mPaintStatusFill;

    public PRStatusGraphBar(Context context) {
        super(context);
        // Only this constructor sets up the paints, and PRStatusGraph creates bars through it.
        mPaintBGFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBGFill.setColor(Color.argb(255, 60, 60, 60));
        mPaintBGFill.setStyle(Paint.Style.FILL);

        mPaintTGFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTGFill.setColor(Color.argb(255, 43, 236, 248));
        mPaintTGFill.setStyle(Paint.Style.FILL);

        mPaintStatusFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintStatusFill.setColor(Color.argb(255, 248, 144, 43));
        mPaintStatusFill.setStyle(Paint.Style.FILL);
    }

    public PRStatusGraphBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRStatusGraphBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTargetPercentage(float per) {
        targetPercentage = per;
        postInvalidate();
    }

    public void setProcessPercentage(float per) {
        processPercentage = per;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a height of 200 px with target 0.75 and progress 0.5 gives a 150 px target
        // fill and a 75 px progress fill.
        float vTarget = getHeight() * targetPercentage;
        float vProcess = vTarget * processPercentage;

        // The drawing order matters: each rectangle paints over the one before, so progress shows
        // on top of target, and target on top of background.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaintBGFill);
        canvas.drawRect(0, 0, getWidth(), vTarget, mPaintTGFill);
        canvas.drawRect(0, 0, getWidth(), vProcess, mPaintStatusFill);
    }
}
