/*
 * Turns circular drags on the wheel into tempo changes while animating the wheel image and a
 * highlight ring. Each move compares the touch angle about the view center with the previous
 * angle. The signed difference feeds two accumulators: one steps through the 18 frames loaded on
 * attach, the other changes the Rhythm tempo by whole steps within 10..500. Bitmaps, sounds and
 * the fade animator exist only while the view is attached.
 */
package com.valmero.prometronome.downpanel.wheel;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.floor;
import static java.lang.Math.pow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.WarningMask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Wheel extends ImageView {

    private static final int SCALES_NUM = 36;
    private static final int IMAGES_PER_SCALE = 18;

    private static final double SCALE_LENGTH = 0.17453292519943295;
    /**
     * SCALE_LENGTH is exactly 18 of these, so one tempo step cycles the image through all
     * IMAGES_PER_SCALE frames once.
     */
    private static final double CHANGE_IMAGE_THRESHOLD = 0.009696273622190719;

    /**
     * Touch position relative to the view center, with y flipped so up is positive and atan2
     * angles grow counter-clockwise. If the action's pointer can't be read, it falls back to the
     * first pointer.
     */
    private class Point {
        public double x;
        public double y;

        public Point(MotionEvent event) {
            try {
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                this.x = event.getX(pointerId) - mCenterX;
                this.y = mCenterY - event.getY(pointerId);
            } catch (IllegalArgumentException e) {
                this.x = event.getX() - mCenterX;
                this.y = mCenterY - event.getY();
            }
        }
    }
    
    private int mClipSoundId;
    private int mClipLowSoundId;

    private double mCenterX;
    private double mCenterY;
    /**
     * Signed angles not yet turned into a tempo step or a frame; reset clears both on each press
     * and release.
     */
    private double mAngleFromScale;
    private double mAngleFromImageThreasHold;
    private int mImageId = 0; // index into mWheelBitmaps

    private SoundPool mSoundPool;

    private Point mLastPoint;
    private ImageView mHighlightView;
    private Animator mHighlightFade;

    private Bitmap[] mWheelBitmaps;

    public Wheel(Context context) {
        super(context);
    }

    public Wheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Wheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view must live in an Activity whose layout holds R.id.wheelHighlight, since the
        // highlight methods rely on it.
        final Activity activity = (Activity) getContext();
        mHighlightView = (ImageView) activity.findViewById(R.id.wheelHighlight);
        AssetManager assets = activity.getAssets();
        mWheelBitmaps = new Bitmap[18];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (UiHelper.hasSmallMemory()) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        // Loads wheel_00.webp through wheel_17.webp; a frame that fails to open stays null.
        for (int i = 0; i < 18; i++) {
            try {
                InputStream is = assets.open("pictures/" + String.format(Locale.US, "wheel_%02d.webp", i));
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
                mWheelBitmaps[i] = bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setImageBitmap(mWheelBitmaps[0]);

        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        int soundResId;
        // A result of 0 means no clip for the device's native sample rate was found, so the 44100
        // resource is used.
        soundResId = UiHelper.getResIdInNativeSampleRate(activity, "clip");
        if (0 == soundResId) {
            soundResId = R.raw.clip_44100;
        }
        mClipSoundId = mSoundPool.load(activity, soundResId, 1);
        soundResId = UiHelper.getResIdInNativeSampleRate(activity, "clip_low");
        if (0 == soundResId) {
            soundResId = R.raw.clip_low_44100;
        }
        mClipLowSoundId = mSoundPool.load(activity, soundResId, 1);

        mHighlightFade = ObjectAnimator.ofFloat(mHighlightView, "alpha", 1f, 0f).setDuration(200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Everything built on attach is released here, so each reattach reloads it from scratch.
        for (int i = 0; i < 18; i++) {
            if (null != mWheelBitmaps[i]) {
                mWheelBitmaps[i].recycle();
            }
        }
        mWheelBitmaps = null;

        mHighlightView = null;
        mSoundPool.release();
        mSoundPool = null;
        mLastPoint = null;
        mHighlightFade = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The center is fixed from the measured size at the first touch, using integer halves: a
        // 445-pixel width gives 222.
        if (0 == mCenterX) {
            mCenterX = getMeasuredWidth() / 2;
            mCenterY = getMeasuredHeight() / 2;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                reset();
                mLastPoint = new Point(event);
                double dist = pow(mLastPoint.x, 2) + pow(mLastPoint.y, 2);
                // Squared distances avoid a square root. The radius is half the width, so presses
                // in the corners are refused, and returning false stops the rest of that gesture
                // from arriving here.
                double maxDist = pow(mCenterX, 2);
                if (dist > maxDist) {
                    return false;
                }
                showHighlight(mLastPoint);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                fadeHighlight();
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                Point point = new Point(event);
                double currRadian = getAngleOfPoint(point);
                double lastRadian = getAngleOfPoint(mLastPoint);

                // handle crossing the negative x axis, where atan2 jumps between -PI and PI
                double deltaAngle;
                // Moving from lower-left to upper-left crosses the negative x axis clockwise,
                // where atan2 wraps. From -170 to 170 degrees this gives (170-180)-(-170+180) =
                // -20 degrees, not +340. The next branch is the reverse case and gives +20.
                if (mLastPoint.x < 0 && point.x < 0 && mLastPoint.y < 0 && point.y > 0) {
                    deltaAngle = (currRadian - PI) - (lastRadian + PI);
                } else if (mLastPoint.x < 0 && point.x < 0 && mLastPoint.y > 0 && point.y < 0) {
                    deltaAngle = (currRadian + PI) + (PI - lastRadian);
                } else {
                    deltaAngle = currRadian - lastRadian;
                }

                // Frames animate even while the tempo is locked; only the second call checks the
                // play mode.
                checkForVisualStatusChange(deltaAngle);
                checkForLogicScaleChange(deltaAngle);

                mLastPoint = point;
                updateHighlight(point);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Whole frames come from the accumulated angle, and the direction from the sign of the latest
     * delta. A negative (clockwise) delta moves forward. For example, an accumulated -0.025
     * radians floors to 2 frames, and -0.0056 is carried.
     */
    private void checkForVisualStatusChange(double deltaAngle) {
        mAngleFromImageThreasHold += deltaAngle;

        boolean isLeftRotation = 0 > deltaAngle;
        double mAbsAngleFromImageThreashold = abs(mAngleFromImageThreasHold);
        if (CHANGE_IMAGE_THRESHOLD <= mAbsAngleFromImageThreashold) {
            int steps = (int) floor(mAbsAngleFromImageThreashold / CHANGE_IMAGE_THRESHOLD);
            if (isLeftRotation) { // left - increase image id
                mImageId += steps;
            } else { // right - decrease image id
                mImageId -= steps;
            }
            // Java's remainder keeps the sign, so a negative index is shifted back into 0..17: -3
            // becomes 15.
            mImageId %= IMAGES_PER_SCALE;
            if (0 > mImageId) {
                mImageId += IMAGES_PER_SCALE;
            }
            setImageBitmap(mWheelBitmaps[mImageId]);
            mAngleFromImageThreasHold %= steps * CHANGE_IMAGE_THRESHOLD;
        }
    }

    /**
     * Same stepping, but with SCALE_LENGTH. At tempo 120, an accumulated -0.40 radians floors to 2
     * steps, giving 122 and carrying -0.051. Results above 500 or below 10 are clamped and play
     * the low clip instead.
     */
    private void checkForLogicScaleChange(double deltaAngle) {
        // While locked, the turned angle is dropped and the warning is shown on every move event.
        if (PlayService.PlayType.PLAY_WARMUP == PlayService.playType || PlayService.PlayType.PLAY_AUTOMATOR == PlayService.playType) {
            Activity activity = (Activity) getContext();
            WarningMask.showWarningMask(activity);
            return;
        }
        mAngleFromScale += deltaAngle;

        boolean isLeftRotation = 0 > deltaAngle;
        double mAbsAngleFromScale = abs(mAngleFromScale);
        int bpm = Rhythm.getInstance().getBeatsPerMin();
        if (SCALE_LENGTH <= mAbsAngleFromScale) {
            int steps = (int) floor(mAbsAngleFromScale / SCALE_LENGTH);
            if (isLeftRotation) {
                bpm += steps;
            } else {
                bpm -= steps;
            }
            int clipId = mClipSoundId;
            if (500 < bpm) {
                clipId = mClipLowSoundId;
                bpm = 500;
            } else if (10 > bpm) {
                clipId = mClipLowSoundId;
                bpm = 10;
            }
            Rhythm.getInstance().setBpm(bpm);
            if (UserPreferences.getBoolean("key_ui_sound_effect", true)) {
                mSoundPool.play(clipId, 1, 1, 1, 0, 1);
            }
            mAngleFromScale %= steps * SCALE_LENGTH;
        }
    }

    private double getAngleOfPoint(Point point) {
        return atan2(point.y, point.x);
    }

    private void reset() {
        mAngleFromImageThreasHold = 0;
        mAngleFromScale = 0;
        mLastPoint = null;
    }

    /**
     * The touch-driven highlight calls do nothing on small-memory devices.
     */
    private void showHighlight(Point point) {
        if (UiHelper.hasSmallMemory()) {
            return;
        }
        mHighlightView.setAlpha(1f);
        updateHighlight(point);
    }

    public void showLeftHighlight() {
        mHighlightView.setAlpha(1f);
        mHighlightView.setRotation(270);
    }

    public void showRightHightlight() {
        mHighlightView.setAlpha(1f);
        mHighlightView.setRotation(90);
    }

    public void fadeHighlight() {
        if (UiHelper.hasSmallMemory()) {
            return;
        }
        mHighlightFade.start();
    }

    /**
     * Converts the math angle to a clockwise view rotation measured from the top. Straight up (90
     * degrees) gives 0, and right (0) gives 90 as in showRightHightlight. Left (180) gives -90,
     * matching showLeftHighlight's 270.
     */
    private void updateHighlight(Point point) {
        if (UiHelper.hasSmallMemory()) {
            return;
        }
        double pointAngle = atan2(point.y, point.x);
        float startAngle = -(float) (pointAngle * 180 / PI - 90);
        mHighlightView.setRotation(startAngle);
    }

}
