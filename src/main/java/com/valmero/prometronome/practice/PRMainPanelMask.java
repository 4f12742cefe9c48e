/*
 * Covers the main panel while the practice popup is open, and closes the popup when tapped. It
 * joins PRAnimation at construction, shows itself on every open frame and hides on every close
 * frame. So it appears at the start of opening and vanishes at the start of closing.
 */
package com.valmero.prometronome.practice;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PRMainPanelMask extends View implements View.OnClickListener, PRAnimation.PRPaticipative {

    public PRMainPanelMask(Context context) {
        super(context);
    }
    
    public PRMainPanelMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRMainPanelMask(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        PRAnimation.register(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The context is cast to Activity for PRAnimation.close.
        PRAnimation.close((Activity) getContext());
    }

    /* (non-Javadoc)
     * @see com.valmero.prometronome.practice.PRAnimation.PRPaticipative#onOpen(float)
     */
    @Override
    public void onOpen(float percent) {
        setVisibility(View.VISIBLE);
    }

    /* (non-Javadoc)
     * @see com.valmero.prometronome.practice.PRAnimation.PRPaticipative#onClose(float)
     */
    @Override
    public void onClose(float percent) {
        setVisibility(View.GONE);
    }

}
