/*
 * Text view that shows a tempo note symbol in the PMSymbol font. While
 * "key_calculate_tempo_as_bpm" is true it shows the current note. Otherwise it shows a fixed
 * symbol. It redraws whenever that preference or "key_note" changes. It registers for preference
 * changes after inflation and unregisters on detach.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.Note;
import com.valmero.prometronome.SubdivHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPTextView;

public class NoteIndicator extends BPTextView implements SharedPreferences.OnSharedPreferenceChangeListener {

	public NoteIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setTypeface(FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf"));
		reconfigure();
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	private void reconfigure() {
		// Posting defers the update to the UI thread, since the preference callback may run
		// elsewhere. The setting defaults to true, so the note character is shown when it was
		// never stored.
		post(new Runnable() {
			@Override
			public void run() {
				if (UserPreferences.getBoolean("key_calculate_tempo_as_bpm", true))
					setText(Note.asChar());
				else
					setText(SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[0]);
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("key_calculate_tempo_as_bpm") || key.equals("key_note"))
			reconfigure();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
