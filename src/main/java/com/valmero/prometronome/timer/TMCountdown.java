/*
 * Countdown text view for the timer popup with a circular progress dial drawn beside the text. The
 * text is a time string supplied by TimerService broadcasts. The dial shows the part of a full
 * turn still remaining: a stroked outer ring, a dimmed filled wedge and a hand, all built from
 * start and sweep angles computed per broadcast. "Timer.evt_start" resets the dial to a full
 * circle and shows the view. Each "Timer.evt_on_second" recomputes the angles, the hand's end
 * point and the text. "Timer.evt_stop" hides the view. Receivers are registered on attach and
 * removed on detach, and the service binding sets the starting visibility.
 */
package com.valmero.prometronome.timer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.H;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.L;

public class TMCountdown extends TextView {
	
	/**
	 * Layout sizes in pixels, derived from the popup image scale in the static block below and
	 * read by other classes.
	 */
	public static int WIDTH;
	public static int HEIGHT;
	public static int PADDING_L;
	public static int PADDING_T;
	
	private static final float CIRCLE_CENTER_X = 55f * L.popupPanelImageScale();
	private static final float CIRCLE_CENTER_Y = 55f * L.popupPanelImageScale();
	private static final float CIRCLE_RADIUS_OUTTER = 50f * L.popupPanelImageScale();
	private static final RectF CIRCLE_RECT_OUTTER = new RectF(
			CIRCLE_CENTER_X - CIRCLE_RADIUS_OUTTER, CIRCLE_CENTER_Y - CIRCLE_RADIUS_OUTTER, 
			CIRCLE_CENTER_X + CIRCLE_RADIUS_OUTTER, CIRCLE_CENTER_Y + CIRCLE_RADIUS_OUTTER);
	private static final float CIRCLE_RADIUS_INNER = 42f * L.popupPanelImageScale();
	private static final RectF CIRCLE_RECT_INNER = new RectF(
			CIRCLE_CENTER_X - CIRCLE_RADIUS_INNER, CIRCLE_CENTER_Y - CIRCLE_RADIUS_INNER, 
			CIRCLE_CENTER_X + CIRCLE_RADIUS_INNER, CIRCLE_CENTER_Y + CIRCLE_RADIUS_INNER);
	
	private Paint mPaintLight;
	private Paint mPaintDark;
	private Paint mPaintLightFill;
	private float mArcStart;
	private float mArcSweep;
	
	private float mPointerX;
	private float mPointerY;
	
	static {
		if (H.isTablet()) {
			// On tablets every value is divided by 0.8255208, which makes it about 1.21 times the
			// phone value.
			WIDTH  = (int)(L.popupPanelImageScale() * 330f / 0.8255208f);
			HEIGHT = (int)(L.popupPanelImageScale() * 110f / 0.8255208f);
			PADDING_L = (int)(L.popupPanelImageScale() * 140f / 0.8255208f);
			PADDING_T = (int)(L.popupPanelImageScale() * 12f / 0.8255208f);
		} else {
			WIDTH  = (int)(L.popupPanelImageScale() * 330f);
			HEIGHT = (int)(L.popupPanelImageScale() * 110f);
			PADDING_L = (int)(L.popupPanelImageScale() * 140f);
			PADDING_T = (int)(L.popupPanelImageScale() * 12f);
		}
	}
	
	private TimerService.TimerServiceBinder mService;
    private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = (TimerService.TimerServiceBinder) binder;
			reconfigure();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
    
    BroadcastReceiver startReceiver;
    BroadcastReceiver onSecondReceiver;
    BroadcastReceiver stopReceiver;
	
    public TMCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		setPadding(PADDING_L, PADDING_T, 0, 0);
		setTypeface(FontUtil.getInstance().getFont("fonts/ds_digital.ttf"));
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels.
		setTextSize(0, 100*L.defaultImageScale());
		
		mPaintLight = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLight.setColor(H.getColor(R.color.screen_text));
		mPaintLight.setStyle(Paint.Style.STROKE);
		mPaintLight.setStrokeWidth(5f*L.defaultImageScale());
		
		mPaintLightFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLightFill.setColor(H.getColor(R.color.screen_text));
		mPaintLightFill.setStyle(Paint.Style.FILL);
		
		mPaintDark = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDark.setColor(H.getColor(R.color.screen_text));
		mPaintDark.setStyle(Paint.Style.FILL);
		// An alpha of 100 out of 255 makes the inner wedge a dim fill under the bright outer ring.
		mPaintDark.setAlpha(100);
		
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
		startReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mArcStart = 0;
				// A 360-degree sweep draws the complete ring whatever the start angle.
				mArcSweep = 360;
				TMCountdown.this.setVisibility(View.VISIBLE);
			}
		};
		
		onSecondReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int ESC = intent.getIntExtra(TimerService.EXTRA_ESCAPED_SECONDS, 0);
				// The total defaults to 1 so that a missing extra cannot cause a division by zero.
				int TOT = intent.getIntExtra("Timer.extra_total_seconds", 1);
				float progress = (float) ESC / (float) TOT;
				// Canvas angles run clockwise from 3 o'clock, so -90 is 12 o'clock. Progress 0
				// gives start -90 and sweep 360, a full circle. Progress 0.25 gives start 0 and
				// sweep 270. Progress 1 gives start 270 and sweep 0. The arc runs from the hand
				// clockwise back to 12 o'clock.
				mArcStart = progress * 360 - 90;
				mArcSweep = 360 - mArcStart - 90;
				// Since the sweep equals 270 minus the start, it goes over 360 only when progress
				// is negative. It is then brought back by one turn.
				if (mArcSweep > 360) {
					mArcSweep -= 360;
				}
				// The hand ends just outside the outer ring, at radius plus 2 scaled pixels, on
				// angle mArcStart. At progress 0.25 it points straight right of the center.
				mPointerX = (float)
						(CIRCLE_CENTER_X + 
						 (CIRCLE_RADIUS_OUTTER + 2*L.popupPanelImageScale()) * 
						 Math.cos(mArcStart * Math.PI / 180));
				mPointerY = (float)
						(CIRCLE_CENTER_Y + 
						 (CIRCLE_RADIUS_OUTTER + 2*L.popupPanelImageScale()) * 
						 Math.sin(mArcStart * Math.PI / 180));
				setText(intent.getStringExtra("Timer.extra_time_str"));
			}
		};
		
		stopReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				TMCountdown.this.setVisibility(View.GONE);
			}
		};
	}
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	Context context = getContext();
		context.bindService(new Intent(context, TimerService.class), mConnection, 
				Context.BIND_AUTO_CREATE);
		// Unlike TMClock, this view registers its receivers on each attach, which pairs with the
		// unregistering on detach.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		lbm.registerReceiver(startReceiver, new IntentFilter("Timer.evt_start"));
		lbm.registerReceiver(onSecondReceiver, new IntentFilter("Timer.evt_on_second"));
		lbm.registerReceiver(stopReceiver, new IntentFilter("Timer.evt_stop"));
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(startReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onSecondReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
		Context context = getContext();
		context.unbindService(mConnection);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// With useCenter false the outer arc is only a stroked ring. With useCenter true the inner
    	// arc becomes a filled pie wedge back to the center.
    	canvas.drawArc(CIRCLE_RECT_OUTTER, mArcStart, mArcSweep, false, mPaintLight);
    	canvas.drawArc(CIRCLE_RECT_INNER, mArcStart, mArcSweep, true, mPaintDark);
    	
    	// A fixed tick above the center, from y 20 to y 3 scaled, marks the 12 o'clock start of
    	// the countdown.
    	canvas.drawLine(CIRCLE_CENTER_X, 20*L.popupPanelImageScale(), 
    			CIRCLE_CENTER_X, 3*L.popupPanelImageScale(), mPaintLight);
    	canvas.drawLine(CIRCLE_CENTER_X, CIRCLE_CENTER_Y, 
    			mPointerX, mPointerY, mPaintLight);
    	
    	// A small filled hub covers the point where the hand meets the center.
    	canvas.drawCircle(CIRCLE_CENTER_X, CIRCLE_CENTER_Y, 
    			5f*L.popupPanelImageScale(), mPaintLightFill);
    }

	private void reconfigure() {
		if (mService == null) {
			return;
		}
		// This is the opposite of TMClock: the countdown is visible only while the service reports
		// a running timer.
		if (mService.isRunning()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}
}
