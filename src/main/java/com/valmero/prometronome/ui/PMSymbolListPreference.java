/*
 * A dialog preference whose dialog content comes from the listview_dialog layout; all other
 * behaviour is DialogPreference's default.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.valmero.android.prometronome.R;

public class PMSymbolListPreference extends DialogPreference {

	public PMSymbolListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.listview_dialog);
	}

}
