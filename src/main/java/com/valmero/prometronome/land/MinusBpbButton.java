/*
 * Button that lowers the beats per bar in the shared Rhythm. It is enabled only while the count is
 * above 1 and listens for the minimum being reached or left, ignoring the other beats-per-bar
 * callbacks. The listener is added at construction and removed on detach.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.Rhythm;

public class MinusBpbButton extends LSRAbstractButton implements Rhythm.OnBeatsPerBarChangeListener {

	public MinusBpbButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Rhythm rhythm = Rhythm.getInstance();
		rhythm.addOnBeatsPerBarChangeListener(this);
		if (rhythm.getBeatsPerBar() > 1)
			enable();
		else
			disable();
	}

	@Override
	public void onClick(View v) {
		Rhythm.getInstance().minusBpb();
	}

	@Override
	public void onMinBeatsPerBarReached() {
		// post queues the state change on the view's message queue, so the button is updated on
		// the UI thread whichever thread reports the limit.
		post(new Runnable() {
			@Override
			public void run() {
				disable();
			}
		});
	}

	@Override
	public void onMinBeatsPerBarExited() {
		post(new Runnable() {
			@Override
			public void run() {
				enable();
			}
		});
	}

	@Override
	public void onMaxBeatsPerBarReached() {
		// do nothing
	}

	@Override
	public void onMaxBeatsPerBarExited() {
		// do nothing
	}

	@Override
	public void onBeatsPerBarChanged(int beatsPerBar) {
		// do nothing
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Rhythm.getInstance().removeOnBeatsPerBarChangeListener(this);
	}
}
