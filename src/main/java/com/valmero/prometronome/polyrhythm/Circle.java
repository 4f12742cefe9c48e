/*
 * Draws a two-ring polyrhythm view: the outer ring has one dot per left-hand beat count (or beats
 * per bar in bar mode) and the inner ring one dot per right-hand count, with a pointer that sweeps
 * clockwise from the top. Beat, stop and bar broadcasts, plus preference changes, drive the view:
 * beats set a start time and duration, and onDraw derives the pointer angle from the elapsed time.
 * Dots the pointer has just passed are redrawn with a fading highlight paint. The text in the
 * middle shows either the bar number or a bar/beat label.
 */
package com.valmero.prometronome.polyrhythm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.blackpixels.BPTextView;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.ScreenLayout;

import java.util.ArrayList;
import java.util.Stack;

public class Circle extends BPTextView implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Indices into each dot's float[] entry: x, y, and the angle in degrees at which the dot sits.
     */
    private static final int X = 0;
    private static final int Y = 1;
    private static final int ANGLE = 2;
    /**
     * Highlight window after a dot: once the pointer is 40 degrees past a dot, its highlight has
     * fully faded.
     */
    private static final int DOT_HIGHLIGHT_FADE_OUT = (int)(40); // unit: degree
    BroadcastReceiver beatReceiver;
    BroadcastReceiver stopReceiver;
    BroadcastReceiver barReceiver;
    private DotHighlightAlphaCalculator mDotHighlightAlphaCalulator =
            new DotHighlightAlphaCalculator();
    private Paint mCirclePaint;
    /**
     * Wall-clock start of the current sweep in ms; 0 means idle, and onDraw then draws the pointer
     * still at the top.
     */
    private long mCircleStartedAt = 0;
    private float mCircleDuration = 0;
    private Paint mDotPaint;
    private float mDotRadius;
    /**
     * Dot positions, rebuilt by reconfigureDots; index i lines up with index i of the matching
     * highlight paint stack.
     */
    private ArrayList<float[]> mOutterDots;
    private ArrayList<float[]> mInnerDots;
    private int mCenter;
    private int mRadiusOutter;
    private int mRadiusInner;
    private Paint mPointerPaint;
    /**
     * Each dot gets its own highlight Paint, because each one carries a different alpha in the
     * same frame.
     */
    private Stack<Paint> mOutterDotHighlightPaints;
    private Stack<Paint> mInnerDotHighlightPaints;

    /**
     * Created on the constructing thread's looper; it delays text refreshes after bar events.
     */
    Handler handler = new Handler();
    /**
     * Set on detach so that onAttachedToWindow re-registers only after an earlier detach, since
     * the constructor already registered once.
     */
    private boolean mDetached = false;
    int mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;

    public Circle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mOutterDots = new ArrayList<float[]>();
        mInnerDots = new ArrayList<float[]>();
        mOutterDotHighlightPaints = new Stack<Paint>();
        mInnerDotHighlightPaints = new Stack<Paint>();

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(UiHelper.getColor(R.color.block_pink));
        mCirclePaint.setStrokeWidth(ScreenLayout.normalImageScale() * 2.5f);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;

        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(UiHelper.getColor(R.color.block_pink));
        mDotPaint.setStyle(Paint.Style.FILL);

        mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerPaint.setColor(UiHelper.getColor(R.color.block_highlight));
        mPointerPaint.setStrokeWidth(ScreenLayout.normalImageScale() * 2.5f);
        mPointerPaint.setStyle(Paint.Style.STROKE);

        // These registrations are undone in onDetachedFromWindow and restored in
        // onAttachedToWindow.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        broadcaster.registerReceiver(beatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras give beat index 0 and a 1 ms duration.
                onBeat(intent.getIntExtra("index", 0), intent.getFloatExtra("duration_ms", 1));
            }
        }, new IntentFilter("EVT_BEAT"));
        broadcaster.registerReceiver(stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPlayStop();
            }
        }, new IntentFilter("evt_stop"));
        broadcaster.registerReceiver(barReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The bar number is re-read and, after the bar event's duration_ms (0 if absent,
                // so at once), the text is refreshed; reconfigureText reads the index again when
                // it runs.
                if (UserPreferences.getBoolean("key_bar_counter", false)){
                    mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;
                    float duration = intent.getFloatExtra("duration_ms", 0);

                    LogUtil.d("--circle  beatReceiver mBarCount::"+mBarCount +",duration:"+duration);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reconfigureText();
                        }
                    },(int) duration);

                }
            }
        }, new IntentFilter("EVT_BAR"));

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Text and dots are set up once inflation is done, so that the size used by
        // reconfigureDots can be read.
        reconfigureText();
        reconfigureDots();
    }

    /**
     * Shows the 1-based bar number at 22sp when the bar counter preference is on; otherwise shows
     * a 15sp "bar" or "beat" label, chosen by mode.
     */
    private void reconfigureText() {
        CharSequence text;
        mBarCount = Rhythm.getInstance().getCurrentBarIndex() + 1;
        if (UserPreferences.getBoolean("key_bar_counter", false)) {
            text = String.valueOf(mBarCount);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text = Polyrhythm.isBarMode() ?
                    getContext().getText(com.valmero.android.prometronome.R.string.bar) :
                    getContext().getText(com.valmero.android.prometronome.R.string.beat);

        }

        setText(text);
    }

    /**
     * Rebuilds both dot rings from the current counts and resizes the per-dot paint stacks to
     * match.
     */
    private void reconfigureDots() {
        mOutterDots.clear();
        mInnerDots.clear();
        int bpcRight = Polyrhythm.getBpcR();
        int bpcLeft = 0;
        if (Polyrhythm.isBarMode()) {
            // In bar mode the outer ring shows beats per bar (default 4) instead of the left
            // polyrhythm count.
            bpcLeft = UserPreferences.getInt("key_bpb", 4);
        } else {
            bpcLeft = Polyrhythm.getBpcL();
        }

        // Geometry is computed once from mFitable's width; if that width is still 0 here, mCenter
        // stays 0 and the next call tries again. For example, width 200 gives center 100, outer
        // radius 90, inner radius 46 and dot radius 9.
        if (mCenter == 0) {
            int size = mFitable.getWidth();
            mCenter = size / 2;
            mRadiusOutter = (int) (size * 0.45);
            mRadiusInner = (int) (size * 0.23);
            mDotRadius = size * 0.045f;
        }
        for (int i = 0; i < bpcLeft; ++i) {
            // The dots are spaced evenly, starting at -90 degrees, which is the top in screen
            // coordinates. With 4 beats the angles are -90, 0, 90 and 180: top, right, bottom,
            // left.
            float angle = (360f / bpcLeft) * i - 90;
            float x = (float) (mCenter + mRadiusOutter * Math.cos(angle * Math.PI / 180));
            float y = (float) (mCenter + mRadiusOutter * Math.sin(angle * Math.PI / 180));
            mOutterDots.add(new float[]{x, y, angle});
        }
        // Extra paints are popped and missing ones pushed, so the stack size always equals the dot
        // count and get(i) in onDraw stays in range.
        while (mOutterDotHighlightPaints.size() > bpcLeft) {
            mOutterDotHighlightPaints.pop();
        }
        while (mOutterDotHighlightPaints.size() < bpcLeft) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(UiHelper.getColor(R.color.block_highlight));
            p.setStyle(Paint.Style.FILL);
            mOutterDotHighlightPaints.push(p);
        }

        for (int i = 0; i < bpcRight; ++i) {
            float angle = (360f / bpcRight) * i - 90;
            float x = (float) (mCenter + mRadiusInner * Math.cos(angle * Math.PI / 180));
            float y = (float) (mCenter + mRadiusInner * Math.sin(angle * Math.PI / 180));
            mInnerDots.add(new float[]{x, y, angle});
        }
        while (mInnerDotHighlightPaints.size() > bpcRight) {
            mInnerDotHighlightPaints.pop();
        }
        while (mInnerDotHighlightPaints.size() < bpcRight) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(UiHelper.getColor(R.color.block_highlight));
            p.setStyle(Paint.Style.FILL);
            mInnerDotHighlightPaints.push(p);
        }
        // postInvalidate is used because this may run from a preference callback.
        postInvalidate();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change of mode alters both the label and the outer dot count; a count change only
        // moves dots.
        if (key.equals("key_polyrhythm_mode")) {
            reconfigureText();
            reconfigureDots();
        } else if (key.equals("key_bpb")
                || key.equals("key_polyrhythm_bpc_r_beat")
                || key.equals("key_polyrhythm_bpc_l")
                || key.equals("key_polyrhythm_bpc_r_bar")) {
            reconfigureDots();
        } else if(key.equals("key_bar_counter")){
            reconfigureText();
            reconfigureDots();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean invalidate = false;


        // A sweep is idle before the first beat and again after stop or timeout.
        if (0 >= mCircleStartedAt) {
            // draw an aligned line
            float x = (float) (mCenter + mRadiusOutter * Math.cos(-90 * Math.PI / 180));
            float y = (float) (mCenter + mRadiusOutter * Math.sin(-90 * Math.PI / 180));
            canvas.drawLine(mCenter, mCenter, x, y, mPointerPaint);
        }
        canvas.drawCircle(mCenter, mCenter, mRadiusOutter, mCirclePaint);

        canvas.drawCircle(mCenter, mCenter, mRadiusInner, mCirclePaint);

        for (float[] dot : mOutterDots) {
            canvas.drawCircle(dot[X], dot[Y], mDotRadius, mDotPaint);
        }

        for (float[] dot : mInnerDots) {
            canvas.drawCircle(dot[X], dot[Y], mDotRadius, mDotPaint);
        }

        // While a sweep is active, every frame asks for another, so the pointer animates smoothly
        // between beats.
        if (mCircleStartedAt > 0) {
            invalidate = true;
            float offsetTime = System.currentTimeMillis() - mCircleStartedAt;
            if (offsetTime <= mCircleDuration) {
                // The elapsed fraction of the duration maps to degrees from the top. For example,
                // 250 ms into 1000 ms gives 0.25*360-90 = 0, so the pointer points right.
                float angle = offsetTime / mCircleDuration * 360 - 90;
                float x = (float) (mCenter + mRadiusOutter * Math.cos(angle * Math.PI / 180));
                float y = (float) (mCenter + mRadiusOutter * Math.sin(angle * Math.PI / 180));
                canvas.drawLine(mCenter, mCenter, x, y, mPointerPaint);

                //draw dot highlight
                for (int i = 0; i < mOutterDots.size(); ++i) {
                    float[] dot = mOutterDots.get(i);
                    float angleDiff = angle - dot[ANGLE];
                    Paint p = mOutterDotHighlightPaints.get(i);
                    // A dot is highlighted from 5 degrees before the pointer reaches it until 40
                    // degrees after. For example, a dot at -90 with the pointer at -70 gives a
                    // diff of 20, which is inside that range.
                    if (angleDiff > -5 && angleDiff < DOT_HIGHLIGHT_FADE_OUT) {
                        p.setAlpha(mDotHighlightAlphaCalulator.getAlpha(angleDiff));
                        canvas.drawCircle(dot[X], dot[Y], mDotRadius, p);
                    }
                }

                //draw dot highlight
                for (int i = 0; i < mInnerDots.size(); ++i) {
                    float[] dot = mInnerDots.get(i);
                    float angleDiff = angle - dot[ANGLE];
                    Paint p = mInnerDotHighlightPaints.get(i);
                    if (angleDiff > -5 && angleDiff < DOT_HIGHLIGHT_FADE_OUT) {
                        p.setAlpha(mDotHighlightAlphaCalulator.getAlpha(angleDiff));
                        canvas.drawCircle(dot[X], dot[Y], mDotRadius, p);
                    }
                }

            } else {
                // Ending the sweep here still leaves invalidate true, so one more frame draws the
                // idle pointer at the top.
                mCircleStartedAt = 0;
            }
        }

        if (invalidate) {
            postInvalidate();
        }

    }

    /**
     * In bar mode only beat 0 starts a sweep, and it lasts a whole bar (for example 500 ms * 4
     * beats = 2000 ms). Otherwise every beat starts a one-beat sweep.
     */
    public void onBeat(int beatIndex, float durationInMs) {
        if (Polyrhythm.isBarMode()) {
            if (beatIndex == 0) {
                mCircleStartedAt = System.currentTimeMillis();
                mCircleDuration = durationInMs * Rhythm.getInstance().getBeatsPerBar();
            }
        } else {
            mCircleStartedAt = System.currentTimeMillis();
            mCircleDuration = durationInMs;
        }
        postInvalidate();
    }

    /**
     * Clearing the start time returns the pointer to the top, and the text is refreshed to the
     * current bar.
     */
    private void onPlayStop() {
        mCircleStartedAt = 0;
        reconfigureText();
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the registrations removed when the view was last detached.
        if (mDetached) {
            mDetached = false;
            UserPreferences.registerOnSharedPreferenceChangeListener(this);
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getContext());
            broadcaster.registerReceiver(beatReceiver, new IntentFilter("EVT_BEAT"));
            broadcaster.registerReceiver(stopReceiver, new IntentFilter("evt_stop"));
            broadcaster.registerReceiver(barReceiver, new IntentFilter("EVT_BAR"));
            reconfigureText();
            reconfigureDots();
        }
    }

    /**
     * Unregisters everything so a detached view gets no callbacks; mDetached lets the next attach
     * restore them.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDetached = true;
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(beatReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(barReceiver);
    }

    /**
     * Maps how far the pointer is past a dot to a highlight alpha that is 255 at the dot and 0 at
     * 40 degrees.
     */
    private static class DotHighlightAlphaCalculator {
        private DecelerateInterpolator interpolator = new DecelerateInterpolator();

        public int getAlpha(float angleDistance) {
            // Negative distances (the 5 degrees before a dot) are clamped to 0, so those frames
            // use full alpha.
            angleDistance = Math.max(angleDistance, 0);
            // For example, a distance of 20 gives an input of (40-20)/40 = 0.5.
            float input = (DOT_HIGHLIGHT_FADE_OUT - angleDistance) / (DOT_HIGHLIGHT_FADE_OUT);
            // The default DecelerateInterpolator gives 1-(1-0.5)^2 = 0.75, so alpha is 191, and
            // the fade speeds up toward the end of the window.
            float alphaScale = interpolator.getInterpolation(input);
            int alpha = (int) (255 * (alphaScale));
            return alpha;
        }
    }
}
