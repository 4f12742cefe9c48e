/*
 * One selectable subdivision entry whose tag holds its symbol string, shown in a symbol font. The
 * item is selected when its tag equals the stored "key_subdiv" preference, and clicking stores
 * that value. Every item listens for that key, so all of them update their selected state
 * together. The first symbol is free; any other needs Pro or opens the payment flow.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.SubdivHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.blackpixels.BPRelativeLayout;

public class SubdivItem extends BPRelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener {
	private TextView mTextView;

	public SubdivItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs a child with id text1. setTag uses mTextView, so tags must be set after
		// onFinishInflate.
		mTextView = (TextView) findViewById(android.R.id.text1);
		Typeface pmFont = FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf");
		mTextView.setTypeface(pmFont);
		setOnClickListener(this);
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		mTextView.setText((String) tag);
		setSelected((UserPreferences.getString("key_subdiv", "").equals(tag)));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("key_subdiv")) {
			setSelected((sharedPreferences.getString(key, "").equals(getTag())));
		}

	}

	public void select() {
		UserPreferences.commitString("key_subdiv", (String) getTag());
	}

	@Override
	public void onClick(View v) {
		String subdiv = (String) getTag();
		// The first entry of the symbol list is always selectable; any other choice requires Pro.
		if (SubdivHelper.getSubdivSymbols()[0].equals(subdiv)
				|| PayHelper.getInstance().hasPro()) {
			select();
		} else {
			PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_SUBDIV);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Balances the registration made in onFinishInflate.
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
