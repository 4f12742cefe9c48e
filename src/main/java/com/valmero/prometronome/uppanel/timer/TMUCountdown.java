/*
 * Small timer readout that draws a clock-face dial to the left of the remaining-time text and
 * shows itself only while the timer runs. Local broadcasts drive it. The start event resets the
 * dial to a full circle and shows the view. Each per-second event works out the arc and pointer
 * from elapsed seconds over total seconds and sets the time string. The stop event hides the view.
 * While attached, it also binds to TimerService so that, once connected, its visibility matches
 * whether the service reports it is running.
 */
package com.valmero.prometronome.uppanel.timer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.H;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.L;

public class TMUCountdown extends TextView implements  SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Left padding moves the text clear of the dial, whose outer ring spans x 8 to 38 in unscaled
     * units.
     */
    private static final int PADDING_L = (int) (43 * L.popupPanelImageScale());
    private static final int PADDING_T = (int) (8 * L.popupPanelImageScale());

    private static final float CIRCLE_CENTER_X = 23 * L.popupPanelImageScale();
    private static final float CIRCLE_CENTER_Y = 22 * L.popupPanelImageScale();

    private static final float CIRCLE_RADIUS_OUTTER = 15 * L.popupPanelImageScale();
    /**
     * Outer ring bounds are a square of side twice the radius around the dial centre: 8..38 by
     * 7..37 in unscaled units.
     */
    private static final RectF CIRCLE_RECT_OUTTER =
            new RectF(
                    CIRCLE_CENTER_X - CIRCLE_RADIUS_OUTTER,
                    CIRCLE_CENTER_Y - CIRCLE_RADIUS_OUTTER,
                    CIRCLE_CENTER_X + CIRCLE_RADIUS_OUTTER,
                    CIRCLE_CENTER_Y + CIRCLE_RADIUS_OUTTER);

    private static final float CIRCLE_RADIUS_INNER = 12 * L.popupPanelImageScale();
    /**
     * Inner wedge bounds are 11..35 by 10..34 in unscaled units.
     */
    private static final RectF CIRCLE_RECT_INNER =
            new RectF(
                    CIRCLE_CENTER_X - CIRCLE_RADIUS_INNER,
                    CIRCLE_CENTER_Y - CIRCLE_RADIUS_INNER,
                    CIRCLE_CENTER_X + CIRCLE_RADIUS_INNER,
                    CIRCLE_CENTER_Y + CIRCLE_RADIUS_INNER);

    private TimerService.TimerServiceBinder mService;
    private Paint mPaintLight;
    private Paint mPaintLightFill;
    private Paint mPaintDark;
    /**
     * Angles are in degrees, as Canvas.drawArc uses them: 0 points right, and angles grow
     * clockwise on screen.
     */
    private float mArcStart;
    private float mArcSweep;
    /**
     * Tip of the pointer on the outer ring at angle mArcStart.
     */
    private float mPointerX;
    private float mPointerY;

    /**
     * Used only to read the running state; mService is null until the service connects and again
     * after it disconnects.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = (TimerService.TimerServiceBinder) service;
            // The connection completes asynchronously after bindService, so the first visibility
            // from the service is set here.
            reconfigure();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };


    public TMUCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setPadding(PADDING_L, PADDING_T, 0, 0);

        Typeface tf = FontUtil.getInstance().getFont("fonts/ds_digital.ttf");
        setTypeface(tf);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * L.defaultImageScale());

        // The light stroke draws the ring, the tick and the hand; the light fill draws the centre
        // dot; the dark paint fills the wedge at alpha 100 of 255.
        mPaintLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLight.setColor(H.getColor(R.color.screen_text));
        mPaintLight.setStyle(Paint.Style.STROKE);
        mPaintLight.setStrokeWidth(2 * L.defaultImageScale());

        mPaintLightFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLightFill.setColor(H.getColor(R.color.screen_text));
        mPaintLightFill.setStyle(Paint.Style.FILL);

        mPaintDark = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintDark.setColor(H.getColor(R.color.screen_text));
        mPaintDark.setStyle(Paint.Style.FILL);
        mPaintDark.setAlpha(100);


        // Receivers are registered once here at inflation and removed in onDetachedFromWindow. A
        // detach followed by a reattach registers them again in onAttachedToWindow.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());

        lbm.registerReceiver(
                (startReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A fresh start shows a full circle, starting at 0 and sweeping 360
                        // degrees.
                        mArcStart = 0;
                        mArcSweep = 360;

                        setVisibility(VISIBLE);
                    }
                }),
                new IntentFilter("Timer.evt_start")
        );


        lbm.registerReceiver(
                (onSecondReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Elapsed fraction; a missing total extra reads as 1 rather than 0.
                        float escapedRatio =
                                ((float) intent.getIntExtra(TimerService.EXTRA_ESCAPED_SECONDS, 0)) /
                                        intent.getIntExtra("Timer.extra_total_seconds", 1);

                        // Example: 15 of 60 seconds gives ratio 0.25, start 0 and sweep 270. At 0
                        // seconds, start is -90 (12 o'clock) and sweep is 360. The arc always ends
                        // at 270, so it covers the time left, from the pointer clockwise back to
                        // 12 o'clock.
                        mArcStart = escapedRatio * 360 - 90;
                        mArcSweep = 360 - mArcStart - 90;

                        // Sweep equals 270 - start, so it exceeds 360 only when start falls below
                        // -90, which means a negative ratio.
                        if (mArcSweep > 360) {
                            mArcSweep -= 360;
                        }


                        // The pointer tip sits on the outer ring at the arc start and uses the
                        // same degree convention as drawArc, with y growing downward.
                        mPointerX =
                                (float) (CIRCLE_CENTER_X +
                                        CIRCLE_RADIUS_OUTTER *
                                                Math.cos(mArcStart * Math.PI / 180));
                        mPointerY =
                                (float) (CIRCLE_CENTER_Y +
                                        CIRCLE_RADIUS_OUTTER *
                                                Math.sin(mArcStart * Math.PI / 180));


                        // Nothing else in this receiver requests a redraw, so the dial repaints
                        // with the new angles through the redraw that setText causes.
                        setText(
                                intent.getStringExtra("Timer.extra_time_str")
                        );

                    }
                }),
                new IntentFilter("Timer.evt_on_second")
        );

        lbm.registerReceiver(
                (stopReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Hidden on stop, so the view takes no space until the next start or until
                        // the service reports it is running.
                        setVisibility(GONE);

                    }
                }),
                new IntentFilter("Timer.evt_stop")
        );

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context c = getContext();
        // Skipped on the first attach, because onFinishInflate already registered the receivers;
        // after a detach they are registered again here.
        if (mReceiversDetached) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
            lbm.registerReceiver(startReceiver, new IntentFilter("Timer.evt_start"));
            lbm.registerReceiver(onSecondReceiver, new IntentFilter("Timer.evt_on_second"));
            lbm.registerReceiver(stopReceiver, new IntentFilter("Timer.evt_stop"));
            mReceiversDetached = false;
        }
        // Binding happens on every attach and is undone on every detach; the running state arrives
        // through mConnection.
        c.bindService(new Intent(c, TimerService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(startReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onSecondReceiver);
        // Marks that the next onAttachedToWindow must register the receivers again.
        mReceiversDetached = true;
        getContext().unbindService(mConnection);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outer ring is stroked over the remaining arc; the inner wedge below is filled from
        // the centre (useCenter true) over the same angles.
        canvas.drawArc(CIRCLE_RECT_OUTTER, mArcStart, mArcSweep, false, mPaintLight);

        canvas.drawArc(CIRCLE_RECT_INNER, mArcStart, mArcSweep, true, mPaintDark);

        // Fixed tick at 12 o'clock spanning y 6 to 12 in unscaled units, crossing the top of the
        // outer ring at 7.
        canvas.drawLine(CIRCLE_CENTER_X,
                12 * L.popupPanelImageScale(),
                CIRCLE_CENTER_X,
                6 * L.popupPanelImageScale(),
                mPaintLight
        );

        // The hand runs from the dial centre to the pointer tip on the outer ring.
        canvas.drawLine(CIRCLE_CENTER_X, CIRCLE_CENTER_Y, mPointerX, mPointerY, mPaintLight);

        canvas.drawCircle(CIRCLE_CENTER_X, CIRCLE_CENTER_Y, 2 * L.popupPanelImageScale(), mPaintLightFill);

    }

    private void reconfigure() {
        // Before the service connects there is no state to read, so visibility is left to the
        // broadcasts.
        if(mService == null) {
            return;
        }
        if(mService.isRunning()){
            setVisibility(VISIBLE);
        }else{
            setVisibility(GONE);
        }
    }


    /**
     * Kept as fields so the same receiver objects can be unregistered on detach and registered
     * again on attach.
     */
    BroadcastReceiver startReceiver;
    BroadcastReceiver onSecondReceiver;
    BroadcastReceiver stopReceiver;
    private boolean mReceiversDetached;


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("key_flash_led")){
            reconfigure();
        }
    }
}
