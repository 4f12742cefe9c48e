/*
 * Removes the given fragment through the activity's fragment manager when the animation it listens
 * to ends.
 */
package com.valmero.prometronome.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;

/**
 * Removes the stage fragment once the stage fade-out animation has ended.
 */
public class StageAnimationListener extends AnimatorListenerAdapter {
    private final Activity mActivity;
    private final Fragment mFragment;

    public StageAnimationListener(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // commitAllowingStateLoss lets the removal run even after the activity has saved its
        // state; the removal is then absent from that saved state.
        mActivity.getFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
    }
}
