/*
 * A text view that draws a regular polygon with one vertex per beat of the bar (key_bpb, default
 * 4), inscribed in a circle whose radius is half the measured width, starting at the top and
 * running clockwise. Each draw also rebuilds one path per edge, shifted up and left by offset, and
 * the closed outline. Other views read these through getPathList and getLinePath to move a marker
 * along the shape. The text shows the bar number and starts at "1". A preference listener
 * registered at construction and removed on detach triggers a redraw when the beat count changes.
 */
package com.valmero.prometronome.uppanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.valmero.prometronome.H;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.blackpixels.BPTextView;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.L;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends BPTextView implements SharedPreferences.OnSharedPreferenceChangeListener {

    private float   mRadius;
    private int     mCount;
    private Paint   mPaint;

    private List<Path> pathList = new ArrayList<>();

    private float firstPointX;
    private float firstPointY;
    private float lastPointX;
    private float lastPointY;

    /**
     * Shift applied to both axes of every edge path in pathList but not to the outline; replaced
     * with a scaled value in the constructor.
     */
    private int offset = 2;
    private Path mLinePath = new Path();

    public Polygon(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        offset = mFitable.getScaledValue(2);

        // Initialize of painter
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(H.getColor(R.color.block_pink));
        mPaint.setStrokeWidth(5 * L.normalImageScale());
        mPaint.setStyle(Paint.Style.STROKE);

        // 此处读取sharedPreference中设置方式,默认为4拍
        mCount = UserPreferences.getInt("key_bpb", 4);

        // Registered once here at construction; onDetachedFromWindow removes it.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Shows bar number 1 until a bar number is set.
        reconfigureText("1");
    }

    private void reconfigureText(String text) {
        setText(text);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreference, String key) {
        // Only key_bpb matters here; postInvalidate can be called from any thread and schedules
        // onDraw.
        switch (key) {
            case "key_bpb": {
                mCount = UserPreferences.getInt("key_bpb", 4);
                // The outline is cleared here and on every draw, so the next draw rebuilds it with
                // the new beat count.
                mLinePath.reset();
                postInvalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mRadius = getMeasuredWidth() / 2;

        // Both shapes are cleared every draw, so they only reflect the count at the last draw;
        // with fewer than 3 beats both stay empty and nothing is drawn.
        pathList.clear();
        mLinePath.reset();

        // 少于3拍时不绘制多边形
        if (mCount < 3) return;

        // 此处我们采用三角函数来绘制
        double perimeter = 360.0 / mCount;
        // perimeter is the angle between vertices in degrees: 4 beats gives 90, 5 beats gives 72.
        for (int i = 0; i < mCount; i++) {
            // 计算出当前点的坐标系
            float currentX = mRadius + sin(perimeter * i) * mRadius;
            // cos(180 + a) equals -cos(a), so the first vertex sits at the top; with width 200 and
            // 4 beats the vertices are (100,0), (200,100), (100,200), (0,100).
            float currentY = mRadius + cos(180 + perimeter * i) * mRadius;
            LogUtil.d("--polygon i="+i+",x="+currentX+",y="+currentY+",lastPointX"+lastPointX);

            // 此处除第一个点外,其余点均需要依次封闭
            Path path = new Path();
            // The first vertex only starts the outline. Each later vertex adds the edge from the
            // previous one, so after the closing edge pathList holds count paths, and index i runs
            // from vertex i to vertex i+1, wrapping to vertex 0.
            if (i == 0) {
                firstPointX = currentX;
                firstPointY = currentY;
                mLinePath.moveTo(currentX, currentY);
            } else {
                path.moveTo(lastPointX - offset, lastPointY - offset);
                path.lineTo(currentX - offset, currentY - offset);
                mLinePath.lineTo(currentX, currentY);
                pathList.add(path);
            }

            // 记录上一个点,用于下一条边
            lastPointX = currentX;
            lastPointY = currentY;
        }

        // 经过上面的循环多边形实际未封闭,所以在最后需要与第一个点封闭
        Path path = new Path();
        // Closing edge from the last vertex back to the first, stored at index count-1.
        path.moveTo(lastPointX - offset, lastPointY - offset);
        path.lineTo(firstPointX - offset, firstPointY - offset);
        pathList.add(path);
        mLinePath.close();

        // 最后调用 drawPath() 方法绘制出来即可
        canvas.drawPath(mLinePath, mPaint);
    }

    /**
     * Returns the live Path object, which the next draw resets and refills.
     */
    public Path getLinePath() {
        return mLinePath;
    }

    public List<Path> getPathList() {
        return pathList;
    }

    /**
     * Both coordinates stay 0 until the first draw with at least 3 beats.
     */
    public float getFirstPointX() {
        return firstPointX;
    }

    public float getFirstPointY() {
        return firstPointY;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);

    }

    /**
     * Takes degrees, converts them to radians for Math.sin, and narrows the result to float.
     */
    float sin(double angle) {
        return (float) Math.sin(angle * Math.PI / 180);
    }

    float cos(double angle) {
        return (float) Math.cos(angle * Math.PI / 180);
    }
}
