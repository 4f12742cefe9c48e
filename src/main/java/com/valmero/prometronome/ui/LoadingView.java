/*
 * Text view that draws a loading mark at a swinging angle on top of its text. Each onDraw moves
 * angle by 3 toward the current bound, passes it to LoadingStyleKit.drawLoading, and posts a task
 * that invalidates the view 15 ms later, which calls onDraw again, so the animation runs as long
 * as draws keep happening.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valmero.prometronome.util.LoadingStyleKit;
import com.valmero.prometronome.util.LogUtil;

public class LoadingView extends AppCompatTextView {
    /**
     * Starts at max with isAdd false, so it steps 45, 42 and so on down to -45, then back up. The
     * equality tests only match because the 90-wide span is a multiple of the step of 3.
     */
    int angle = 45;
    int max = 45;
    boolean isAdd;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (angle == -max) {
            isAdd = true;
        }

        if (angle == max) {
            isAdd = false;
        }
        if (isAdd) {
            angle += 3;
        } else {
            angle -= 3;
        }
        LogUtil.d("--LoadingView angle::" + angle);
        LoadingStyleKit.drawLoading(canvas, angle);
        handler.postDelayed(task, 15);
    }

    Handler handler = new Handler();
    Runnable task = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };


}
