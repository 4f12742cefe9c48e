/*
 * Moves and scales the whole down panel between a normal position under the up panel and a
 * deepened, smaller one. Construction registers it with L, TMAnimation, TPAnimation and
 * PRAnimation, whose callbacks below call pushZ or pullZ with a completeness fraction.
 */
package com.valmero.prometronome.downpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.H;
import com.valmero.prometronome.practice.PRAnimation;
import com.valmero.prometronome.tempo.TPAnimation;
import com.valmero.prometronome.timer.TMAnimation;
import com.valmero.prometronome.ui.L;

/**
 * 
 * the view defines a pullZ and pushZ animation of down-panel.
 * 
 */
public class DownPanelLayout extends RelativeLayout implements L.Deepenable, TMAnimation.Paticipative, TPAnimation.onTempoPanelPopupListener, PRAnimation.PRPaticipative {
    /**
     * The distance in pixels from the top of this layout to the screen.
     */
    private static final float NORMAL_Y = L.normalUpPanelHeight();
    /**
     * Y of the top edge when deepened; Y_DIFF is the travel from NORMAL_Y to here.
     */
    private static final float DEEPENED_Y = L.deepenedUpPanelOffsetY() + L.deepenedUpPanelHeight();
    /**
     * The deepened scale is deepenedToNormalRatio, so SCALE_DIFF is how far the scale drops from
     * 1.
     */
    private static final float SCALE_DIFF = 1 - L.deepenedToNormalRatio();
    private static final float Y_DIFF = DEEPENED_Y - NORMAL_Y;

    private boolean mHasPosition;

    public DownPanelLayout(Context context) {
        super(context);
    }

    public DownPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        L.registerDeepenable(this);
        TMAnimation.register(this);
        TPAnimation.registerTempoPanelPopupListener(this);
        PRAnimation.register(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Height is forced to the app height minus the normal up panel height, truncated to whole
        // pixels, whatever the parent offers.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (L.appHeightPx() - L.normalUpPanelHeight()), widthMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    /**
     * Runs once, on the first layout; a pivot at the top center keeps the top edge at Y and the
     * center column fixed while scaling. The pivot X comes from the width at that first layout.
     */
    protected void setupPosition() {
        if(mHasPosition) {
            return;
        }
        setY(NORMAL_Y);
        setPivotX(this.getWidth() / 2);
        setPivotY(0);
        mHasPosition = true;
    }

    @Override
    public void pushZ(float completeness) {
        if(H.isTablet()) {
            return;
        }
        // Completeness 0 gives scale 1 at NORMAL_Y and 1 gives the deepened scale at DEEPENED_Y;
        // with SCALE_DIFF 0.2, completeness 0.5 gives scale 0.9.
        float scale = 1 - SCALE_DIFF * completeness;
        setScaleX(scale);
        setScaleY(scale);

        setY(NORMAL_Y + Y_DIFF * completeness);
    }

    @Override
    public void pullZ(float completeness) {
        if(H.isTablet()) {
            return;
        }
        // Same path as pushZ run backwards: completeness 1 returns to scale 1 at NORMAL_Y.
        float scale = 1 - SCALE_DIFF * (1 - completeness);
        setScaleX(scale);
        setScaleY(scale);

        setY(NORMAL_Y + Y_DIFF * (1 - completeness));
    }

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
