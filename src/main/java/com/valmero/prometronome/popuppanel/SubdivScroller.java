/*
 * Vertical scroller for the subdivision items, with a fixed scaled size, that snaps to either the
 * top or an offset of its own height. A quick enough vertical fling snaps at once through the
 * gesture detector. Other touches go to the base scroll view, and on release or cancel a posted
 * task snaps to whichever end the last scroll offset is nearer. onScrollChanged keeps that offset,
 * and the first layout sets the top margin once.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.valmero.prometronome.settingspanel.PromptScrollingScrollView;
import com.valmero.prometronome.ui.ScreenLayout;

public class SubdivScroller extends PromptScrollingScrollView {

    /**
     * Public because PPSubdivItem sizes its cells as a quarter of it; at scale 1 it is 503 px.
     */
    public static final int WIDTH =
            (int)(592 * ScreenLayout.popupPanelImageScale() * 0.85f);
    private static final int HEIGHT =
            (int)(260 * ScreenLayout.popupPanelImageScale() * 0.85f);
    private static final int MARGIN_TOP =
            (int)(7 * ScreenLayout.popupPanelImageScale() * 0.85f);

    private boolean mHasPosition;

    /**
     * Field initializers run after the super constructor, so getContext() is already set here.
     */
    private GestureDetectorCompat mDetector =
            new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
        private static final int MAX_OFF_PATH = 250;
        private static final int THRESHOLD = 1500;
        private static final int MIN_DISTANCE = 3;
        private static final int MIN_VELOCITY = 500;

        // Returning true makes the detector report every ACTION_DOWN as handled, so onTouchEvent
        // returns before those events reach the base scroll view.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 ==null) return false;
            // Flings drifting more than 250 px sideways are left to the scroll view.
            if(Math.abs(e1.getX() - e2.getX()) > MAX_OFF_PATH) return false;
            // Vertical distance times vertical speed is tested, e.g. 30 px at 100 px/s gives 3000
            // and snaps, while 10 px at 100 px/s gives 1000 and does not.
            if(Math.abs(e1.getY() - e2.getY()) * Math.abs(velocityY) > THRESHOLD) {
                // Upward finger motion scrolls towards the bottom end, downward motion to the top;
                // ScrollView limits the target to its scroll range.
                if(e1.getY() > e2.getY()) {
                    smoothScrollTo(0, getHeight());
                } else if(e2.getY() > e1.getY()) {
                    smoothScrollTo(0, 0);
                } else {
                    return false; // weird that none of the above cases holds
                }
                return true;
            } else {
                return false;
            }
        }
    });
    private int mLastScrollPos = 0;

    public SubdivScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubdivScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSmoothScrollingEnabled(true);
        setMinimumWidth(WIDTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupPosition();
    }

    protected void setupPosition() {
        if (mHasPosition) {
            return;
        }
        MarginLayoutParams lp =
                ((MarginLayoutParams)getLayoutParams());
        lp.setMargins(0, MARGIN_TOP, 0, 0);
        mHasPosition = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Latest vertical offset, read later by the release snap.
        mLastScrollPos = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mDetector.onTouchEvent(event)) {
            return true;
        }
        int eventCode = event.getActionMasked();
        if ((eventCode == MotionEvent.ACTION_UP) || (eventCode == MotionEvent.ACTION_CANCEL)) {
            // Posted so the snap runs after the base class has handled this release, e.g. with a
            // height of 200 an offset of 90 snaps to 0 and 120 snaps to 200.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mLastScrollPos < getHeight() / 2) {
                        smoothScrollTo(0, 0);
                    } else {
                        smoothScrollTo(0, getHeight());
                    }
                }
            });
        }
        // An IllegalArgumentException from the base handling is swallowed and the event counts as
        // consumed.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
