/*
 * Shows a fixed-size button as a flag when a timer finishes, and hides it again on a timer start
 * or after ten seconds. While attached, the view listens for the local broadcasts
 * "Timer.evt_start" and "Timer.evt_finish". The first layout moves it to fixed margins and, a
 * millisecond later, hides it, so it appears only after a finish event. A finish shows it, bobs it
 * vertically, schedules mHideFlagRunnable, and sets a click handler that opens TMFinishFragment
 * with the timer length in minutes.
 */
package com.valmero.prometronome.uppanel.timer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.timer.TMFinishFragment;
import com.valmero.prometronome.ui.L;

public class TMUDoneFlag extends Button {
    /**
     * Each size is a source pixel value multiplied by both L factors and truncated to int; WIDTH
     * and HEIGHT are forced in onMeasure and the paddings are applied in onFinishInflate.
     */
    private static final int WIDTH = (int) (L.imageDisplayToSourceRatio() * 202 * L.normalImageScale());
    private static final int HEIGHT = (int) (L.imageDisplayToSourceRatio() * 82 * L.normalImageScale());
    private static final int PADDING_L = (int) (L.imageDisplayToSourceRatio() * 46 * L.normalImageScale());
    private static final int PADDING_T = (int) (L.imageDisplayToSourceRatio() * 10 * L.normalImageScale());
    
    private static int MARGIN_T;
    private static int MARGIN_L;
    
    private boolean mHasPosition;
    
    static {
        // When H.isTablet() is true, both margins are also divided by 0.8255208F; MARGIN_T also
        // serves as the resting y of the bob animation.
        if (H.isTablet()) {
            MARGIN_T = (int) (L.imageDisplayToSourceRatio() * 55 * L.normalImageScale() / 0.8255208F);
            MARGIN_L = (int) (L.imageDisplayToSourceRatio() * 392 * L.normalImageScale() / 0.8255208F);
        } else {
            MARGIN_T = (int) (L.imageDisplayToSourceRatio() * 55 * L.normalImageScale());
            MARGIN_L = (int) (L.imageDisplayToSourceRatio() * 392 * L.normalImageScale());
        }
    }
    
    public TMUDoneFlag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The size is in raw pixels, so it follows L.defaultImageScale() and not the user's font
        // scale.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * L.defaultImageScale());
        
        setPadding(PADDING_L, PADDING_T, 0, 0);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), 
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Only the first layout positions and hides the view; later passes return at once.
        if (mHasPosition) {
            return;
        }
        
        // The parent must supply MarginLayoutParams, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMargins(MARGIN_L, MARGIN_T, 0, 0);
        
        // The hide is posted so that it runs after the current layout pass has finished.
        postDelayed(mAfterLayoutRunnable, 1L);
        
        mHasPosition = true;
    }
    
    private Runnable mAfterLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Alpha is reset to 1 here so the flag is fully opaque whenever a finish event later
            // makes it VISIBLE.
            setAlpha(1);
            
            setVisibility(GONE);
        }
    };
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        final LocalBroadcastManager lbMgr = LocalBroadcastManager.getInstance(getContext());
        // Both receivers are unregistered in onDetachedFromWindow, so they only fire while the
        // view is attached.
        lbMgr.registerReceiver(mStartReceiver, new IntentFilter("Timer.evt_start"));
        lbMgr.registerReceiver(mFinishReceiver, new IntentFilter("Timer.evt_finish"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        final LocalBroadcastManager lbMgr = LocalBroadcastManager.getInstance(getContext());
        lbMgr.unregisterReceiver(mStartReceiver);
        lbMgr.unregisterReceiver(mFinishReceiver);
    }

    private BroadcastReceiver mStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancelling the pending ten-second hide before hiding at once leaves no delayed call
            // behind.
            getHandler().removeCallbacks(mHideFlagRunnable);
            mHideFlagRunnable.run();
        }
    };

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            getHandler().removeCallbacks(mHideFlagRunnable);
            
            setVisibility(VISIBLE);
            
            // CycleInterpolator(3) maps t to sin(2π·3·t), so y swings between MARGIN_T − d and
            // MARGIN_T + d, where d is 10 times both scale factors, three times in 3000 ms, and
            // ends at MARGIN_T.
            ObjectAnimator anim = ObjectAnimator.ofFloat(TMUDoneFlag.this, "y", 
                    MARGIN_T, MARGIN_T + (10 * L.defaultImageScale()) * L.normalImageScale());
            anim.setInterpolator(new CycleInterpolator(3));
            anim.setDuration(3000);
            anim.start();
            
            postDelayed(mHideFlagRunnable, 10 * 1000);
            
            // Each finish event replaces this listener, so a click uses the extras of the latest
            // finish intent.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity act = (Activity) getContext();
                    Bundle arg = new Bundle();
                    // Integer division truncates, so 90 seconds gives 1; a missing extra defaults
                    // to 300 seconds, which gives 5.
                    arg.putInt("arg_mins", intent.getIntExtra("Timer.extra_total_seconds", 300) / 60);
                    Fragment fragment = Fragment.instantiate(act, TMFinishFragment.class.getName(), arg);
                    
                    act.getFragmentManager().beginTransaction()
                    .add(R.id.timer_finish_fragment_placeholder, fragment)
                    .addToBackStack(null)
                    .commit();
                }
            });
        }
    };
    
    private Runnable mHideFlagRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };
    
}
