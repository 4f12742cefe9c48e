/*
 * Adds nothing to AbstractLabel beyond the two inflation constructors.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;

public class SubdivLabel extends AbstractLabel {

    public SubdivLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubdivLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
