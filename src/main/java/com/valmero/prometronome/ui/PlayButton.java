/*
 * A play/stop button that drives PlayService through its binder, showing a stop icon while playing
 * and a play icon otherwise. On attach it subscribes to the EventBus and binds the service. The
 * icon is synced when the connection arrives and again on each PlayEvent, which is delivered on
 * the main thread. Touches are ignored until the binder is connected, and detach unsubscribes and
 * unbinds.
 */
package com.valmero.prometronome.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.event.PlayEvent;
import com.valmero.prometronome.blackpixels.BPImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayButton extends BPImageView {

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
		
		Context context = getContext();
		Intent intent = new Intent(context, PlayService.class);
		// BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later, so
		// mPlayServiceBinder stays null until then.
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPlayEvent(PlayEvent event) {
		if (event.start) {
			this.setImageResource(R.drawable.ic_stop_btn);
		} else {
			this.setImageResource(R.drawable.ic_play_btn);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
		getContext().unbindService(mConnection);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Set on connect and cleared on disconnect; while it is null the button ignores touches.
	 */
	private PlayService.PlayServiceBinder mPlayServiceBinder;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPlayServiceBinder = (PlayService.PlayServiceBinder) service;
			// play state 3 means playing
			if (AudioTrack.PLAYSTATE_PLAYING == mPlayServiceBinder
					.getPlayState()) {
				setImageResource(R.drawable.ic_stop_btn);
			} else {
				setImageResource(R.drawable.ic_play_btn);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPlayServiceBinder = null;
		}

	};

	/**
	 * Acts only on the finger-down event. The icon is not changed here but through onPlayEvent and
	 * onServiceConnected.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (null == mPlayServiceBinder) {
				// Returning false on the down event means the view receives no further events from
				// this gesture.
				return false;
			}
			if (AudioTrack.PLAYSTATE_PLAYING == mPlayServiceBinder.getPlayState()) {
				mPlayServiceBinder.stop();
			} else {
				mPlayServiceBinder.play(getContext());
				// After playback starts, a reminder dialog appears when the "key_mute_reminder"
				// option (default on) is set and the music stream volume is 0.
				if (UserPreferences.getBoolean(
						"key_mute_reminder", true)) {
					if (isSilenced()) {
						createVolumeDialog().show();
					}
				}
			}
			return true;
		}
		}

		return false;
	}

	private boolean isSilenced() {
		AudioManager manager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		return manager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	/**
	 * The context must be an Activity, as the cast requires. The positive button uses ADJUST_SAME
	 * with FLAG_SHOW_UI, which opens the system volume panel without changing the level; the
	 * negative button just closes the dialog.
	 */
	private Dialog createVolumeDialog() {
		return new AlertDialog.Builder((Activity) getContext())
				.setTitle(R.string.oops)
				.setMessage(R.string.volume_too_low)
				.setPositiveButton(R.string.adjust_volume,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((AudioManager) getContext().getSystemService(
										Context.AUDIO_SERVICE))
										.adjustStreamVolume(
												AudioManager.STREAM_MUSIC,
												AudioManager.ADJUST_SAME,
												AudioManager.FLAG_SHOW_UI);
							}
						})
				.setNegativeButton(R.string.its_ok, null).create();
	}
}
