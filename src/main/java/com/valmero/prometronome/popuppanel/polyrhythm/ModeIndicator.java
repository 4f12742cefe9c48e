/*
 * Shows a fixed-width label that tells which polyrhythm mode is active. In bar mode the text is
 * "BAR="; otherwise it is the current note's character followed by "=", drawn in a symbol font.
 * reconfigure sets the content after inflation and again whenever the mode or note preference
 * changes. The preference listener is held from inflation until the view is detached from its
 * window.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.Note;
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class ModeIndicator extends TextView implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Fixed measured width in pixels, set only by the three-argument constructor; with
	 * L.popupPanelImageScale() returning 1.0 it is (int)(120 * 1.0 * 0.85) = 102.
	 */
	private int WIDTH;

	public ModeIndicator(Context context) {
		super(context);
	}

	public ModeIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ModeIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		WIDTH = (int) (120 * L.popupPanelImageScale() * 0.85F);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
		reconfigure();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replaces the requested size with WIDTH but keeps the parent's mode, so an EXACTLY spec
		// of 500 becomes exactly WIDTH and an AT_MOST spec becomes at most WIDTH.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.getMode(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("key_polyrhythm_mode") || key.equals("key_note")) {
			reconfigure();
		}
	}

	private void reconfigure() {
		Typeface typeface;
		// Text, size in raw pixels and typeface are all set on every call, so switching modes back
		// and forth never leaves the other mode's size or font behind.
		if (Polyrhythm.isBarMode()) {
			this.setText("BAR=");
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * L.popupPanelImageScale());
			typeface = Typeface.DEFAULT;
		} else {
			this.setText(Note.asChar() + "=");
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70 * L.popupPanelImageScale());
			typeface = FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf");
		}
		this.setTypeface(typeface);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

}
