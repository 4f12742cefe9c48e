/*
 * Draws a small countdown dial with digital text and opens the full timer screen when tapped.
 * Timer broadcasts drive it: start resets the dial to a full circle and shows the view, each
 * per-second event recomputes the remaining-time arc and the hand and sets the text, and stop
 * hides it. Each receiver is kept both in an instance field, used to unregister on detach, and in
 * a static field shared by all instances. Geometry is computed on the first pre-draw pass, and
 * binding to TimerService while attached shows the view when a timer is already running.
 */
package com.valmero.prometronome.land;

import android.app.Activity;
import android.app.FragmentManager;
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
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.blackpixels.BPTextView;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class TMCountdownSmall extends BPTextView implements View.OnClickListener {

    /**
     * Hold the receivers most recently registered by any instance; each new inflate overwrites
     * them.
     */
    static BroadcastReceiver startReceiver;
    static BroadcastReceiver stopReceiver;
    static BroadcastReceiver onSecondReceiver;

    /**
     * This instance's own receivers, which onDetachedFromWindow unregisters whatever the static
     * fields hold by then.
     */
    private BroadcastReceiver mStartReceiver;
    private BroadcastReceiver mStopReceiver;
    private BroadcastReceiver mOnSecondReceiver;

    private float circleCenterX;
    private float circleCenterY;
    private float circleRadiusInner;
    private float circleRadiusOutter;
    private RectF circleRectInner;
    private RectF circleRectOutter;
    private float lineSegY1;
    private float lineSegY2;
    /**
     * Angles in degrees, Canvas convention: 0 is 3 o'clock, positive is clockwise, -90 is 12
     * o'clock. Both start at 0, so no arc is swept before the first broadcast.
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

    public TMCountdownSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.d("--TMCountdownSmall onFinishInflate");

        Typeface font = FontUtil.getInstance().getFont("fonts/ds_digital.ttf");
        this.setTypeface(font);
        this.mPaintLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaintLight.setColor(UiHelper.getColor(R.color.screen_text));
        this.mPaintLight.setStyle(Paint.Style.STROKE);
        // A stroke width of getScaledValue(2.0f) is shared by the ring, the tick and the hand.
        this.mPaintLight.setStrokeWidth(mFitable.getScaledValue(2.0f));
        this.mPaintLightFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaintLightFill.setColor(UiHelper.getColor(R.color.screen_text));
        this.mPaintLightFill.setStyle(Paint.Style.FILL);
        this.mPaintDark = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaintDark.setColor(UiHelper.getColor(R.color.screen_text));
        this.mPaintDark.setStyle(Paint.Style.FILL);
        // Alpha 100 of 255 makes the inner wedge a faint fill under the full-strength ring.
        this.mPaintDark.setAlpha(100);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.getContext());
        // The receiver is stored statically and per instance, and captures this instance, so it
        // updates the view that registered it.
        localBroadcastManager.registerReceiver(TMCountdownSmall.startReceiver = mStartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A 360-degree sweep draws the whole ring whatever the start angle, so the dial
                // reads as full until the first per-second update.
                mArcStart = 0.0f;
                mArcSweep = 360.0f;
                TMCountdownSmall.this.setVisibility(VISIBLE);
            }
        }, new IntentFilter("Timer.evt_start"));

        localBroadcastManager.registerReceiver(TMCountdownSmall.onSecondReceiver = mOnSecondReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int escaped = intent.getIntExtra(TimerService.EXTRA_ESCAPED_SECONDS, 0);
                // A missing total falls back to 1, which keeps the divisor below non-zero.
                int duration = intent.getIntExtra("Timer.extra_total_seconds", 1);
                float progress = ((float) escaped / (float) duration);
                // The arc covers the remaining time, from the current position back to 12 o'clock.
                mArcStart = progress * 360.0f - 90.0f;
                // Example: 40 of 60 seconds gives progress about 0.667, start 150 and sweep 120,
                // ending at 270 degrees, which is 12 o'clock. At progress 0 the sweep is 360, and
                // at 1 it is 0.
                mArcSweep = 360.0f - mArcStart - 90.0f;
                // For progress between 0 and 1 the sweep already stays within 0 to 360; only a
                // negative elapsed count pushes it above 360.
                if (mArcSweep > 360.0f) {
                    mArcSweep -= 360.0f;
                }
                // The hand tip lies at the arc start angle on a circle of radius
                // circleRadiusOutter plus twice ScreenLayout.popupPanelImageScale(). With Canvas y
                // growing downward, cos and sin follow the clockwise direction of drawArc; start 0
                // puts the tip right of the center.
                mPointerX = (float) (circleCenterX + (circleRadiusOutter + ScreenLayout.popupPanelImageScale() * 2.0f) * Math.cos(mArcStart * Math.PI / 180.0f));
                mPointerY = (float) (circleCenterY + (circleRadiusOutter + ScreenLayout.popupPanelImageScale() * 2.0f) * Math.sin(mArcStart * Math.PI / 180.0f));
                // Setting the text requests a redraw, which picks up the arc and hand computed
                // just above.
                TMCountdownSmall.this.setText(intent.getStringExtra("Timer.extra_time_str"));
            }
        }, new IntentFilter("Timer.evt_on_second"));

        localBroadcastManager.registerReceiver(TMCountdownSmall.stopReceiver = mStopReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                TMCountdownSmall.this.setVisibility(GONE);
            }
        }, new IntentFilter("Timer.evt_stop"));

        // Removes itself on the first pre-draw, so the geometry is computed once, from the
        // measured height.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TMCountdownSmall.this.getViewTreeObserver().removeOnPreDrawListener(this);
                TMCountdownSmall.this.setAlpha(1.0f);
                // Opaque but hidden from here on, until a start broadcast or reconfigure on a
                // running timer shows it.
                TMCountdownSmall.this.setVisibility(GONE);
                circleCenterY = getMeasuredHeight() / 2.0f;
                // The dial touches the left edge; example: a height of 60 gives center 30,30,
                // outer radius 19.5 and inner radius 15.
                circleCenterX = circleCenterY;

                circleRadiusOutter = circleCenterY * 0.65f;
                circleRectOutter = new RectF(circleCenterX - circleRadiusOutter, circleCenterY - circleRadiusOutter, circleCenterX + circleRadiusOutter, circleCenterY + circleRadiusOutter);

                circleRadiusInner = circleCenterY * 0.5f;
                circleRectInner = new RectF(circleCenterX - circleRadiusInner, circleCenterY - circleRadiusInner, circleCenterX + circleRadiusInner, circleCenterY + circleRadiusInner);

                // The 12 o'clock tick starts getScaledValue(1) above the outer ring and runs
                // getScaledValue(6) downward across it.
                lineSegY1 = circleCenterY - circleRadiusOutter - mFitable.getScaledValue(1);
                lineSegY2 = lineSegY1 + mFitable.getScaledValue(6);
                return true;
            }
        });

        // The view listens to its own clicks, handled in onClick below.
        this.setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All dial geometry is set in the same pre-draw pass, so a null outer rect means none of
        // it is ready.
        if (circleRectOutter == null) {
            return;
        }
        // Open stroked ring outside, filled translucent wedge inside (useCenter true), both over
        // the same remaining-time angles.
        canvas.drawArc(circleRectOutter, (float) mArcStart, (float) mArcSweep, false, this.mPaintLight);
        canvas.drawArc(circleRectInner, (float) mArcStart, (float) mArcSweep, true, this.mPaintDark);
        canvas.drawLine(circleCenterX, lineSegY1, circleCenterX, lineSegY2, mPaintLight);
        canvas.drawLine(circleCenterX, circleCenterY, mPointerX, mPointerY, mPaintLight);
        // The hub dot has radius getScaledValue(3).
        canvas.drawCircle(circleCenterX, circleCenterY, mFitable.getScaledValue(3), mPaintLightFill);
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
        LogUtil.d("--TMCountdownSmall onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Unregisters this instance's receivers, and clears the static fields only when they
        // still hold them.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(mStartReceiver);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(mStopReceiver);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(mOnSecondReceiver);
        // Comparison is by reference, so a receiver that a later instance stored in a static field
        // is left in place.
        if (startReceiver == mStartReceiver) startReceiver = null;
        if (stopReceiver == mStopReceiver) stopReceiver = null;
        if (onSecondReceiver == mOnSecondReceiver) onSecondReceiver = null;
        // Releases the binding made in onAttachedToWindow.
        this.getContext().unbindService(mConnection);
    }

    @Override
    public void onClick(View v) {
        // The context is cast to Activity, so the view must be inflated with an Activity context
        // or the cast throws ClassCastException.
        FragmentManager fragmentManager = ((Activity) this.getContext()).getFragmentManager();
        // add, not replace: each click stacks another TimerFragment in the placeholder. On the back
        // stack, so Back closes it (as LTMDoneFlag's finish fragment).
        fragmentManager.beginTransaction().add(com.valmero.android.prometronome.R.id.land_timer_placeholder, new TimerFragment()).addToBackStack(null).commit();
    }

    /**
     * Visible while the service reports a running timer, hidden otherwise; does nothing before the
     * service connects.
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
