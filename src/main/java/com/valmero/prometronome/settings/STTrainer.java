/*
 * Plain switch preference built from XML attributes, with all behaviour inherited from
 * SwitchPreference.
 */
package com.valmero.prometronome.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class STTrainer extends SwitchPreference {

	public STTrainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
