/*
 * Shows one accent marker per beat of the current bar in a horizontal row, and rebuilds the
 * markers whenever the beats per bar, the accent pattern or the "key_note" preference changes.
 * Rebuilding runs in a runnable posted to the view's message queue and clears mHasNoteLayout, so
 * the next onLayout pass places the new views once they have widths. layoutNotes spreads the views
 * along the x axis and narrows the gaps when the row would not fit. Listeners on the Rhythm
 * singleton and on user preferences are added in the constructor and removed in
 * onDetachedFromWindow.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.prometronome.Note;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.blackpixels.BPRelativeLayout;
import com.valmero.prometronome.popuppanel.AccentTextView;

import java.util.ArrayList;

public class AccentScreen extends BPRelativeLayout implements Rhythm.OnBeatsPerBarChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener, Rhythm.OnAccentChangeListener {
	/**
	 * Views currently added for the beats, in beat order; index i matches accent i of the accent
	 * config.
	 */
	private ArrayList<AccentTextView> mAccentTextViews;
	/**
	 * True once layoutNotes has positioned the current views; a rebuild sets it to false so that
	 * onLayout positions them again.
	 */
	private boolean mHasNoteLayout;

	/**
	 * Pixels subtracted from the computed left margin, which shifts the whole row slightly left.
	 */
	private final static int NOTE_VISUAL_LEFT_ADJUSTMENT = 4;
	/**
	 * Unscaled distance between the left edges of neighbouring notes, before mFitable scaling.
	 */
	private static final int NOTE_AXIS_DISTANCE = 100;

	public AccentScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAccentTextViews = new ArrayList<AccentTextView>();
		Rhythm rhythm = Rhythm.getInstance();
		rhythm.addOnBeatsPerBarChangeListener(this);
		rhythm.addOnAccentChangeListener(this);
		reconfigureNotes();
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasNoteLayout)
			layoutNotes();
	}

	/**
	 * Removes the old beat views and adds one AccentTextView per beat, each built from its accent
	 * config entry, the current Note value and its beat index.
	 */
	protected void reconfigureNotes() {
		post(new Runnable() {

			@Override
			public void run() {
				for (AccentTextView textView : mAccentTextViews) {
					AccentScreen.this.removeView(textView);
				}
				mAccentTextViews.clear();
				ArrayList<Rhythm.Accent> accents = Rhythm.getInstance().getAccentConfig();
				for (int i = 0; i < Rhythm.getInstance().getBeatsPerBar(); i++) {
					AccentTextView accentTextView = new AccentTextView(getContext(), accents.get(i),
							Note.asInt(), i);
					// Portrait doubles the text size, so 20 px becomes 40 px.
					float textSize = UiHelper.isLandScape() ? mFitable.getTextSize() : mFitable
							.getTextSize() * 2;
					accentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// -1 is RelativeLayout.TRUE, so each note is centered vertically; horizontal
					// placement is left to layoutNotes through setX.
					params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					AccentScreen.this.addView(accentTextView, params);
					mAccentTextViews.add(accentTextView);
				}
				mHasNoteLayout = false;

			}

		});
	}

	/**
	 * Example: 4 notes 40 px wide with a scaled distance of 100 give a spacing of 60 and a row of
	 * 340 px. In a view 300 px wide the limit is 270, so the spacing becomes (270-160)/3≈36.7 and
	 * the left margin (300-270)/2-4=11, which gives x values of 11, 87.7, 164.3 and 241.
	 */
	protected void layoutNotes() {
		// Before the posted rebuild has run there are no views to place, and the flag stays false.
		if (mAccentTextViews.size() == 0) {
			return;
		}

		// Every note is taken to be as wide as the first one.
		float noteWidth = mAccentTextViews.get(0).getWidth();
		float spacing = mFitable.getScaledValue(NOTE_AXIS_DISTANCE) - noteWidth;
		float space = spacing * (mAccentTextViews.size() - 1) + noteWidth * mAccentTextViews.size();
		// 30 px of the view width are kept free as padding.
		float maxCanvasWidth = getWidth() - 30;
		if (space > maxCanvasWidth) {
			spacing = (maxCanvasWidth - noteWidth * mAccentTextViews.size())
					/ (mAccentTextViews.size() - 1);
			space = maxCanvasWidth;
		}

		float margin = (getWidth() - space) / 2 - NOTE_VISUAL_LEFT_ADJUSTMENT;
		for (int i = 0; i < mAccentTextViews.size(); i++) {
			View view = mAccentTextViews.get(i);
			view.setX(i * (noteWidth + spacing) + margin);
		}
		mHasNoteLayout = true;
	}

	@Override
	public void onBeatsPerBarChanged(int beatsPerBar) {
		reconfigureNotes();
		layoutNotes();

	}

	@Override
	public void onAccentChanged() {
		post(new Runnable() {

			@Override
			public void run() {
				reconfigureNotes();
				layoutNotes();
			}

		});

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The note value is fixed into each AccentTextView when it is built, so a change needs a
		// full rebuild.
		if (key.equals("key_note")) {
			reconfigureNotes();
			layoutNotes();
		}
	}

	/**
	 * Required by the listener interface; the limits on beats per bar need no action here.
	 */
	@Override
	public void onMaxBeatsPerBarReached() {

	}

	@Override
	public void onMaxBeatsPerBarExited() {

	}

	@Override
	public void onMinBeatsPerBarReached() {

	}

	@Override
	public void onMinBeatsPerBarExited() {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Rhythm.getInstance().removeOnBeatsPerBarChangeListener(this);
		Rhythm.getInstance().removeOnAccentChangeListener(this);
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
