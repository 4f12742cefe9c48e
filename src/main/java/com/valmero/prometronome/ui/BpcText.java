/*
 * Displays the polyrhythm ratio in a digital-style font and refreshes it when any of the five
 * preferences that feed the ratio changes. The listener is registered in the constructor and
 * removed on detach, and the first text is set in onFinishInflate.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPTextView;

public class BpcText extends BPTextView implements SharedPreferences.OnSharedPreferenceChangeListener {

	public BpcText(Context context, AttributeSet attrs) {
		super(context, attrs);
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setTypeface(FontUtil.getInstance().getFont(
				"fonts/ds_digital.ttf"));
		reconfigure();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("key_bpb") ||
				key.equals("key_polyrhythm_mode") ||
				key.equals("key_polyrhythm_bpc_l") || 
				key.equals("key_polyrhythm_bpc_r_beat") ||
				key.equals("key_polyrhythm_bpc_r_bar")) {
			reconfigure();
		}
	}

	/**
	 * In bar mode the left number is the beats per bar (default 4) instead of getBpcL, so 4 with a
	 * right count of 3 shows "4:3".
	 */
	private void reconfigure() {
		setText(Polyrhythm.isBarMode() ? UserPreferences.getInt(
				"key_bpb", 4)
				+ ":" + Polyrhythm.getBpcR() : Polyrhythm.getBpcL() + ":"
				+ Polyrhythm.getBpcR());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
