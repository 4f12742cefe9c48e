/*
 * Draws the down panel's background bitmap through its own matrix and animates that matrix between
 * a normal and a deepened scale and offset. TMAnimation and TPAnimation callbacks drive pushZ and
 * pullZ with a completeness fraction from 0 to 1. Taps and horizontal flings pass through a
 * gesture detector, and the sign of the panel's current X decides which L call they make.
 */
package com.valmero.prometronome.downpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.valmero.prometronome.H;
import com.valmero.prometronome.tempo.TPAnimation;
import com.valmero.prometronome.timer.TMAnimation;
import com.valmero.prometronome.ui.L;

public class DownPanelBg extends ImageView implements L.Deepenable, TMAnimation.Paticipative, TPAnimation.onTempoPanelPopupListener {

    /**
     * Gap between the normal and deepened image scales, fixed once at class initialization; pullZ
     * and pushZ interpolate across it.
     */
    private static final float SCALE_DIFF = L.normalImageScale() - L.deepenedImageScale();
    private Matrix mMatrix;
    private Bitmap mBitmap;
    private Paint mPaint;

    private GestureDetectorCompat mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        // Returning true claims the gesture at ACTION_DOWN; with false, onTouchEvent would report
        // the press as unhandled and the later events needed for a tap or fling would not arrive.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A positive X leads to L.hideSettingsPanel, a negative X to L.hidePresetsPanel, and
            // an X of exactly zero does nothing.
            float x = DownPanelBg.this.getX();
            if(0f < x) {
                L.hideSettingsPanel((Activity) getContext());
                return true;
            }
            else if(0f > x) {
                L.hidePresetsPanel((Activity) getContext());
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings with more than 250 px of vertical travel are rejected, so mostly vertical
            // drags are not read as swipes.
            if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            Activity context = (Activity) getContext();
            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Example: a finger moving from x 500 to x 300 at 900 px/s covers 200 px, over the
                // 120 px minimum, so this branch runs; X zero then calls L.showPresetsPanel and a
                // positive X calls L.hideSettingsPanel.
                if(0 == DownPanelBg.this.getX()) {
                    L.showPresetsPanel(context);
                    return true;
                }
                else if(DownPanelBg.this.getX() > 0) {
                    L.hideSettingsPanel(context);
                    return true;
                }
            }  
            // left to right swipe
            else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Mirror of the branch above: X zero calls L.showSettingsPanel and a negative X
                // calls L.hidePresetsPanel.
                if(0 == DownPanelBg.this.getX()) {
                    L.showSettingsPanel(context);
                    return true;
                }
                else if(DownPanelBg.this.getX() < 0) {
                    L.hidePresetsPanel(context);
                    return true;
                }
            }
            return false;
        }

    });

    public DownPanelBg(Context context) {
        super(context);
    }

    public DownPanelBg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownPanelBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        L.registerDeepenable(this);
        init(context, attrs, defStyleAttr);
    }

    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        mBitmap = L.getDownPanelBitmap();
        mMatrix = getImageMatrix();
        // Starting matrix uses the normal scale in display pixels and both normal offsets, the
        // values pullZ computes at completeness 1.
        mMatrix.postScale(L.normalImageScale() * L.imageDisplayToSourceRatio(), L.normalImageScale() * L.imageDisplayToSourceRatio());
        mMatrix.postTranslate(L.downPanelImageOffsetX(), L.normalDownPanelImageOffsetY());
        TMAnimation.register(this);
        TPAnimation.registerTempoPanelPopupListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the bitmap is drawn through mMatrix; ImageView's own drawing is skipped because
        // super.onDraw is not called.
        canvas.drawBitmap(mBitmap, mMatrix, null);
    }

    @Override
    public void pullZ(float completeness) {
        if(H.isTablet()) {
            return;
        }
        // Completeness 0 gives the deepened scale and Y offset with X offset 0; completeness 1
        // gives the normal scale and offsets. setScale resets the matrix, so each frame is
        // computed from scratch.
        float sx = (L.deepenedImageScale() + SCALE_DIFF * completeness) * L.imageDisplayToSourceRatio();
        float sy = sx;
        float level = L.downPanelImageOffsetX();
        float tx = level * completeness;
        float levelY1 = L.deepenedDownPanelImageOffsetY();
        float levelY2 = L.normalDownPanelImageOffsetY();
        float ty = levelY1 - (levelY1 - levelY2) * completeness;
        mMatrix.setScale(sx, sy);
        mMatrix.postTranslate(tx, ty);
        invalidate();
    }

    @Override
    public void pushZ(float completeness) {
        if(H.isTablet()) {
            return;
        }
        // Reverse of pullZ: at 0.5 the scale is normal minus half of SCALE_DIFF and the X offset
        // is half its normal value.
        float sx = (L.normalImageScale() - SCALE_DIFF * completeness) * L.imageDisplayToSourceRatio();
        float sy = sx;
        float level = L.downPanelImageOffsetX();
        float tx = level - level * completeness;
        float levelY1 = L.deepenedDownPanelImageOffsetY();
        float levelY2 = L.normalDownPanelImageOffsetY();
        float ty = levelY2 + (levelY1 - levelY2) * completeness;
        mMatrix.setScale(sx, sy);
        mMatrix.postTranslate(tx, ty);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * Opening and tempo popup push the image back, closing and rebound pull it forward.
     */
    @Override
    public void onOpen(float completeness) {
        pushZ(completeness);
    }

    @Override
    public void onClose(float completeness) {
        pullZ(completeness);
    }

    @Override
    public void onTempoPanelPopup(float completeness) {
        pushZ(completeness);
    }

    @Override
    public void onTempoPanelRebound(float completeness) {
        pullZ(completeness);
    }
}
