/*
 * Button that lowers the note value through the shared Rhythm. It starts enabled only when
 * Note.asInt() is above 1 and then follows the minimum-note callbacks. Unlike the beats-per-bar
 * buttons, these callbacks change the button directly on the calling thread.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.Note;
import com.valmero.prometronome.Rhythm;

public class MinusNoteButton extends LSRAbstractButton implements Rhythm.OnNoteChangeListener {

	public MinusNoteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Rhythm.getInstance().addOnNoteChangeListener(this);
		if (Note.asInt() > 1)
			enable();
		else
			disable();
	}

	@Override
	public void onClick(View v) {
		Rhythm.getInstance().minusNote();
	}

	@Override
	public void onMaxNoteReached() {
	}

	@Override
	public void onMaxNoteExited() {
	}

	@Override
	public void onMinNoteReached() {
		disable();
	}

	@Override
	public void onMinNoteExited() {
		enable();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Rhythm.getInstance().removeOnNoteChangeListener(this);
	}
}
