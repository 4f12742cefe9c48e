/*
 * Draws a circular tempo control as a ring of 256 segments and turns touches into tempo changes. A
 * touch inside the inner circle counts as a tap for tap tempo. A touch on the ring starts a drag
 * whose turning angle steps the BPM up or down, with a click sound for each step. A touch outside
 * the wheel only breaks tapping. Geometry is computed once at layout, and the highlight paths are
 * rebuilt around the finger. The gesture state in mLastPoint, mRadianFromScale and mTaps is shared
 * by the touch handlers and cleared by reset() and breakTapping().
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.H;
import com.valmero.prometronome.Note;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.DinProTextView;
import com.valmero.prometronome.ui.SoundManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class TempoWheel extends DinProTextView {
    /**
     * The ring has 256 segments of 1.40625 degrees each; even indices are drawn black and odd ones
     * are the gaps that the finger highlight fills, giving 128 black segments.
     */
    private static final int GRID_COUNT = 256;
    private static final float DEGREE_PER_GRID = (float) 360 / GRID_COUNT;
    /**
     * One BPM step per π/32 radians of drag, which is 5.625 degrees or four segments, so a full
     * turn changes the tempo by 64.
     */
    private static final double SCALE_LENGTH = Math.PI / 32;

    private int mCenterX;
    private int mCenterY;
    private float mOuterRadius = mFitable.getScaledValue(220);
    private float mInnerRadius = mFitable.getScaledValue(140);
    private float mCircleStrokeWidth = mFitable.getScaledValue(18);
    private Paint mOuterCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mInnerCirclePaint;
    private Paint mCircleStroke;
    private Paint mGridPaint;
    private Paint mHighlighGridPaint;
    private ArrayList<float[]> mOuterDots;
    private ArrayList<float[]> mInnerDots;
    private ArrayList<Path> mGridPaths;
    private ArrayList<Path> mHighlightPaths;

    /**
     * Drag state: the previous touch point, null when no drag is active, and the angle turned
     * since the last BPM step; reset() clears both.
     */
    private Point mLastPoint;
    private double mRadianFromScale;
    /**
     * Timestamps of recent taps in the inner circle, oldest first, capped at four.
     */
    private LinkedList<Long> mTaps;
    /**
     * Touch position relative to the wheel centre with y pointing up, plus its math angle (radian,
     * counter-clockwise from the right) and its wheel angle (degree, clockwise from the top, 0 to
     * 360).
     */
    private class Point {
        public Point(MotionEvent e) {
            try {
                // If the pointer lookup throws IllegalArgumentException, the fallback takes the
                // event's default getX()/getY() coordinates.
                int pointerId = e.getPointerId(e.getActionIndex());
                x = e.getX(pointerId) - mCenterX;
                y = mCenterY - e.getY(pointerId);
            } catch (IllegalArgumentException ex) {
                x = e.getX() - mCenterX;
                y = mCenterY - e.getY();
            }
            radian = Math.atan2(y, x);
            // Converts to clockwise-from-top: a touch right of centre gives radian 0 and degree
            // 90; a touch left of centre gives radian π and degree -90, which the wrap below turns
            // into 270.
            degree = -(radian * 180 / Math.PI - 90);
            if (0 > degree) {
                degree += 360;
            }
        }

        /**
         * Maps the angle to the nearest odd segment. Degree 10 gives 7.11 and stays 7. Degree 11.5
         * gives 8.18, an even index with fraction 0.18, so 7. Degree 12.5 gives 8.89, so 9. Near
         * the top it can return -1, which sanitizeIndex wraps to 255.
         */
        public int getHighlightIndex() {
            double dIndex = degree / DEGREE_PER_GRID;
            int index = (int) dIndex;
            if (0 == index % 2) {
                if (0.5 < dIndex - index) {
                    index++;
                } else {
                    index--;
                }
            }
            return index;
        }

        public double x;
        public double y;
        public double degree;
        public double radian;
    }

    private SoundPool mSoundPool;
    private int mClipSoundId;
    private int mClipLowSoundId;

    public TempoWheel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mOuterCirclePaint.setColor(H.getColor(R.color.land_tempo_wheel_outer));
        mOuterCirclePaint.setStyle(Paint.Style.FILL);

        mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerCirclePaint.setColor(H.getColor(R.color.land_tempo_wheel_inner));
        mInnerCirclePaint.setStyle(Paint.Style.FILL);

        mCircleStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleStroke.setStyle(Paint.Style.STROKE);
        mCircleStroke.setStrokeWidth(mCircleStrokeWidth);

        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setStyle(Paint.Style.FILL);
        mGridPaint.setColor(H.getColor(android.R.color.black));

        mHighlighGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlighGridPaint.setStyle(Paint.Style.FILL);
        mHighlighGridPaint.setColor(H.getColor(R.color.block_highlight));

        mOuterDots = new ArrayList<float[]>(GRID_COUNT);
        mInnerDots = new ArrayList<float[]>(GRID_COUNT);
        mGridPaths = new ArrayList<Path>(GRID_COUNT / 2);
        mHighlightPaths = new ArrayList<Path>(9); // 9 incl. -4 to 4

        mTaps = new LinkedList<Long>();

        loadSounds(context);
    }

    private void loadSounds(Context context) {
        // maxStreams is 1, so a new click can cut off one still playing; the pool is rebuilt in
        // onAttachedToWindow after a detach released it.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        int resId = H.getResIdInNativeSampleRate(getContext(), "clip");
        // Falls back to the 44100 clip when the lookup returns 0.
        if (0 == resId) resId = com.valmero.android.prometronome.R.raw.clip_44100;
        mClipSoundId = mSoundPool.load(context, resId, 1);

        resId = H.getResIdInNativeSampleRate(getContext(), "clip_low");
        if (0 == resId) resId = com.valmero.android.prometronome.R.raw.clip_low_44100;
        mClipLowSoundId = mSoundPool.load(context, resId, 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already loads sounds, so this only reloads after onDetachedFromWindow
        // released and nulled the pool.
        if (null == mSoundPool) {
            loadSounds(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mSoundPool) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Geometry is computed only on the first layout, while mCenterX is still 0, and kept
        // afterwards; the lists are appended to, so a second run would duplicate entries.
        if (0 == mCenterX) {
            mCenterX = getWidth() / 2;
            mCenterY = getHeight() / 2;

            for (int i = 0; i < GRID_COUNT; i++) {
                // Segment i starts DEGREE_PER_GRID*i degrees clockwise from the top, because
                // screen y grows downward and the -90 shift moves angle 0 to 12 o'clock; for
                // example, i = 64 gives 0 rad, the right-hand side.
                double rad = (DEGREE_PER_GRID * i - 90) * Math.PI / 180;
                // outer
                float ox = (float) (mCenterX + mOuterRadius * Math.cos(rad));
                float oy = (float) (mCenterY + mOuterRadius * Math.sin(rad));
                mOuterDots.add(new float[] {ox, oy});
                // inner
                float ix = (float) (mCenterX + mInnerRadius * Math.cos(rad));
                float iy = (float) (mCenterY + mInnerRadius * Math.sin(rad));
                mInnerDots.add(new float[] {ix, iy});
            }

            // paths for grid of wheel
            for (int i = 0; i < GRID_COUNT; i += 2) {
                mGridPaths.add(buildPathForGrid(i));
            }

            // initial highlight at the top of the wheel
            mHighlightPaths.add(buildPathForGrid(255));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // background circles
        canvas.drawCircle(mCenterX, mCenterY, mOuterRadius, mOuterCirclePaint);
        canvas.drawCircle(mCenterX, mCenterY, mInnerRadius, mInnerCirclePaint);

        // draw finger highlight first so it's under grids
        for (Path path : mHighlightPaths) {
            canvas.drawPath(path, mHighlighGridPaint);
        }

        // draw grids
        for (Path path : mGridPaths) {
            canvas.drawPath(path, mGridPaint);
        }

        // strokes
        canvas.drawCircle(mCenterX, mCenterY, mOuterRadius, mCircleStroke);
        canvas.drawCircle(mCenterX, mCenterY, mInnerRadius, mCircleStroke);

        // The superclass text is drawn last, on top of the wheel.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Each new touch first restores the single resting highlight and clears any
                // previous drag state.
                reset();

                Point point = new Point(event);
                // Squared distance from the centre, compared with squared radii so no square root
                // is needed.
                double distance = Math.pow(point.x, 2) + Math.pow(point.y, 2);
                if (distance < Math.pow(mInnerRadius, 2)) {
                    SoundManager.getInstance().playClick();
                    showTappingHighlight(point);

                    // calculate BPM
                    if (4 == mTaps.size()) {
                        // Keeps at most four taps: the oldest is dropped before the new one is
                        // added.
                        mTaps.poll();
                    }
                    long tap = System.currentTimeMillis();
                    // With no previous tap, last stays 0, so the gap exceeds 3000 ms and the
                    // window starts empty.
                    long last = 0;
                    if (!mTaps.isEmpty()) {
                        last = mTaps.peekLast();
                    }
                    if (tap - last > 3000) {
                        // After a pause of more than 3 s, this tap starts a new window.
                        mTaps.clear();
                    }
                    mTaps.add(tap);
                    boolean keepTapping = true;
                    if (4 == mTaps.size()) {
                        // The window holds only taps at most 3 s apart, as a longer pause cleared
                        // it above.
                        keepTapping = false;
                        // Four taps span three beats, so the BPM is 3 × 60000 ms divided by the
                        // span; taps 500 ms apart give 1500 ms and 120 BPM. The window then
                        // slides, so each later tap recomputes from the last four.
                        int bpm = (int) (180000.0 / (tap - mTaps.peek()));
                        boolean singular = UserPreferences.getBoolean("key_calculate_tempo_as_bpm", true);
                        // When the preference is off, the tapped rate is scaled by 4 /
                        // Note.asInt() and truncated back to int by the compound assignment.
                        if (!singular) {
                            bpm *= (4f / Note.asInt());
                        }
                        Rhythm.getInstance().setBpm(bpm);
                    }

                    // notify that tapping goes on
                    if (keepTapping) {
                        Intent intent = new Intent("evt_keep_tapping");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }
                else if (distance <= Math.pow(mOuterRadius, 2)) {
                    // On the ring, any tap sequence is broken and a drag starts from this point.
                    breakTapping();
                    mLastPoint = point;
                    updateHighlight(point);
                } else {
                    // Outside the wheel, the touch only ends tapping.
                    breakTapping();
                }
            } break;
            case MotionEvent.ACTION_MOVE: {
                Point latest = new Point(event);
                double delta;
                // mLastPoint is null when the down landed inside the inner circle or outside the
                // wheel, so the first move only records a point; later moves in that gesture then
                // turn the wheel.
                try {
                    // The math angle jumps between π and -π on the left side, so crossings there
                    // are measured across the seam: last -3.1 and latest 3.1 give -0.083 rather
                    // than +6.2.
                    if (mLastPoint.x < 0 && latest.x < 0 &&
                            mLastPoint.y < 0 && latest.y > 0) {
                        // 4 -> 1 case, clockwise, so the delta is negative (as in Wheel)
                        // -((pi - latest) + (lastRad - (-pi)))
                        delta = -((Math.PI - latest.radian) + (mLastPoint.radian - -Math.PI));
                    } else if (mLastPoint.x < 0 && latest.x < 0 &&
                            mLastPoint.y > 0 && latest.y < 0) {
                        // 1 -> 4 case
                        // (pi - lastPoint.rad) + (latest.rad - (-pi))
                        delta = (Math.PI - mLastPoint.radian) + (latest.radian - -Math.PI);
                    } else {
                        // Elsewhere the plain difference is used; a negative value means
                        // clockwise.
                        delta = latest.radian - mLastPoint.radian;
                    }

                    checkForLogicScaleChange(delta);
                } catch (NullPointerException e) {
                    // nothing to do when it is the beginning of the movement
                }

                // Replaced on every move, so each delta covers only one event step.
                mLastPoint = latest;
                updateHighlight(mLastPoint);
            }   break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends the drag and leaves one highlight where the finger
                // last was.
                reset();
                break;
        }

        // Every event is consumed, so move and up events keep arriving for the gesture.
        return true;
    }

    /**
     * Accumulates turning and converts it into whole BPM steps, with clockwise (negative delta)
     * raising the tempo. Direction comes from this delta, which matches the total's sign whenever
     * a step fires, because the stored remainder stays under one step.
     */
    private void checkForLogicScaleChange(double delta) {
        mRadianFromScale += delta;
        boolean increase = 0 > delta;

        double radianFromScale = Math.abs(mRadianFromScale);
        int bpm = Rhythm.getInstance().getBeatsPerMin();
        if (SCALE_LENGTH <= radianFromScale) {
            // For example, 0.25 rad accumulated gives 2 steps of about 0.098 rad.
            int scaleCount = (int) Math.floor(radianFromScale / SCALE_LENGTH);
            if (increase) {
                bpm += scaleCount;
            } else {
                bpm -= scaleCount;
            }
            int resId = mClipSoundId;
            // Tempo is clamped to 10–500, and hitting a limit plays the low clip instead of the
            // normal one.
            int max = 500;
            if (bpm > max) {
                bpm = max;
                resId = mClipLowSoundId;
            } else {
                int min = 10;
                if (bpm < min) {
                    bpm = min;
                    resId = mClipLowSoundId;
                }
            }
            Rhythm.getInstance().setBpm(bpm);
            if (UserPreferences.getBoolean("key_ui_sound_effect", true)) {
                mSoundPool.play(resId, 1, 1, 1, 0, 1);
            }

            // Keeps only the unspent remainder, with its sign: 0.25 % (2 × 0.098) leaves about
            // 0.054 rad toward the next step.
            mRadianFromScale %= (SCALE_LENGTH * scaleCount);
        }
    }

    /**
     * Highlights nine segments: the odd one under the finger plus four on each side, stepping by
     * two so they stay on gaps; indices past either end wrap in sanitizeIndex.
     */
    private void updateHighlight(Point point) {
        mHighlightPaths.clear();

        int highlighting = point.getHighlightIndex();
        mHighlightPaths.add(buildPathForGrid(point.getHighlightIndex()));
        for (int i = 1; i <= 4; i++) {
            mHighlightPaths.add(buildPathForGrid(highlighting + i * 2));
            mHighlightPaths.add(buildPathForGrid(highlighting - i * 2));
        }

        // Schedules a redraw; onDraw reads the rebuilt paths.
        postInvalidate();
    }

    /**
     * If a drag was active, collapses the highlight to the single segment under the last point;
     * drag state is cleared either way.
     */
    private void reset() {
        if (null != mLastPoint) {
            mHighlightPaths.clear();
            mHighlightPaths.add(buildPathForGrid(mLastPoint.getHighlightIndex()));

            postInvalidate();
        }
        mLastPoint = null;
        mRadianFromScale = 0;
    }

    /**
     * Tells listeners that tapping stopped and empties the tap window, so the next tap starts a
     * new count.
     */
    public void breakTapping() {
        Intent intent = new Intent("evt_break_tapping");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        mTaps.clear();
    }

    // wraps an index that lies at most one lap outside the grid range
    private int sanitizeIndex(int index) {

        int toUse = index;
        // Uses the inner dot count, so layout must have run first: -1 becomes 255, 256 becomes 0
        // and 263 becomes 7.
        if (0 > toUse) {
            toUse += mInnerDots.size();
        } else if (mInnerDots.size() == toUse) {
            toUse = 0;
        } else if (mInnerDots.size() < toUse) {
            toUse -= mInnerDots.size();
        }

        return toUse;
    }

    /**
     * Builds the quadrilateral of segment gridIndex from the inner dot out to two outer dots and
     * back; index 255 pairs with 0 and spans the top of the wheel.
     */
    private Path buildPathForGrid(int gridIndex) {
        gridIndex = sanitizeIndex(gridIndex);

        // indices for building the path
        float[] i1 = mInnerDots.get(gridIndex);
        float[] o1 = mOuterDots.get(gridIndex);
        int nextIndex = sanitizeIndex(gridIndex + 1);
        float[] o2 = mOuterDots.get(nextIndex);
        float[] i2 = mInnerDots.get(nextIndex);

        Path path = new Path();
        path.moveTo(i1[0], i1[1]);
        path.lineTo(o1[0], o1[1]);
        path.lineTo(o2[0], o2[1]);
        path.lineTo(i2[0], i2[1]);
        path.close();

        return path;
    }

    private void showTappingHighlight(Point touched) {
    }
}
