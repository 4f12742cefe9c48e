/*
 * Base for toggle-style bottom buttons. Subclasses set mIsSelected from state they read and then
 * call super.reconfigure, which applies the selected look and padding. Each instance listens for
 * preference changes from construction until it is detached from the window.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.DinProTextView;

public abstract class LSRAbsBottomButton extends DinProTextView implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Subclasses write this before calling super.reconfigure. This class only reads it.
     */
    protected boolean mIsSelected;

    public LSRAbsBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // This calls the subclass override during construction, before any subclass constructor
        // body runs.
        reconfigure();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    protected void reconfigure() {
        setSelected(mIsSelected);
        if(mIsSelected) {
            // Selected buttons get 20 on every side, against 15 top and bottom, so they are 10
            // units taller before fitting.
            mFitable.setPaddings(20, 20, 20, 20);
        } else {
            mFitable.setPaddings(20, 15, 20, 15);
        }
        mFitable.configurePadding(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in the constructor. A button that is detached and then
        // reattached gets no further preference callbacks.
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
