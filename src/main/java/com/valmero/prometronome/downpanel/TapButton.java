/*
 * Turns a run of taps into a tempo: each press is timed and kept in a window of at most
 * MIN_TAP_NUM timestamps, and once the window is full the span from oldest to newest sets the
 * Rhythm bpm. Until then each tap sends a local EVT_KEEP_TAPPING broadcast, and a local
 * evt_break_tapping broadcast empties the window. The receiver is registered in the attribute
 * constructor and unregistered when the view detaches.
 */
package com.valmero.prometronome.downpanel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.Note;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;
import com.valmero.prometronome.ui.TappingMask;

import java.util.LinkedList;

public class TapButton extends Button {

    public static final String EVT_KEEP_TAPPING = "evt_keep_tapping";
    /**
     * Taps needed before a tempo is computed, and also the window's size limit.
     */
    public static final int MIN_TAP_NUM = 4;

    private static final int MARGIN_BOTTOM = (int) (30 * L.imageDisplayToSourceRatio() * L.normalImageScale());
    private static int MARGIN_RIGHT;
    private static int WIDTH;
    private static int HEIGHT;

    static {
        if(H.isTablet()) {
            MARGIN_RIGHT = (int) (70 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            WIDTH = (int) (138 * L.imageDisplayToSourceRatio() * L.normalImageScale() * 0.8255208f);
            HEIGHT = (int) (103 * L.imageDisplayToSourceRatio() * L.normalImageScale() * 0.8255208f);
        } else {
            MARGIN_RIGHT = (int) (25 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            WIDTH = (int) (138 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            HEIGHT = (int) (103 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        }
    }

    private boolean mHasPosition;
    /**
     * Tap times in milliseconds, oldest first, never more than MIN_TAP_NUM entries.
     */
    private LinkedList<Long> mTaps;

    public TapButton(Context context) {
        super(context);
    }

    public TapButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTaps = new LinkedList<Long>();
        LocalBroadcastManager.getInstance(context).registerReceiver(
                tappingReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Clearing here makes the next tap start a new window.
                        mTaps.clear();
                    }
                }, new IntentFilter("evt_break_tapping"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set in raw pixels so the scaled size is not scaled again by screen density.
        float size = 48 * L.defaultImageScale();
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    protected void setupPosition() {
        if(mHasPosition) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        margins.setMargins(0, 0, MARGIN_RIGHT, MARGIN_BOTTOM);
        mHasPosition = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only the press counts as a tap; release and move events are reported as unhandled.
        if(action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Activity context = (Activity) getContext();
        View downPanel = context.findViewById(R.id.downPanel);
        float x = downPanel.getX();
        // With a negative panel X the press only calls L.hidePresetsPanel and is not counted as a
        // tap.
        if(x < 0) {
            L.hidePresetsPanel(context);
            return true;
        }
        SoundManager.getInstance().playClick();

        TappingMask.show((Activity) getContext());

        // A full window drops its oldest time first, so after four taps each later tap within 3 s
        // recomputes from the latest four.
        if(mTaps.size() == MIN_TAP_NUM) {
            mTaps.poll();
        }
        long now = System.currentTimeMillis();
        // An empty window uses 0, which makes the gap huge and the clear below a no-op.
        final long prevTap = mTaps.isEmpty() ? 0 : mTaps.peekLast();
        if(now - prevTap > 3000) {
            // After a pause of more than 3 s, this tap starts a new window.
            mTaps.clear();
        }
        mTaps.add(now);
        boolean showHint = true;
        if(mTaps.size() == MIN_TAP_NUM) {
            int bestTempo;
            // The window holds only taps at most 3000 ms apart, as a longer pause cleared it above.
            long timeSpan = mTaps.peek();
            // Four taps give three intervals, so bpm is 3 × 60000 ms over the span: taps at 0,
            // 500, 1000 and 1500 ms give 180000 / 1500 = 120.
            bestTempo = (int) (180000.0 / (now - timeSpan));
            // Defaults to true, which leaves the tempo unscaled.
            boolean calculateTempoAsBpm = UserPreferences.getBoolean("key_calculate_tempo_as_bpm", true);
            if(!calculateTempoAsBpm) {
                // The float product is cast back to int, dropping any fraction; if Note.asInt()
                // returned 8, a tempo of 120 would become 60.
                bestTempo *= 4f / Note.asInt();
            }
            Rhythm.getInstance().setBpm(bestTempo);
            showHint = false;
        }
        // Sent while the window holds too few taps to set a tempo.
        if(showHint) {
            Intent intent = new Intent(EVT_KEEP_TAPPING);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

        return true;
    }

    /**
     * Kept so onDetachedFromWindow can unregister the same receiver instance.
     */
    BroadcastReceiver tappingReceiver;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tappingReceiver);
    }
}
