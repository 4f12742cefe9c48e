/*
 * Runs the open and close animations of the timer popup for a shared list of registered
 * participants. open and close each start a self-reposting Runnable that turns elapsed wall-clock
 * time into a progress value from 0 to 1 over ANIM_DURATION milliseconds and hands it to every
 * participant. open also hides whichever side panel the down panel's position shows, and both
 * methods set H.currentStatus. Participants stay in the singleton's list until release empties it.
 */
package com.valmero.prometronome.timer;

import android.app.Activity;
import android.os.Handler;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.ui.L;

import java.util.ArrayList;

public class TMAnimation {
	
	private static final int ANIM_DURATION = 250;
	
	private ArrayList<Paticipative> mPaticipatives = new ArrayList<>();
	
	private static TMAnimation sInstance;
	
	public static TMAnimation getInstance() {
		if (sInstance == null) {
			sInstance = new TMAnimation();
		}
		return sInstance;
	}
	
	public static void open(final Activity activity) {
		final long startTime = System.currentTimeMillis();
		// A Handler built with no arguments binds to the calling thread's Looper, so open has to
		// be called on a thread that has one, such as the UI thread.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long curTime = System.currentTimeMillis();
				// For example, 125 ms elapsed gives 0.5, and 300 ms gives 1.2, which is clamped to
				// 1.0.
				float progress = (float)(curTime - startTime) / ANIM_DURATION;
				if (progress > 1.0f) {
					progress = 1.0f;
				}
				for (Paticipative p : getInstance().mPaticipatives) {
					p.onOpen(progress);
				}
				// The Runnable reposts itself only while progress is below 1, so the last frame
				// each participant gets is exactly 1.0.
				if (progress < 1.0f) {
					handler.post(this);
				}
			}
		});
		final float x = activity.findViewById(R.id.downPanel).getX();
		// A positive x hides the settings panel and a negative one hides the presets panel. At
		// exactly 0, neither panel is touched.
		if (x > 0.0f) {
			L.hideSettingsPanel(activity);
		} else if (x < 0.0f) {
			L.hidePresetsPanel(activity);
		}
		H.currentStatus = H.CurrentStatus.STATUS_POPUP_TM;
	}
	
	public static void close(final Activity activity) {
		final long startTime = System.currentTimeMillis();
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long curTime = System.currentTimeMillis();
				float progress = (float)(curTime - startTime) / ANIM_DURATION;
				if (progress > 1.0f) {
					progress = 1.0f;
				}
				for (Paticipative p : getInstance().mPaticipatives) {
					p.onClose(progress);
				}
				if (progress < 1.0f) {
					handler.post(this);
				}
			}
		});
		H.currentStatus = H.CurrentStatus.STATUS_NORMAL;
	}
	
	/**
	 * There is no duplicate check: each call adds one more entry.
	 */
	public static void register(Paticipative paticipative) {
		getInstance().mPaticipatives.add(paticipative);
	}
	
	private TMAnimation() {
		// not to instantiate
	}
	
	public void release() {
		if (mPaticipatives != null) {
			mPaticipatives.clear();
		}
	}
	
	public interface Paticipative {
		void onOpen(float progress);
		void onClose(float progress);
	}
}
