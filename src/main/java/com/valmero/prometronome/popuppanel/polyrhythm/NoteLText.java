/*
 * Supplies the L side of the polyrhythm to the shared note-text view. getPolyBeats and getPolyNote
 * feed AbstractNoteText with Polyrhythm.getBpcL() and Polyrhythm.getNoteL(). reconfigure reruns
 * when key_note, key_bpb, key_polyrhythm_mode or key_polyrhythm_bpc_l changes.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.Polyrhythm;

public class NoteLText extends AbstractNoteText {

	public NoteLText(Context context) {
		super(context);
	}

	public NoteLText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoteLText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("key_note") || key.equals("key_bpb") || key.equals("key_polyrhythm_mode") || key.equals("key_polyrhythm_bpc_l")) {
			reconfigure();
		}
	}

	@Override
	protected int getPolyBeats() {
		return Polyrhythm.getBpcL();
	}

	@Override
	protected int getPolyNote() {
		return Polyrhythm.getNoteL();
	}

}
