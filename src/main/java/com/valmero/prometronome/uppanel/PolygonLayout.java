/*
 * A container for the Polygon and a marker view that together show the bar counter. It is visible
 * only when the bar counter is on and polyrhythm is off. On each "EVT_BEAT" local broadcast it
 * moves the marker along the polygon edge for that beat index over the beat's duration. On each
 * "EVT_BAR" broadcast it shows the new bar number after the given delay. A play-stop event from
 * EventBus cancels the motion and resets the marker 400 ms later, and a ResetPolygonEvent resets
 * it at once. All listeners are registered on attach and removed on detach.
 */
package com.valmero.prometronome.uppanel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.event.PlayEvent;
import com.valmero.prometronome.baselib.event.ResetPolygonEvent;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.blackpixels.BPRelativeLayout;
import com.valmero.prometronome.ui.L;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PolygonLayout extends BPRelativeLayout
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    TextView pointView;
    Polygon polygon;

    ObjectAnimator mAnimator;
    private static final int DELAY = 40;
    /**
     * Rhythm's bar index is zero-based, so one is added for display; the constructor and resetView
     * recompute it.
     */
    int mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;

    Handler handler;
    BroadcastReceiver beatReceiver;
    BroadcastReceiver barReceiver;

    public PolygonLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        LocalBroadcastManager broadcastureceiver = LocalBroadcastManager.getInstance(ctx);

        // A Handler built with no arguments binds to the looper of the thread constructing the
        // view; both delayed resets run there.
        handler = new Handler();
        // 确保小节计数正确
        mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;

        // Ignored unless the bar counter preference is on; missing extras fall back to index 0 and
        // duration 0.
        beatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean barCount = UserPreferences.getBoolean("key_bar_counter", false);
                if (barCount) {
                    int index = intent.getIntExtra("index", 0);
                    float duration = intent.getFloatExtra("duration_ms", 0);
                    // 开始动画
                    startAnim(index, duration);
                    LogUtil.d("--polygon  beatReceiver index::" + index + ",duration::" + duration);
                }
            }
        };


        barReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean barCount = UserPreferences.getBoolean("key_bar_counter", false);
                if (barCount) {
                    // The bar number is read now, but the runnable reads mBarCount when it runs,
                    // so a later bar event arriving within duration_ms decides the number shown.
                    mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;

                    float duration = intent.getFloatExtra("duration_ms", 0);
                    LogUtil.d("--polygon  beatReceiver mBarCount::" + mBarCount + ",duration:" + duration);
                    // 动画延迟播放而重置
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            polygon.setText(String.valueOf(mBarCount));
                        }
                    }, (int) duration);
                }
            }
        };

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration happens on attach, so events and broadcasts only reach this view while it
        // is in a window.
        EventBus.getDefault().register(this);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(beatReceiver, new IntentFilter("EVT_BEAT"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(barReceiver, new IntentFilter("EVT_BAR"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(PlayEvent event){
        // Start events are ignored here; only a stop cancels the animation.
        if (!event.start){
            stopAnim();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetView(ResetPolygonEvent event){
        resetView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        polygon =  findViewById(R.id.polygonView);
        pointView =  findViewById(R.id.pointView);

        // resetView uses both child views, so it must run after the findViewById calls above.
        resetView();
    }

    /**
     * Shows the current bar number and puts the marker back at a fixed start: x is 54 scaled
     * source units and y is 0.
     */
    private void resetView() {
        mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;
        polygon.setText(String.valueOf(mBarCount));
        pointView.setX(mFitable.getScaledValue(54));
        pointView.setY(0);
    }

    // 开始动画

    public void startAnim(final int index, float duration){
        // pathList is empty before the polygon's first draw and when there are fewer than 3 beats,
        // so nothing moves then; with 4 beats, indices 0 to 3 are valid.
        if (index >= 0 && index < polygon.getPathList().size()) {
            // Animates the marker's X and Y together along the chosen edge path.
            mAnimator = ObjectAnimator.ofFloat(pointView, View.X, View.Y, polygon.getPathList().get(index));
            LogUtil.d("--polygon startAnim:" + polygon.getLinePath());
            mAnimator.setDuration((int) duration);
            mAnimator.start();
        }
    }

    /**
     * barDuration() is multiplied by 1000 and used as milliseconds; a linear interpolator keeps
     * the marker at constant speed around the whole outline.
     */
    public void startCycleAnim(){
        double duration = Rhythm.getInstance().barDuration()*1000;
        if (mAnimator != null){
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofFloat(pointView, X, Y, polygon.getLinePath());
        LogUtil.d("--polygon startAnim duration:" + duration);
        mAnimator.setDuration((int) duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    public void stopAnim(){
        LogUtil.d("--polygon stopAnim:" + mAnimator);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // 停止播放后延迟重置到起始点
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetView();
            }
        }, 400);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass re-reads both preferences and, while visible, calls resetView, which
        // snaps the marker back to its start.
        reconfigure();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreference, String key) {

        if (key.equals("key_bar_counter") || key.equals("key_polyrhythm")) {
            reconfigure();
        } else if (key.equals("key_bpb")) {
            if (pointView!=null){
                // Matches Polygon's rule that fewer than 3 beats draws no shape, so the marker is
                // hidden for 1 or 2 beats.
                if (UserPreferences.getInt("key_bpb", 4)>2){
                    pointView.setVisibility(VISIBLE);
                    mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;
                    polygon.setText(String.valueOf(mBarCount));
                }else {
                    pointView.setVisibility(GONE);
                }
            }
        } else if (key.equals("key_tempo")) {
            // 速度改变时此处无需处理
        }
    }

    private void reconfigure() {
        boolean polyrhythm = UserPreferences.getBoolean("key_polyrhythm", false);

        // In two cases, polygon view should be hiding.
        int visibility = !polyrhythm && UserPreferences.getBoolean("key_bar_counter", false) ? VISIBLE : GONE;

        // Visible only when polyrhythm is off and the bar counter is on.
        if (visibility == VISIBLE) {
            setVisibility(VISIBLE);
            resetView();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast requires this view to be hosted directly by an Activity context.
        L.pushZ((Activity) getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);

        // Both receivers are unregistered here, matching the registrations in onAttachedToWindow.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(beatReceiver);
        // Matches the two registrations in onAttachedToWindow.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(barReceiver);

    }
}
