/*
 * Builds the settings group for the visual block and keeps it in sync with two preferences: the
 * on/off switch ("key_visual_block_switch") and the mode, a number from 1 to 4
 * ("key_visual_block_mode"). The group listens for changes to either key. A mode change lights one
 * mode button and a matching pattern of LEDs. A switch change animates the group's height and
 * bottom padding between the header height and the full height. The first layout pass records the
 * child positions and the full size, then applies the stored state, and later passes skip this.
 * While enabled, dispatchDraw draws a border frame whose top edge runs through the middle of the
 * switch row.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class VisualBlockConfigLayout extends RelativeLayout implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Stroke paint for the border lines; it is set up in onFinishInflate, so drawing before
     * inflation finishes would have no paint.
     */
    private Paint mPaint;

    private View mSwitchLabel;
    /**
     * Border coordinates in this view's own pixels, filled once in onLayout; the top edge is split
     * at mLabelLineX and mSwitchRightX so it leaves a gap around the label and the switch.
     */
    private float mLeftX;
    private float mLabelLineX;

    private View mSwitch;
    private float mSwitchRightX;

    private float mRightX;

    private float mSwitchCenterY; // y position of switch center
    private float mBottomY;

    // values used by the expand/collapse animation
    private int mFullPaddingBottom;
    /**
     * Expanded target height and collapsed target height, both taken in the first onLayout.
     */
    private int mFullHeight;
    private int mHeaderHeight;
    private int mPaddingLeft;
    private int mPaddingRight;

    /**
     * Set after the first onLayout, so the geometry is captured only once; otherwise the layouts
     * requested by the animation would record an in-between height as mFullHeight.
     */
    private boolean mHasPosition;
    /**
     * Mirrors "key_visual_block_switch" (default true) and decides whether the frame is drawn.
     */
    private boolean mIsEnabled;

    /**
     * The tags set in onFinishInflate give these buttons modes 1, 2, 3 and 4, in that order.
     */
    private VisualBlockModeButton mModeBtn1;
    private VisualBlockModeButton mModeBtn2;
    private VisualBlockModeButton mModeBtn3;
    private VisualBlockModeButton mModeBtnP;

    /**
     * LED indicators whose on/off pattern is set per mode in reconfigureMode.
     */
    private VisualBlockConfigLed mModeLedAcc;
    private VisualBlockConfigLed mModeLedSubAcc;
    private VisualBlockConfigLed mModeLedNormal;
    private VisualBlockConfigLed mModeLedPendulum;

    public VisualBlockConfigLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public VisualBlockConfigLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualBlockConfigLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // initialize paint object
        mPaint = new Paint();
        mPaint.setColor(UiHelper.getColor(R.color.block_border));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);

        mSwitchLabel = findViewById(com.valmero.android.prometronome.R.id.visual_block_switch_label);
        mSwitch = findViewById(com.valmero.android.prometronome.R.id.visual_block_switch);

        mModeBtn1 = (VisualBlockModeButton) findViewById(com.valmero.android.prometronome.R.id.visual_block_mode_btn_1);
        mModeBtn2 = (VisualBlockModeButton) findViewById(com.valmero.android.prometronome.R.id.visual_block_mode_btn_2);
        mModeBtn3 = (VisualBlockModeButton) findViewById(com.valmero.android.prometronome.R.id.visual_block_mode_btn_3);
        mModeBtnP = (VisualBlockModeButton) findViewById(com.valmero.android.prometronome.R.id.visual_block_mode_btn_p);

        // Each button's onClick commits its tag as the mode, so these numbers must match the cases
        // in reconfigureMode; button P is 4.
        mModeBtn1.setTag(Integer.valueOf(1));
        mModeBtn2.setTag(Integer.valueOf(2));
        mModeBtn3.setTag(Integer.valueOf(3));
        mModeBtnP.setTag(Integer.valueOf(4));

        mModeLedAcc = (VisualBlockConfigLed) findViewById(com.valmero.android.prometronome.R.id.settings_visual_led_accent);
        mModeLedSubAcc = (VisualBlockConfigLed) findViewById(com.valmero.android.prometronome.R.id.settings_visual_led_subacc);
        mModeLedNormal = (VisualBlockConfigLed) findViewById(com.valmero.android.prometronome.R.id.settings_visual_led_normal);
        mModeLedPendulum = (VisualBlockConfigLed) findViewById(com.valmero.android.prometronome.R.id.settings_visual_led_pendulum);

        // listen for preferences changes
        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        // fetch switch state
        mIsEnabled = UserPreferences.getBoolean("key_visual_block_switch", true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b); // let children do layout first
        // Only the first pass measures the geometry; later passes keep the saved values.
        if (mHasPosition)
            return;
        // Window coordinates of both this view and each child are taken, and the difference gives
        // the child's local x. Example: this view at x=100 and the label at x=180 gives
        // mLabelLineX = 180-100-10 = 70, so the line stops 10px before the label.
        int[] myRawXY = new int[2];
        int[] switchLabelRawXY = new int[2];
        int[] switchRawXY = new int[2];
        getLocationInWindow(myRawXY);
        mSwitchLabel.getLocationInWindow(switchLabelRawXY);
        mSwitch.getLocationInWindow(switchRawXY);
        mLeftX = 20;
        mLabelLineX = switchLabelRawXY[0] - myRawXY[0] - 10;
        mSwitchRightX = switchRawXY[0] - myRawXY[0] + mSwitch.getWidth();
        mRightX = getWidth() - 20;
        // Integer division happens before the value is widened to float, so a 45px switch gives
        // 22, not 22.5.
        mSwitchCenterY = mSwitch.getHeight() / 2;
        // Bottom line inset 20px, the same inset as mLeftX and mRightX.
        mBottomY = getHeight() - 20;
        // Padding is saved before reconfigureGroup starts changing it, so the expand animation has
        // the original value to return to.
        mFullPaddingBottom = getPaddingBottom();
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        // The height at the first layout is taken as the expanded height.
        mFullHeight = getHeight();

        mHeaderHeight = findViewById(com.valmero.android.prometronome.R.id.visual_block_switch_header)
                .getHeight();

        // Applies the stored state at once. When the switch is on, enable still starts from the
        // header height and grows to full height over 200 ms.
        reconfigureGroup();
        reconfigureMode();
        // position adjustment
        ViewGroup.MarginLayoutParams beatsLabLP = (MarginLayoutParams) findViewById(
                com.valmero.android.prometronome.R.id.visual_block_beats_label).getLayoutParams();
        // Scaled left margin; with both ScreenLayout factors equal to 1 it is 40px.
        beatsLabLP.setMargins(
                (int) (40 * ScreenLayout.imageDisplayToSourceRatio()
                        * ScreenLayout.normalImageScale()), 0, 0, 0);
        mHasPosition = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // draw children first
        super.dispatchDraw(canvas);

        // When disabled, only the children are drawn and no frame.
        if (!mIsEnabled)
            return;
        // draw lines around us
        // figure top
        canvas.drawLine(mLeftX, mSwitchCenterY, mLabelLineX, mSwitchCenterY,
                mPaint);
        canvas.drawLine(mSwitchRightX, mSwitchCenterY, mRightX, mSwitchCenterY,
                mPaint);
        // bottom and sides
        canvas.drawLine(mLeftX, mSwitchCenterY, mLeftX, mBottomY, mPaint);
        canvas.drawLine(mLeftX, mBottomY, mRightX, mBottomY, mPaint);
        canvas.drawLine(mRightX, mSwitchCenterY, mRightX, mBottomY, mPaint);
    }

    protected void reconfigureMode() {
        // Defaults to 4 when the mode is unset; a value outside 1–4 falls to default and changes
        // nothing.
        int mode = UserPreferences.getInt("key_visual_block_mode", 4);
        // Each case lights exactly one button. The LEDs lit are: three for mode 1, one for mode 2,
        // two for mode 3, and only the pendulum LED for mode 4. turnOn and turnOff do nothing on
        // an LED that is already in that state.
        switch (mode) {
        case 1:
            mModeBtn1.turnOn();
            mModeBtn2.turnOff();
            mModeBtn3.turnOff();
            mModeBtnP.turnOff();

            mModeLedAcc.turnOn();
            mModeLedSubAcc.turnOn();
            mModeLedNormal.turnOn();
            mModeLedPendulum.turnOff();
            break;
        case 2:
            mModeBtn1.turnOff();
            mModeBtn2.turnOn();
            mModeBtn3.turnOff();
            mModeBtnP.turnOff();

            mModeLedAcc.turnOn();
            mModeLedSubAcc.turnOff();
            mModeLedNormal.turnOff();
            mModeLedPendulum.turnOff();
            break;
        case 3:
            mModeBtn1.turnOff();
            mModeBtn2.turnOff();
            mModeBtn3.turnOn();
            mModeBtnP.turnOff();

            mModeLedAcc.turnOn();
            mModeLedSubAcc.turnOn();
            mModeLedNormal.turnOff();
            mModeLedPendulum.turnOff();
            break;
        case 4: // pendulum
            mModeBtn1.turnOff();
            mModeBtn2.turnOff();
            mModeBtn3.turnOff();
            mModeBtnP.turnOn();

            mModeLedAcc.turnOff();
            mModeLedSubAcc.turnOff();
            mModeLedNormal.turnOff();
            mModeLedPendulum.turnOn();
            break;
        default:
            break;
        }
    }

    private void reconfigureGroup() {
        mIsEnabled = UserPreferences.getBoolean("key_visual_block_switch", true);
        if (mIsEnabled)
            enable();
        else
            disable();
    }

    private void enable() {
        // Progress comes from wall-clock time rather than from counting frames. Example: 50ms
        // elapsed gives 0.25; with header 60 and full 260, the height is 60 + 200*0.25 = 110.
        final long startTime = System.currentTimeMillis();
        final int animationDuration = 200;
        post(new Runnable() {
            @Override
            public void run() {
                // get progress between 0 and 1
                float progress = (System.currentTimeMillis() - startTime)
                        / (float) animationDuration;
                // The clamp lets the last frame land exactly on the full padding and height, and
                // it stops the reposting.
                progress = progress > 1 ? 1 : progress;
                int newBottomPadding = (int) (mFullPaddingBottom * progress);
                // Top padding is forced to 0; left and right keep the values captured in onLayout.
                setPadding(mPaddingLeft, 0, mPaddingRight, newBottomPadding);
                int newHeight = (int) (mHeaderHeight + (mFullHeight - mHeaderHeight)
                        * progress);
                // The height is written straight into the layout params, and requestLayout applies
                // it; mHasPosition stops that layout from capturing the geometry again.
                getLayoutParams().height = newHeight;
                requestLayout();
                // The runnable posts itself again until progress reaches 1, giving one step per
                // message-queue pass.
                if (progress < 1)
                    post(this);
            }
        });
    }

    private void disable() {
        final long startTime = System.currentTimeMillis();
        final int animationDuration = 200;
        post(new Runnable() {
            @Override
            public void run() {
                // get progress between 0 and 1
                float progress = (System.currentTimeMillis() - startTime)
                        / (float) animationDuration;
                progress = progress > 1 ? 1 : progress;
                // Mirrors enable with 1 - progress, shrinking to the header height and zero bottom
                // padding. Example: at 150ms, progress is 0.75 and the bottom padding is a quarter
                // of its full value.
                int newBottomPadding = (int) (mFullPaddingBottom * (1 - progress));
                setPadding(mPaddingLeft, 0, mPaddingRight, newBottomPadding);
                int newHeight = (int) (mHeaderHeight + (mFullHeight - mHeaderHeight)
                        * (1 - progress));
                getLayoutParams().height = newHeight;
                requestLayout();
                if (progress < 1)
                    post(this);
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Both keys are written by VisualBlockModeButton and VisualBlockSwitch; any other key is
        // ignored.
        if ("key_visual_block_mode".equals(key))
            reconfigureMode();
        else if ("key_visual_block_switch".equals(key))
            reconfigureGroup();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registration made in onFinishInflate.
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
