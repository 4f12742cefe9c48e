/*
 * A full-size overlay that ends tapping on touches outside the tapping button: it broadcasts
 * EVT_BREAK_TAPPING locally and hides itself. It learns the button's bounds only after an
 * "evt_after_create" local broadcast. On that broadcast it waits 100 ms and then reads the
 * button's on-screen position, with L.statusBarHeightPx() subtracted from y. Until the bounds are
 * known, every touch breaks tapping. show() makes the mask visible again. The receiver is
 * registered by the two- and three-argument constructors and unregistered on detach.
 */
package com.valmero.prometronome.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;

public class TappingMask extends View {

    public static final String EVT_BREAK_TAPPING = "evt_break_tapping";

    /**
     * Becomes true once onAfterCreate has found the button and stored its bounds; before that,
     * onTouchEvent treats every touch as outside.
     */
    private boolean mHasPosition;

    /**
     * Button bounds, compared directly against touch coordinates that are local to this view.
     */
    private int mBtnL;
    private int mBtnR;
    private int mBtnT;
    private int mBtnB;

    public TappingMask(Context context) {
        super(context);
    }

    public TappingMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TappingMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        createReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Runs 100 ms later on this view's handler, so the button is measured on the UI
                // thread after the broadcast has been handled.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onAfterCreate();
                    }
                }, 100);

            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(createReceiver, new IntentFilter("evt_after_create"));
    }

    private void onAfterCreate() {

        // The view's context must be an Activity, or the cast throws ClassCastException. If the
        // layout has no tappingButton, the bounds stay unset.
        Activity activity = (Activity) getContext();
        View view = activity.findViewById(R.id.tappingButton);
        if (view == null) {
            return;
        }
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);

        mBtnL = locations[0];
        // Example: a 200×100 button at screen (40, 900), with L.statusBarHeightPx() returning 60,
        // gives x 40–240 and y 840–940.
        mBtnT = locations[1] - (int) L.statusBarHeightPx();
        mBtnR = mBtnL + view.getWidth();
        mBtnB = mBtnT + view.getHeight();
        mHasPosition = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN inside the bounds, edges included, is let through. Every other event
        // broadcasts the break and hides the mask.
        if (mHasPosition && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int pi = event.getActionIndex();
            float x = event.getX(pi);
            float y = event.getY(pi);
            if (x >= mBtnL && x <= mBtnR && y >= mBtnT && y <= mBtnB) {
                return false;
            }
        }
        Intent intent = new Intent(EVT_BREAK_TAPPING);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        setVisibility(GONE);
        // Returning false means the mask never consumes the gesture, so the rest of that gesture
        // is not delivered here.
        return false;
    }

    /**
     * Looks the mask up by id in the given activity, so that activity's layout must contain
     * R.id.tapping_mask.
     */
    public static void show(Activity activity) {
        activity.findViewById(R.id.tapping_mask).setVisibility(VISIBLE);
    }

    BroadcastReceiver createReceiver;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(createReceiver);
    }
}
