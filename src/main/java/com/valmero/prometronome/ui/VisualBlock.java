/*
 * A beat indicator that reacts to each "EVT_BEAT" local broadcast. In pendulum mode it swings a
 * pendulum view across its width; in modes 1–3 it flashes a highlight in a colour chosen from the
 * beat's accent. The on/off switch and mode come from preferences, read in reconfigure after
 * inflation and again on change. The label naming the mode is shown and fades out a second later.
 * The receiver passes the beat's duration, accent and muted flag to onBeat, which stores the
 * length or colour and posts mBlinkRunnable. That runnable alternates the swing direction and
 * starts the animations. Muted beats are skipped when the muted-bars visual effect preference is
 * off.
 */
package com.valmero.prometronome.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.H;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.blackpixels.BPRelativeLayout;
import com.valmero.prometronome.pay.R;

public class VisualBlock extends BPRelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Values stored under "key_visual_block_mode". MODE_1 flashes on DOWN, MID and UP accents,
     * MODE_3 on DOWN and MID, MODE_2 only on DOWN, and MODE_P drives the pendulum.
     */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_P = 4;

    private View mPendulum;
    private View mHighlight;
    private TextView mLabel;
    private Animator mLeftToRightAnimation;
    private Animator mRightToLeftAnimation;
    /**
     * Direction of the next swing; it flips on every blink, so successive beats alternate
     * left-to-right and right-to-left.
     */
    private Phase mPhase = Phase.LEFT_TO_RIGHT;
    private Animator mCurrentAnimation;
    private Animator mFadeAnim;
    private Animator mFadeLabelAnim;
    private int mCurMode;
    /**
     * Length of the latest beat in ms, stored only in pendulum mode and used as the swing
     * duration.
     */
    private float mBeatLengthInMs;
    /**
     * Highlight colour of the latest flashing beat; only modes 1–3 set it.
     */
    private int mBeatColor;
    /**
     * True when "key_rhythm_trainer_muted_bars_visual_effects" is false; that key defaults to
     * true, so muted beats are shown unless the preference is turned off.
     */
    private boolean mIsMutedBarsVisualEffectDisabled;

    /**
     * Static finals, so the colours are resolved once, when the class is initialized.
     */
    private static final int C_RED = H.getColor(R.color.visual_block_red);
    private static final int C_YELLOW = H.getColor(R.color.visual_block_yellow);
    private static final int C_GREEN = H.getColor(R.color.visual_block_green);

    public VisualBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPendulum = findViewById(com.valmero.android.prometronome.R.id.visual_block_pendulum);
        mHighlight = findViewById(com.valmero.android.prometronome.R.id.visual_block_highlight);
        mLabel = (TextView) findViewById(com.valmero.android.prometronome.R.id.visual_block_label);
        // Both fades go from opaque to transparent in 200 ms; each is built once and restarted on
        // every use.
        mFadeAnim = ObjectAnimator.ofFloat(mHighlight, "alpha", 1.0f, 0f)
                .setDuration(200);
        mFadeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mFadeLabelAnim = ObjectAnimator.ofFloat(mLabel, "alpha", 1.0f, 0f)
                .setDuration(200);
        mFadeLabelAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // reconfigure uses mLabel and mFadeLabelAnim, so it must run after they are created above.
        reconfigure();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        mIsMutedBarsVisualEffectDisabled = !UserPreferences.getBoolean("key_rhythm_trainer_muted_bars_visual_effects", true);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The swing animators are rebuilt on every layout because their range depends on the block
        // and pendulum widths.
        reconfigurePendulumTravel();
    }

    /**
     * When switched off, the block is only hidden: the mode and the label are left as they were.
     */
    protected void reconfigure() {
        boolean onOff = UserPreferences.getBoolean("key_visual_block_switch", true);
        if (onOff) {
            setVisibility(VISIBLE);
            // Defaults to pendulum mode when no mode is saved.
            mCurMode = UserPreferences.getInt("key_visual_block_mode", MODE_P);
            // Makes the label opaque and cancels any running fade, so the new mode name stays
            // visible until mChangeVisualRunnable fades it.
            mLabel.setAlpha(1);
            mFadeLabelAnim.cancel();
            switch (mCurMode) {
                case MODE_1:
                    mLabel.setText(getResources().getString(com.valmero.android.prometronome.R.string.visual_mode_1));
                    mPendulum.setAlpha(0);
                    break;
                case MODE_2:
                    mLabel.setText(getResources().getString(com.valmero.android.prometronome.R.string.visual_mode_2));
                    mPendulum.setAlpha(0);
                    break;
                case MODE_3:
                    mLabel.setText(getResources().getString(com.valmero.android.prometronome.R.string.visual_mode_3));
                    mPendulum.setAlpha(0);
                    break;
                case MODE_P:
                    mPendulum.setAlpha(1);
                    mLabel.setText(getResources().getString(com.valmero.android.prometronome.R.string.visual_mode_p));
                    break;
            }
            // Clearing the pending runnable first makes repeated changes restart the one-second
            // wait instead of fading the label early.
            removeCallbacks(mChangeVisualRunnable);
            postDelayed(mChangeVisualRunnable, 1000);
        } else {
            setVisibility(GONE);
        }
    }

    private Runnable mChangeVisualRunnable = new Runnable() {
        @Override
        public void run() {
            mFadeLabelAnim.start();
        }
    };

    private void reconfigurePendulumTravel() {
        int pendulumWidth = mPendulum.getWidth();
        float minX = 0;
        // Travel runs from the left edge to where the pendulum's right edge meets the block's; for
        // example, a 600 px block and a 40 px pendulum give x from 0 to 560.
        float maxX = getWidth() - pendulumWidth;
        mLeftToRightAnimation = ObjectAnimator.ofFloat(mPendulum, "x", minX, maxX);
        // A linear interpolator keeps the pendulum at a constant speed across the beat.
        mLeftToRightAnimation.setInterpolator(new LinearInterpolator());
        mRightToLeftAnimation = ObjectAnimator.ofFloat(mPendulum, "x", maxX, minX);
        mRightToLeftAnimation.setInterpolator(new LinearInterpolator());
    }

    private enum Phase {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    private void blink() {
        // Queued on the view's handler with no delay, so the animations start in a later UI
        // message rather than inside the broadcast call.
        postDelayed(mBlinkRunnable, 0);
    }

    private Runnable mBlinkRunnable = new Runnable() {

        @Override
        public void run() {
            if (Phase.LEFT_TO_RIGHT == mPhase) {
                mCurrentAnimation = mLeftToRightAnimation;
                mPhase = Phase.RIGHT_TO_LEFT;
            } else {
                mCurrentAnimation = mRightToLeftAnimation;
                mPhase = Phase.LEFT_TO_RIGHT;
            }
            // The animators stay null until the first onLayout builds them.
            if (mCurrentAnimation != null) {
                // The float length is truncated to whole ms; for example, 500.7 gives a 500 ms
                // swing.
                mCurrentAnimation.setDuration((long) mBeatLengthInMs).start();
            }
            // In pendulum mode only the swing runs; modes 1–3 also flash the highlight with the
            // stored colour.
            if (MODE_P != mCurMode) {
                mHighlight.setBackgroundColor(mBeatColor);
                mFadeAnim.start();
            }
        }
    };

    public void onBeat(float length, Rhythm.Accent accent, boolean isMuted) {
        // Returns before anything changes, so neither the pendulum nor the highlight reacts to a
        // skipped muted beat.
        if (mIsMutedBarsVisualEffectDisabled && isMuted) {
            return;
        }
        // An accent not listed for the current mode leaves the block unchanged; for example, a MID
        // beat in MODE_2 does nothing.
        switch (mCurMode) {
            case MODE_P:
                mBeatLengthInMs = length;
                blink();
                break;
            case MODE_2:
                switch (accent) {
                    case DOWN:
                        mBeatColor = C_RED;
                        blink();
                        break;
                }
                break;
            case MODE_3:
                switch (accent) {
                    case DOWN:
                        mBeatColor = C_RED;
                        blink();
                        break;
                    case MID:
                        mBeatColor = C_YELLOW;
                        blink();
                        break;
                }
                break;
            case MODE_1:
                switch (accent) {
                    case DOWN:
                        mBeatColor = C_RED;
                        blink();
                        break;
                    case MID:
                        mBeatColor = C_YELLOW;
                        blink();
                        break;
                    case UP:
                        mBeatColor = C_GREEN;
                        blink();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver lives from attach to detach, while the preference listener is registered in
        // onFinishInflate.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("EVT_BEAT"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // A change to the mode or the switch re-applies visibility and the label; a polyrhythm
        // change rebuilds the pendulum travel from the current widths.
        if ("key_visual_block_mode".equals(key) || "key_visual_block_switch".equals(key)) {
            reconfigure();
        } else if (key.equals("key_rhythm_trainer_muted_bars_visual_effects")) {
            mIsMutedBarsVisualEffectDisabled = !UserPreferences.getBoolean("key_rhythm_trainer_muted_bars_visual_effects", true);
        } else if (key.equals("key_polyrhythm")) {
            reconfigurePendulumTravel();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing duration extra gives 0 ms and a missing muted flag counts as unmuted; the
            // accent is read back as a serialized Rhythm.Accent.
            onBeat(
                    intent.getFloatExtra("duration_ms", 0),
                    (Rhythm.Accent) intent.getSerializableExtra("accent"),
                    intent.getBooleanExtra("is_muted", false));
        }
    };
}
