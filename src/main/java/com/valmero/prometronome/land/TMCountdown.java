/*
 * Shows a running countdown as digital text over a circular dial: a stroked ring and a translucent
 * wedge cover the share of time still left, with a tick at the top and a hand pointing at the
 * current position. Timer broadcasts drive it: a start event resets the dial to a full circle and
 * shows the view, each per-second event recomputes the arc and hand and sets the text, and a stop
 * event hides it. The dial geometry is computed once, on the first pre-draw pass, from the
 * measured height, and onDraw skips the dial until then. Binding to TimerService while attached
 * lets the view show itself when a timer is already running.
 */
package com.valmero.prometronome.land;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPTextView;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class TMCountdown extends BPTextView {
    /**
     * Kept in fields so onDetachedFromWindow can unregister the same instances that
     * onFinishInflate registered.
     */
    BroadcastReceiver startReceiver;
    BroadcastReceiver stopReceiver;
    BroadcastReceiver onSecondReceiver;
    private float circleCenterX;
    private float circleCenterY;
    private float circleRadiusInner;
    private float circleRadiusOutter;
    private RectF circleRectInner;
    private RectF circleRectOutter;
    private float lineSegY1;
    private float lineSegY2;
    /**
     * Angles in degrees, in Canvas convention: 0 is 3 o'clock and positive angles run clockwise,
     * so -90 is 12 o'clock. Both start at 0, so nothing is swept before the first broadcast.
     */
    private float mArcStart;
    private float mArcSweep;
    private Paint mPaintDark;
    private Paint mPaintLight;
    private Paint mPaintLightFill;
    private float mPointerX;
    private float mPointerY;
    /**
     * Null until the service connects and again after it disconnects; reconfigure checks for that.
     */
    private TimerService.TimerServiceBinder mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = (TimerService.TimerServiceBinder) service;
            reconfigure();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public TMCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Typeface font = FontUtil.getInstance().getFont("fonts/ds_digital.ttf");
        this.setTypeface(font);
        this.mPaintLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaintLight.setColor(UiHelper.getColor(R.color.screen_text));
        this.mPaintLight.setStyle(Paint.Style.STROKE);
        this.mPaintLight.setStrokeWidth(mFitable.getScaledValue(4));
        this.mPaintLightFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaintLightFill.setColor(UiHelper.getColor(R.color.screen_text));
        this.mPaintLightFill.setStyle(Paint.Style.FILL);
        this.mPaintDark = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaintDark.setColor(UiHelper.getColor(R.color.screen_text));
        this.mPaintDark.setStyle(Paint.Style.FILL);
        // Alpha 100 of 255 turns the inner wedge into a faint fill under the ring, which is drawn
        // in the same color at full strength.
        this.mPaintDark.setAlpha(100);
        // Receivers are registered once, at inflate time, and removed in onDetachedFromWindow.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.getContext());
        localBroadcastManager.registerReceiver(this.startReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A 360-degree sweep draws the whole ring whatever the start angle, so the dial
                // reads as full until the first per-second update.
                mArcStart = 0.0f;
                mArcSweep = 360.0f;
                TMCountdown.this.setVisibility(View.VISIBLE);
            }
        }, new IntentFilter("Timer.evt_start"));

        localBroadcastManager.registerReceiver(this.onSecondReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int escaped = intent.getIntExtra(TimerService.EXTRA_ESCAPED_SECONDS, 0);
                // A missing total falls back to 1, which keeps the divisor below non-zero.
                int duration = intent.getIntExtra("Timer.extra_total_seconds", 1);
                float progress = ((float) escaped / (float) duration);
                // The arc covers the remaining time, from the current position back to 12 o'clock.
                mArcStart = progress * 360.0f - 90.0f;
                // Example: 15 of 60 seconds gives progress 0.25, start 0 (3 o'clock) and sweep
                // 270, ending at 270 degrees, which is 12 o'clock. Progress 0 gives start -90 and
                // sweep 360; progress 1 gives sweep 0.
                mArcSweep = 360.0f - mArcStart - 90.0f;
                // For progress between 0 and 1 the sweep already stays within 0 to 360; only a
                // negative elapsed count pushes it above 360.
                if (mArcSweep > 360.0f) {
                    mArcSweep -= 360.0f;
                }
                // The hand tip lies at the arc start angle on a circle of radius
                // circleRadiusOutter plus twice ScreenLayout.popupPanelImageScale(). Canvas y
                // grows downward, so cos and sin of a positive angle move clockwise, matching
                // drawArc; a start of 0 puts the tip straight right of the center.
                mPointerX = (float) (circleCenterX + (circleRadiusOutter + ScreenLayout.popupPanelImageScale() * 2.0f) * Math.cos(mArcStart * Math.PI / 180.0f));
                mPointerY = (float) (circleCenterY + (circleRadiusOutter + ScreenLayout.popupPanelImageScale() * 2.0f) * Math.sin(mArcStart * Math.PI / 180.0f));
                // Setting the text requests a redraw, which picks up the arc and hand computed
                // just above.
                TMCountdown.this.setText(intent.getStringExtra("Timer.extra_time_str"));
            }
        }, new IntentFilter("Timer.evt_on_second"));

        localBroadcastManager.registerReceiver(this.stopReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                TMCountdown.this.setVisibility(View.GONE);
            }
        }, new IntentFilter("Timer.evt_stop"));

        // Removes itself on the first pre-draw, so the geometry is computed once, when the
        // measured height is known.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TMCountdown.this.getViewTreeObserver().removeOnPreDrawListener(this);
                TMCountdown.this.setAlpha(1.0f);
                // The view becomes opaque but hidden; a start broadcast or reconfigure on a
                // running timer makes it visible again.
                TMCountdown.this.setVisibility(View.GONE);
                // Example: a height of 100 gives center y 50, center x 50 plus getScaledValue(5),
                // outer radius 37.5 and inner radius 32.5.
                circleCenterY = getMeasuredHeight() / 2.0f;
                circleCenterX = circleCenterY + mFitable.getScaledValue(5);

                circleRadiusOutter = circleCenterY * 0.75f;
                circleRectOutter = new RectF(circleCenterX - circleRadiusOutter, circleCenterY - circleRadiusOutter, circleCenterX + circleRadiusOutter, circleCenterY + circleRadiusOutter);

                circleRadiusInner = circleCenterY * 0.65f;
                circleRectInner = new RectF(circleCenterX - circleRadiusInner, circleCenterY - circleRadiusInner, circleCenterX + circleRadiusInner, circleCenterY + circleRadiusInner);

                // A short vertical tick at 12 o'clock, starting getScaledValue(2) above the outer
                // ring and running getScaledValue(15) down across it.
                lineSegY1 = circleCenterY - circleRadiusOutter - mFitable.getScaledValue(2);
                lineSegY2 = lineSegY1 + mFitable.getScaledValue(15);
                // Returning true lets the current drawing pass go on.
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All dial geometry is set in the same pre-draw pass, so a null outer rect means none of
        // it is ready.
        if (circleRectOutter == null) {
            return;
        }
        // The outer arc is an open stroked ring; the inner arc uses the center, giving a filled
        // wedge in the translucent paint.
        canvas.drawArc(circleRectOutter, (float) mArcStart, (float) mArcSweep, false, this.mPaintLight);
        canvas.drawArc(circleRectInner, (float) mArcStart, (float) mArcSweep, true, this.mPaintDark);
        canvas.drawLine(circleCenterX, lineSegY1, circleCenterX, lineSegY2, mPaintLight);
        canvas.drawLine(circleCenterX, circleCenterY, mPointerX, mPointerY, this.mPaintLight);
        // Filled hub dot of radius getScaledValue(5) over the hand's pivot.
        canvas.drawCircle(circleCenterX, circleCenterY, mFitable.getScaledValue(5), mPaintLightFill);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = this.getContext();
        Intent intent = new Intent(context, TimerService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback then calls
        // reconfigure.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(startReceiver);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(stopReceiver);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(onSecondReceiver);
        // Releases the binding made in onAttachedToWindow.
        this.getContext().unbindService(mConnection);
    }

    /**
     * Matches visibility to the service state; run on connect so a timer started before the view
     * attached is shown without waiting for a start broadcast.
     */
    private void reconfigure() {
        if (mService == null) {
            return;
        }
        if (mService.isRunning()) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }
}
