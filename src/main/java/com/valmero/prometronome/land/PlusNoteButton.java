/*
 * Button that raises the note value through the shared Rhythm. It starts enabled only when
 * Note.asInt() is below 32 and then follows the maximum-note callbacks. Those callbacks change the
 * button directly on the calling thread.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.Note;
import com.valmero.prometronome.Rhythm;

public class PlusNoteButton extends LSRAbstractButton implements Rhythm.OnNoteChangeListener {

	public PlusNoteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Rhythm.getInstance().addOnNoteChangeListener(this);
		if (Note.asInt() < 32)
			enable();
		else
			disable();
	}

	@Override
	public void onClick(View v) {
		Rhythm.getInstance().plusNote();
	}
	
	@Override
	public void onMaxNoteReached() {
		disable();
	}
	
	@Override
	public void onMaxNoteExited() {
		enable();
	}
	
	@Override
	public void onMinNoteReached() {
		// do nothing
	}
	
	@Override
	public void onMinNoteExited() {
		// do nothing
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Rhythm.getInstance().removeOnNoteChangeListener(this);
	}
}
