/*
 * Supplies the R side of the polyrhythm to the shared note-text view through Polyrhythm.getBpcR()
 * and Polyrhythm.getNoteR(). reconfigure reruns on key_note, key_bpb and key_polyrhythm_mode. It
 * also reruns on both the beat and bar variants of the R count key, so a change stored under
 * either one refreshes the text.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.Polyrhythm;

public class NoteRText extends AbstractNoteText {

	public NoteRText(Context context) {
		super(context);
	}

	public NoteRText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoteRText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("key_note") || key.equals("key_bpb") || key.equals("key_polyrhythm_mode") || key.equals("key_polyrhythm_bpc_r_beat") || key.equals("key_polyrhythm_bpc_r_bar")) {
			reconfigure();
		}
	}

	@Override
	protected int getPolyBeats() {
		return Polyrhythm.getBpcR();
	}

	@Override
	protected int getPolyNote() {
		return Polyrhythm.getNoteR();
	}

}
