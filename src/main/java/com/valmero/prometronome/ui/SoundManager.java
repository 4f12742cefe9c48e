/*
 * A lazily created singleton that loads a click sound and a ding sound into one SoundPool on the
 * system stream and plays them on request. The click plays only when the "key_ui_sound_effect"
 * option (default on) is set; the ding always plays.
 */
package com.valmero.prometronome.ui;

import android.media.AudioManager;
import android.media.SoundPool;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;

public class SoundManager {
	private static SoundManager sInstance;

	public static SoundManager getInstance() {
		if (sInstance == null)
			sInstance = new SoundManager();
		return sInstance;
	}

	private final int CLICK_ID, DING2_ID;
	private SoundPool mSoundPool;

	private SoundManager() {
		ProMetronomeApplication app = ProMetronomeApplication.getInstance();
		// The pool allows one stream at most, so two sounds never overlap.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		CLICK_ID = mSoundPool.load(app, R.raw.click, 1);
		DING2_ID = mSoundPool.load(app, R.raw.ding2, 1);
	}

	public void playClick() {
		if (UserPreferences.getBoolean("key_ui_sound_effect",
				true)) {
			// Plays at full volume on both channels, with priority 1, no looping and normal rate.
			mSoundPool.play(CLICK_ID, 1, 1, 1, 0, 1);
		}
	}

	public void playDing() {
		mSoundPool.play(DING2_ID, 1, 1, 1, 0, 1);
	}
}
