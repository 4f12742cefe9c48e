/*
 * Minus variant of AbstractButton2 that supplies the minus inner layout for inflation; subclasses
 * still provide positioning and reconfigure().
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.android.prometronome.R;

public abstract class AbstractMinusButton extends AbstractButton2 {

    public AbstractMinusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected int getLayoutRes() {
        return R.layout.minus_btn_inner;
    }
}
