/*
 * Fixed-size root of the finish dialog. After inflation it styles three text children with one
 * font at scaled sizes and keeps the two button groups. On each layout it sets their margins and
 * posts a follow-up layout so the margins take effect. Children are looked up by index, so indexes
 * 1 to 3 must be TextViews and 4 to 5 ViewGroups, or the casts throw.
 */
package com.valmero.prometronome.timer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class TMFinishLayout extends RelativeLayout {
    /**
     * Uses the 604 x 526 source size, scaled the same way as TMFinishDialogButton.
     */
    private final static int WIDTH = (int) (604 * L
            .imageDisplayToSourceRatio() * L.normalImageScale());
    private final static int HEIGHT = (int) (526
            * L.imageDisplayToSourceRatio() * L
                .normalImageScale());
    private TextView mYouHavePracticedFor;
    private TextView mMinsPracticed;
    private TextView mMins;
    private ViewGroup mTellFriends;
    private ViewGroup mOK;

    public TMFinishLayout(Context context) {
        super(context);
    }

    public TMFinishLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TMFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        FontUtil fu = FontUtil.getInstance();
        Typeface tf = fu.getFont("fonts/DINPro_Regular_Normal.ttf");
        mYouHavePracticedFor = (TextView) getChildAt(1);
        mYouHavePracticedFor.setTypeface(tf);
        mYouHavePracticedFor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                50 * L.defaultImageScale());

        mMinsPracticed = (TextView) getChildAt(2);
        mMinsPracticed.setTypeface(tf);
        mMinsPracticed.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                160 * L.defaultImageScale());

        mMins = (TextView) getChildAt(3);
        mMins.setTypeface(tf);
        mMins.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                40 * L.defaultImageScale());

        mTellFriends = (ViewGroup) getChildAt(4);
        mOK = (ViewGroup) getChildAt(5);

        // A view should be set as "clickable" to prevents it from clicking
        // through.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        MarginLayoutParams lp = (MarginLayoutParams) mYouHavePracticedFor
                .getLayoutParams();
        // Each margin is a source-pixel value times L.defaultImageScale; for example, 200 becomes
        // 300 at a scale of 1.5.
        lp.setMargins(0, (int) (200 * L.defaultImageScale()), 0, 0);

        lp = (MarginLayoutParams) mMinsPracticed.getLayoutParams();
        lp.setMargins(0, (int) (250 * L.defaultImageScale()), 0, 0);

        lp = (MarginLayoutParams) mMins.getLayoutParams();
        lp.setMargins((int) (10 * L.defaultImageScale()), 0, 0, 0);

        lp = (MarginLayoutParams) mTellFriends.getLayoutParams();
        // The two button groups get mirrored margins of 40 scaled pixels: left and bottom for one,
        // right and bottom for the other.
        lp.setMargins((int) (40 * L.defaultImageScale()), 0, 0,
                (int) (40 * L.defaultImageScale()));
        
        lp = (MarginLayoutParams) mOK.getLayoutParams();
        lp.setMargins(0, 0, (int) (40 * L.defaultImageScale()),
                (int) (40 * L.defaultImageScale()));
        
        // Request another layout so the new margins take effect.
        postDelayed(mRequestLayoutRunnable, 1);
    }
    
    /**
     * Posting defers requestLayout until the current pass finishes, so the margins set during
     * onLayout are used by a fresh measure and layout.
     */
    private Runnable mRequestLayoutRunnable = new Runnable() {
        
        @Override
        public void run() {
            requestLayout();
        }
    }; 
}
