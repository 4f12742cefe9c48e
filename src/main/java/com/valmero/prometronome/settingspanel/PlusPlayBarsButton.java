/*
 * A tappable plus control that raises the stored played-bar count, key_rhythm_trainer_play_bars
 * (default 1), by one per press. When the stored value equals 16 it hides its icon and ignores
 * presses. It listens for preference changes while attached, so its own commits and any other
 * writer's commits both pass through reconfigure.
 */
package com.valmero.prometronome.settingspanel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.ScreenLayout;
import com.valmero.prometronome.ui.SoundManager;

public class PlusPlayBarsButton extends RelativeLayout implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private ImageView mIcon;
    private Animator mEnableAnim;
    private boolean mIsDisabled;

    public PlusPlayBarsButton(Context context) {
        super(context);
    }

    public PlusPlayBarsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusPlayBarsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached, so the disabled state follows the value whether this button
        // or another writer changes it.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        // Re-reading on attach covers values changed while the view was detached and unregistered.
        reconfigure();
    }

    @Override
    protected void onDetachedFromWindow() {
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setScaleX(ScreenLayout.normalImageScale());
        setScaleY(ScreenLayout.normalImageScale());

        // Child index 2 is taken to be the icon whose alpha marks the enabled state.
        mIcon = (ImageView) getChildAt(2);
        // One reusable animator fades the icon from 0 to 1 alpha over 200 ms each time the control
        // is enabled.
        mEnableAnim = ObjectAnimator.ofFloat(mIcon, "alpha", 0, 1);
        mEnableAnim.setDuration(200);

        reconfigure();
    }

    private void reconfigure() {
        // Only a stored value of exactly 16 disables the control. While it stays enabled, each
        // call here replays the fade from transparent.
        if (UserPreferences.getInt("key_rhythm_trainer_play_bars", 1) == 16) {
            disable();
        } else {
            enable();
        }
    }

    private void disable() {
        mIcon.setAlpha(0f);
        mIsDisabled = true;
    }

    private void enable() {
        mEnableAnim.start();
        mIsDisabled = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals("key_rhythm_trainer_play_bars")) {
            reconfigure();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        // A disabled control breaks out and returns false, so the touch is not consumed. An
        // enabled press clicks and commits the count plus one. For example, 15 becomes 16, the
        // listener calls reconfigure, and further presses are ignored.
        case MotionEvent.ACTION_DOWN:
            if (mIsDisabled) {
                break;
            }
            SoundManager.getInstance().playClick();
            UserPreferences
                    .commitInt(
                            "key_rhythm_trainer_play_bars",
                            UserPreferences.getInt(
                                    "key_rhythm_trainer_play_bars", 1) + 1);
            return true;
        }
        return false;
    }

}
