/*
 * Base for the landscape step buttons: a text view that clicks only when a touch is released
 * inside its bounds. It ignores touches while its own mIsEnabled flag is false. Subclasses
 * implement onClick and call enable or disable, which set the flag and the view's enabled state
 * together.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valmero.prometronome.H;
import com.valmero.prometronome.ui.DinProTextView;

public abstract class LSRAbstractButton extends DinProTextView implements View.OnClickListener {

    /**
     * Starts false, so a button rejects touches until a subclass calls enable.
     */
    private boolean mIsEnabled;

    public LSRAbstractButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN while disabled makes Android drop the whole gesture, so
                // no UP reaches this method.
                return mIsEnabled;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL ends the gesture without a click.
                return true;
            case MotionEvent.ACTION_UP:
                // Only an UP inside the button clicks.
                if (H.isInside(this, event)) performClick();
                return true;
        }
        // MOVE and any other action fall through unconsumed. super.onTouchEvent is never called,
        // so no pressed state is set here.
        return false;
    }

    protected void enable() {
        mIsEnabled = true;
        setEnabled(true);
    }

    protected void disable() {
        mIsEnabled = false;
        setEnabled(false);
    }
}
