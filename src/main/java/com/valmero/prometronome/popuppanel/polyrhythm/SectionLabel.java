/*
 * Declares a label view for a polyrhythm panel section; it adds only constructors, so all of its
 * behaviour comes from AbstractLabel.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.popuppanel.AbstractLabel;

public class SectionLabel extends AbstractLabel {

	public SectionLabel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SectionLabel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
