/*
 * Row that holds one inflated subdiv_item per symbol from SubdivHelper.getSubdivSymbols(), each
 * tagged with its symbol. It stores the first symbol under "key_subdiv" when that key is empty. It
 * rebuilds the row when "key_note" changes, and unregisters on detach.
 */
package com.valmero.prometronome.land;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.SubdivHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.blackpixels.BPLinearLayout;

public class SubdivContainer extends BPLinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

	public SubdivContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// default to the first subdivision when none is stored
		if (UserPreferences.getString("key_subdiv", "").equals(""))
			UserPreferences.commitString("key_subdiv",
					SubdivHelper.getSubdivSymbols()[0]);
		
		reconfigure();
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	protected void reconfigure() {
		// Clears the old items first, so a rebuild replaces the row instead of appending to it.
		removeAllViews();
		
		LayoutInflater li = ((Activity) getContext()).getLayoutInflater();
		String[] symbols = SubdivHelper.getSubdivSymbols();
		for (int i = 0; i < symbols.length; i++) {
			// Inflating with attachToRoot false gives the item layout params from this container;
			// addView then attaches it. For four symbols this yields four children tagged in
			// symbol order.
			View child = li.inflate(R.layout.subdiv_item, this, false);
			addView(child);
			child.setTag(symbols[i]);
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Rebuild the row when the note preference changes so its items follow the current symbol
		// list.
		if (key.equals("key_note"))
			reconfigure();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
