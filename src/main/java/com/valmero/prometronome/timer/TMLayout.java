/*
 * Slide-in timer panel that takes part in TMAnimation. It registers itself after inflation and
 * sets its top margin to the hidden position on its first layout. After that, setY moves it
 * between the hidden and shown tops as the animation reports progress. It is clickable so touches
 * do not fall through, and it has a scaled bottom padding.
 */
package com.valmero.prometronome.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.L;

public class TMLayout extends RelativeLayout implements TMAnimation.Paticipative {
    /**
     * Both tops sit 82 scaled pixels below TMBackground's matching positions, so the panel travels
     * the same distance as the background, up to rounding.
     */
    private final static int HIDDEN_TOP = (int) (TMBackground.HIDDEN_TOP + 82 * L.popupPanelImageScale());
    private final static int SHOWN_TOP = (int) (TMBackground.SHOWN_TOP + 82 * L.popupPanelImageScale());
    private final static int Y_DIFF = SHOWN_TOP - HIDDEN_TOP;
    private boolean mHasPosition;

    public TMLayout(Context c) {
        super(c);
    }

    public TMLayout(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public TMLayout(Context c, AttributeSet attrs, int style) {
        super(c, attrs, style);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view should be set as "clickable" to prevents it from clicking
        // through.
        setClickable(true);
        // Add bottom padding.
        int bottomPadding = (int) (36 * L.popupPanelImageScale());
        setPadding(0, 0, 0, bottomPadding);
        // Animation
        TMAnimation.register(this);
        
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The margin is set only on the first layout; later movement uses setY.
        if (mHasPosition) {
            // We have put it to the right position, leave.
            return;
        }
        // Position the whole panel
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.setMargins(0, HIDDEN_TOP, 0, 0);
        mHasPosition = true;
    }

    @Override
    public void onOpen(float progress) {
        // A progress of 0 places the panel at HIDDEN_TOP and 1 at SHOWN_TOP; 0.5 puts it halfway.
        setY(HIDDEN_TOP + Y_DIFF * progress);
    }

    @Override
    public void onClose(float progress) {
        // Progress is reversed here: 0 starts at SHOWN_TOP and 1 ends at HIDDEN_TOP.
        setY(HIDDEN_TOP + Y_DIFF * (1 - progress));
    }
}
