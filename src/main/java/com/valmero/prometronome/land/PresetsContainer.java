/*
 * Container whose visibility and contents follow the boolean preference "is_land_presets_shown",
 * which defaults to false. Each change of that key, including one made through toggleShown, makes
 * reconfigure either show the view and put a new PSFragment into it, or hide the view and remove
 * the fragment it last added.
 */
package com.valmero.prometronome.land;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.blackpixels.BPFrameLayout;
import com.valmero.prometronome.presets.PSFragment;

public class PresetsContainer extends BPFrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String PREF_IS_LAND_PRESETS_SHOWN = "is_land_presets_shown";
	/**
	 * Last PSFragment this container added. It stays null until the presets are first shown, which
	 * makes the hide branch a plain commit with nothing removed.
	 */
	PSFragment mFragment;

	public PresetsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		reconfigure();
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	private void reconfigure() {
		// Posted so the transaction runs on the UI thread after the current pass.
		post(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentTransaction fts = ((Activity) getContext()).getFragmentManager()
							.beginTransaction();

					if (shouldBeShown()) {
						setVisibility(View.VISIBLE);
						
						mFragment = new PSFragment();
						// replace drops whatever fragment the container already holds, so repeated
						// shows leave one presets fragment rather than a stack of them.
						fts.replace(R.id.land_presets_container, mFragment, "_h");
					} else {
						setVisibility(View.GONE);
						
						if (mFragment != null)
							fts.remove(mFragment);
					}
					// commit throws IllegalStateException once the activity's state has been
					// saved; the catch below drops the change instead of crashing.
					fts.commit();
				} catch (IllegalStateException e) {
					// the transaction is silently skipped
				}
			}
		});
	}

	public static boolean shouldBeShown() {
		return UserPreferences.getBoolean(PREF_IS_LAND_PRESETS_SHOWN, false);
	}

	public static void toggleShown() {
		// Writing the flipped value fires onSharedPreferenceChanged in every registered container,
		// which then rebuilds itself.
		UserPreferences.commitBoolean(PREF_IS_LAND_PRESETS_SHOWN, !shouldBeShown());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(PREF_IS_LAND_PRESETS_SHOWN))
			reconfigure();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
