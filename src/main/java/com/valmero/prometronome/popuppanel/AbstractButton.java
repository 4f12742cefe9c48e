/*
 * Base for round popup-panel buttons that are inflated from XML. After inflation it finds the
 * icon, scales itself and becomes its own click listener. After its first layout it moves itself
 * to a fixed spot, with X supplied by the subclass. Touches are handled by hand: a press hides the
 * icon and plays a click, and a release shows the icon again and clicks only if the finger is
 * still inside. The mIsDisabled flag, set by enable() and disable(), decides whether a new press
 * is accepted.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;

public abstract class AbstractButton extends RelativeLayout implements View.OnClickListener {
    /**
     * Set once the first layout has placed the view, so later layout passes keep the setX/setY
     * position.
     */
    private boolean mHasPosition;
    private boolean mIsDisabled;
    private View mIcon;
    private Animation mAppearAnim;
    protected float mNormalY;
    public AbstractButton(Context context) { super(context); }

    public AbstractButton(Context context, AttributeSet attrs) { this(context, attrs, 0);    }

    public AbstractButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIcon = findViewById(getIconId());
        // Both axes use the same factor: the panel image scale divided by the display-to-source
        // ratio, times 0.85.
        setScaleX(L.popupPanelImageScale() / L.imageDisplayToSourceRatio() * 0.85f);
        setScaleY(L.popupPanelImageScale() / L.imageDisplayToSourceRatio() * 0.85f);

        mAppearAnim = AnimationUtils.loadAnimation(getContext(), R.anim.popup_button_icon_appear);

        this.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    /**
     * Runs after every layout, but only the first call does any work, because it needs the
     * measured width and height. X centers the view on getNormalX(); e.g. normal X 200 and width
     * 81 give 200 - 40 = 160, since the halving is integer division.
     */
    protected void setupPosition() {
        if(mHasPosition) return;
        mNormalY = getNormalY();
        setX(getNormalX() - getWidth() / 2);
        setY(mNormalY);
        mHasPosition = true;
    }

    protected float getNormalY() {
        // Centers the view vertically on the first panel guide line.
        return L.normalPopupPanelGuide1Y() - getHeight() / 2;
    }

    protected abstract float getNormalX();

    protected abstract int getIconId();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false refuses the gesture, so the UP or CANCEL that follows is not
                // delivered to this view.
                if(mIsDisabled) return false;
                // The icon is hidden while pressed, and UP or CANCEL brings it back. Only an UP
                // inside the button calls performClick().
                disable();
                SoundManager.getInstance().playClick();
                break;
            case MotionEvent.ACTION_UP:
                enable();
                if(H.isInside(this, event)) performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                enable();
                break;
        }
        // Every other event is consumed, which keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * The flag changes at once, while the icon change is posted to the view's message queue and
     * runs later on the UI thread.
     */
    protected void enable() {
        post(new Runnable() {
            @Override
            public void run() {
                mIcon.setAlpha(1f);
                mIcon.startAnimation(mAppearAnim);
            }
        });
        mIsDisabled = false;
    }

    protected void disable() {
        post(new Runnable() {
            @Override
            public void run() {
                mIcon.setAlpha(0f);
            }
        });
        mIsDisabled = true;
    }
}
