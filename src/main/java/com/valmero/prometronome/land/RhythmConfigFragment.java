/*
 * Fragment that slides a rhythm settings panel up from the bottom and slides it back down before
 * removing itself. It shows either the subdivision section or the polyrhythm section, depending on
 * "key_polyrhythm". It sets H.currentStatus to STATUS_LS_RHYTHM when sliding in and to
 * STATUS_NORMAL once removed. A static field holds the live instance so other code can close the
 * panel without a reference to it. While the fragment exists it listens for preference changes.
 */
package com.valmero.prometronome.land;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.baselib.UserPreferences;

public class RhythmConfigFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set in onCreate and cleared in onDestroy; when several instances exist it holds the most
	 * recently created one.
	 */
	private static RhythmConfigFragment mFragment;
	ViewGroup mRoot;
	
	View mSubdivLayout;
	View mPolyrhythmLayout;
	
	/**
	 * Does nothing when no instance is live. Otherwise it slides the panel down and, only after
	 * the animation ends, removes the fragment and resets the status.
	 */
	public static void hideRhythmConfigFragment() {
		if (mFragment != null) {
			mFragment.slideOut(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					mFragment.getFragmentManager()
						.beginTransaction()
						.remove(mFragment)
						.commit();
					// Reset after removal so the status changes only once the panel is gone.
					H.currentStatus = H.CurrentStatus.STATUS_NORMAL;
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
		mFragment = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
		mFragment = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.rhythm_fragment, container, false);
		
		View btnDone = mRoot.findViewById(R.id.land_rc_done_btn);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same close sequence as hideRhythmConfigFragment, applied to this instance.
				RhythmConfigFragment.this.slideOut(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						RhythmConfigFragment.this.getFragmentManager()
							.beginTransaction()
							.remove(RhythmConfigFragment.this)
							.commit();
						H.currentStatus = H.CurrentStatus.STATUS_NORMAL;
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
			}
		});
		
		// The height is known only after layout, so the panel is placed fully below its top, at y
		// equal to its height, right before the first frame and then animated in. This keeps it
		// from flashing at y 0.
		mRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mRoot.getViewTreeObserver().removeOnPreDrawListener(this);
				mRoot.setY(mRoot.getHeight());
				slideIn();
				return true;
			}
		});
		
		mSubdivLayout = mRoot.findViewById(R.id.lsr_subdiv_layout);
		mPolyrhythmLayout = mRoot.findViewById(R.id.lsr_polyrhythm_layout);
		reconfigureSubAndPolySection();
		
		return mRoot;
	}
	
	public void slideIn() {
		// Moves y from the panel's height to 0 over 500 ms. DecelerateInterpolator(2) starts fast
		// and eases in, so a 600-pixel panel covers most of the distance early in the animation.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mRoot, "y", mRoot.getHeight(), 0);
		anim.setInterpolator(new DecelerateInterpolator(2));
		anim.setDuration(500);
		anim.start();
		H.currentStatus = H.CurrentStatus.STATUS_LS_RHYTHM;
	}
	
	public void slideOut(Animator.AnimatorListener listener) {
		// The reverse of slideIn. The caller's listener decides what happens once the panel is
		// off-screen.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mRoot, "y", 0, mRoot.getHeight());
		anim.setInterpolator(new DecelerateInterpolator(2));
		anim.setDuration(500);
		anim.addListener(listener);
		anim.start();
	}
	
	public static void show(Activity activity) {
		ViewGroup placeholder = (ViewGroup) activity.findViewById(R.id.land_rhythm_config_placeholder);
		// Adds a fragment only when the placeholder is empty, so repeated taps while the panel is
		// shown do not stack copies.
		if (placeholder.getChildCount() == 0) {
			RhythmConfigFragment llFragment = new RhythmConfigFragment();
			FragmentTransaction fts = activity.getFragmentManager().beginTransaction();
			fts.add(R.id.land_rhythm_config_placeholder, llFragment);
			fts.commit();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("key_polyrhythm")) {
			// Toggling polyrhythm slides the panel out, swaps the sections while it is hidden,
			// then slides it back in.
			slideOut(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					reconfigureSubAndPolySection();
					slideIn();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}

	private void reconfigureSubAndPolySection() {
		// Exactly one of the two sections is visible. The default false shows subdivisions when
		// the key was never stored.
		if (UserPreferences.getBoolean("key_polyrhythm", false)) {
			mSubdivLayout.setVisibility(View.GONE);
			mPolyrhythmLayout.setVisibility(View.VISIBLE);
		} else {
			mSubdivLayout.setVisibility(View.VISIBLE);
			mPolyrhythmLayout.setVisibility(View.GONE);
		}
	}
}
