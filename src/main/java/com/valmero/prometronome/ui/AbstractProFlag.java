/*
 * A fixed-size image badge that is hidden once PayHelper reports pro. If pro is already present at
 * inflation, it is hidden at once. Otherwise it listens for preference changes and rechecks pro
 * whenever one of three purchase-related keys changes. It only ever moves to GONE, never back to
 * visible, and it stops listening on detach.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.UserPreferences;

public abstract class AbstractProFlag extends ImageView implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public static final int WIDTH = (int) (56 * L.imageDisplayToSourceRatio() * L.normalImageScale());
	public static final int HEIGHT = (int) (26 * L.imageDisplayToSourceRatio() * L.normalImageScale());
	
	public AbstractProFlag(Context context) {
		super(context);
	}

	public AbstractProFlag(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbstractProFlag(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (PayHelper.getInstance().hasPro()) {
			setVisibility(View.GONE);
		} else {
			// Registration happens only here, so a flag built in code rather than inflated from
			// XML does not listen.
			UserPreferences.registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are replaced with EXACTLY specs, so the flag always measures WIDTH by
		// HEIGHT.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("com.valmero.prometronome.af.had_pro") || key.equals("key_pref_temp_pro") || key.equals("purchase_status_changed")) {
			if (PayHelper.getInstance().hasPro())
				setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
