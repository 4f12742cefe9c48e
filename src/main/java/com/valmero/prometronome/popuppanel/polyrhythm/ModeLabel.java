/*
 * Declares a label view for the polyrhythm mode row; it adds only constructors, so all of its
 * behaviour comes from AbstractLabel.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.util.AttributeSet;

import com.valmero.prometronome.popuppanel.AbstractLabel;

public class ModeLabel extends AbstractLabel {

	public ModeLabel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ModeLabel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
