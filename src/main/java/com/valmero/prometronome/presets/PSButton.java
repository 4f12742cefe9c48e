/*
 * A square button for the presets panel; subclasses supply onClick. The inflated layout must put
 * the button image at child 1 and a highlight overlay at child 2, and both are scaled by L's image
 * scale. A finger down shows the highlight at once, while up or cancel fades it out over 200 ms. A
 * click fires only when the finger lifts inside the view. On the first layout pass the view sets
 * its top margin once.
 */
package com.valmero.prometronome.presets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.prometronome.H;
import com.valmero.prometronome.ui.L;

public abstract class PSButton extends RelativeLayout implements View.OnClickListener {

    /**
     * Side length of the square in pixels, from a source size of 78.
     */
    public static final int LENGTH = (int) (78 * L.imageDisplayToSourceRatio() * L.normalImageScale()); 
    private static final int TOP = (int) (5 * L.imageDisplayToSourceRatio() * L.normalImageScale());
    private View mHighlight;
    private Animator mHideHlAnim;
    /**
     * Set after the top margin is applied, so later layout passes skip it.
     */
    private boolean mHasPosition;

    public PSButton(Context context) {
        super(context);
    }

    public PSButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PSButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This needs at least three children from the XML; child 0 is not changed here.
        View btnImage = this.getChildAt(1);
        btnImage.setScaleX(L.normalImageScale());
        btnImage.setScaleY(L.normalImageScale());

        mHighlight = this.getChildAt(2);
        mHighlight.setScaleX(L.normalImageScale());
        mHighlight.setScaleY(L.normalImageScale());
        // One animator is built and reused; each start replays the fade from 1 to 0.
        mHideHlAnim = ObjectAnimator.ofFloat(mHighlight, "alpha", 1f, 0f).setDuration(200);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dimen = LENGTH;  
        super.onMeasure(MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupPosition();
    }

    protected void setupPosition() {
        if(mHasPosition) {
            return;
        }
        // The cast requires the parent to supply MarginLayoutParams. setMargins only edits the
        // params object, so the TOP margin shows up on a later layout pass.
        MarginLayoutParams mlp = (MarginLayoutParams) this.getLayoutParams();
        mlp.setMargins(0, TOP, 0, 0);
        mHasPosition = true;
    }

    /**
     * DOWN returns true so that the UP still arrives. UP clicks when the finger lifts inside the
     * button. CANCEL falls through and returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            this.showHighlight(); 
            return true;
        case MotionEvent.ACTION_UP:
            this.hideHighlight();
            // performClick runs only when H.isInside reports the lift point within this view;
            // lifting outside just hides the highlight.
            if (H.isInside(this, event)) this.performClick();
            return true;
        case MotionEvent.ACTION_CANCEL:
            this.hideHighlight();   
        }
        return false;
    }

    private void showHighlight() {
        mHighlight.setAlpha(1f);
    }

    private void hideHighlight() {
        mHideHlAnim.start();
    }
}
