/*
 * Subclass of AbstractProFlag that adds no behaviour and only forwards the three standard view
 * constructors.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.ui.AbstractProFlag;

public class SubdivProFlag extends AbstractProFlag {

    public SubdivProFlag(Context context) {
        super(context);
    }

    public SubdivProFlag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubdivProFlag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
