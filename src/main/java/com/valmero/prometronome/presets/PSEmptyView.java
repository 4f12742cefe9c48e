/*
 * A TextView with top padding and a text size scaled by L's default image scale. Over its text it
 * draws two lines meeting at a corner, one up and one right, with a filled triangle arrowhead on
 * the upward line. The paints and the triangle path are built once in onFinishInflate and drawn in
 * onDraw after the text. All coordinates are static and scaled once when the class loads.
 */
package com.valmero.prometronome.presets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.H;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.L;

public class PSEmptyView extends TextView {

    private static final int TOP = (int) (50 * L.defaultImageScale());

    private Paint mPaint;
    private Paint mTrianglePaint;
    private Path mPath;

    // Lines run from p1 up to p2 and right to p3;
    // the triangle p4-p5-p6 is an arrowhead on top of p2.
    private static final float p1x = 100 * L.defaultImageScale();
    private static final float p1y = 75 * L.defaultImageScale();
    private static final float p2x = p1x;
    private static final float p2y = 20 * L.defaultImageScale();
    private static final float p3x = 140  * L.defaultImageScale();
    private static final float p3y = p1y;
    private static final float p4x = p2x - 8 * L.defaultImageScale();
    private static final float p4y = p2y;
    private static final float p5x = p2x + 8* L.defaultImageScale();
    private static final float p5y = p4y;
    private static final float p6x = p2x;
    /**
     * At scale 1 the arrowhead's base runs from x 92 to 108 at y 20 and its tip sits at (100, 8),
     * 12 above the base.
     */
    private static final float p6y = p5y - 12* L.defaultImageScale();

    public PSEmptyView(Context context) {
        super(context);
    }

    public PSEmptyView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PSEmptyView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.setPadding(0, TOP, 0, 0);
        // COMPLEX_UNIT_PX takes the value as raw pixels, because it is already scaled.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * L.defaultImageScale());

        mPaint = new Paint();
        mPaint.setColor(H.getColor(R.color.preset_title));
        // The stroke width uses the popup panel scale, unlike the coordinates, which use the
        // default image scale.
        mPaint.setStrokeWidth(2 * L.popupPanelImageScale()); 

        mTrianglePaint = new Paint();
        mTrianglePaint.setColor(H.getColor(R.color.preset_title));
        mTrianglePaint.setStyle(Paint.Style.FILL);

        mPath = new Path();
        // The path is built once because every point is a constant.
        mPath.moveTo(p4x, p4y);
        mPath.lineTo(p5x, p5y);
        mPath.lineTo(p6x, p6y);
        mPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the lines and arrow appear over it. This depends on
        // onFinishInflate having created the paints, so the view must come from XML inflation.
        super.onDraw(canvas);

        canvas.drawLine(p1x, p1y, p2x, p2y, mPaint);
        canvas.drawLine(p1x, p1y, p3x, p3y, mPaint);
        canvas.drawPoint(p1x, p1y, mPaint);

        canvas.drawPath(mPath, mTrianglePaint);

    }
}
