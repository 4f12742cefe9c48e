/*
 * Shows a fixed-size image whose drawable follows the "key_polyrhythm" preference, and pins itself
 * inside a RelativeLayout by margins. The drawable is picked once after inflation and again each
 * time that preference changes. The margins are applied on the first layout pass only, using sizes
 * and offsets computed once when the class loads.
 */
package com.valmero.prometronome.uppanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;

public class Signs extends ImageView implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Pixel size scaled from source-image units; if imageDisplayToSourceRatio() times
	 * normalImageScale() is 0.5, WIDTH is (int) 238 and HEIGHT is (int) 19.
	 */
	public static final int WIDTH = (int) (476 * L
			.imageDisplayToSourceRatio() * L.normalImageScale());
	public static final int HEIGHT = (int) (38 * L
			.imageDisplayToSourceRatio() * L.normalImageScale());
	
	/** notice: varies by devices between tablet and mobile phone! */
	public static int TOP;
	/** notice: varies by devices between tablet and mobile phone! */
	public static int LEFT;
	static {
		// Runs once at class load, so H.isTablet() is checked once per process. With a ratio
		// product of 1.0, TOP is 85 on the else branch and (int) (85 / 0.8255208F) = 102 on the
		// tablet branch.
		if(H.isTablet()) {
			TOP = (int) (85 * L.imageDisplayToSourceRatio()
					* L.normalImageScale()
					/ 0.8255208F);
			LEFT = (int) (97 * L.imageDisplayToSourceRatio()
					* L.normalImageScale()
					/ 0.8255208F);
		} else {
			TOP = (int) (85 * L.imageDisplayToSourceRatio()
					* L.normalImageScale());
			LEFT = (int) (97 * L.imageDisplayToSourceRatio()
					* L.normalImageScale());
		}
	}

	private boolean mHasPosition;

	public Signs(Context context) {
		super(context);
	}

	public Signs(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Signs(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		reconfigure();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both specs reuse the width spec's mode, so the fixed WIDTH and HEIGHT replace whatever
		// sizes the parent offered.
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(WIDTH, mode),
				MeasureSpec.makeMeasureSpec(HEIGHT, mode));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		setupPosition();
	}

	protected void setupPosition() {
		if (mHasPosition) {
			return;
		}
		
		// The cast requires a RelativeLayout parent, or it throws ClassCastException; mHasPosition
		// stops later layouts from setting the margins again.
		final RelativeLayout.LayoutParams vglp = (RelativeLayout.LayoutParams) getLayoutParams();
		vglp.setMargins(LEFT, TOP, 0, 0);
		mHasPosition = true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("key_polyrhythm")) {
			reconfigure();
		}
	}

	private void reconfigure() {
		// Defaults to false, so an unset key shows the plain led_signs drawable.
		boolean poly = UserPreferences.getBoolean(
				"key_polyrhythm",
				false);
		if (poly) {
			setImageResource(R.drawable.led_signs_poly);
		} else {
			setImageResource(R.drawable.led_signs);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
