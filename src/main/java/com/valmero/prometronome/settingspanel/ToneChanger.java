/*
 * Control made of a minus button, an LED-style number display and a plus button, which steps
 * through sound sets through WavHelper and shows the current set number, or the mute string for
 * set 0. Its geometry is fixed: onMeasure forces a container size built from the static constants,
 * and onLayout places the three children and their inner views at set coordinates from left to
 * right. Button clicks call WavHelper. reconfigureText refreshes the display at inflate and
 * whenever the "key_wav_set" preference changes. The preference listener is registered in
 * onFinishInflate and removed on detach.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.WavHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.ScreenLayout;
import com.valmero.prometronome.ui.SoundManager;

public class ToneChanger extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * All positions derive from these. With a scale product of 1: BTN_LENGTH=78, MARGIN=10, LED
     * spans x 88..212 and y 6..72, the plus button spans 222..300, and the container is 300x78.
     */
    private static final int BTN_LENGTH = (int)(78 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());

    private static final int MARGIN = (int) (10 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());

    private static final int MINUS_BTN_L = 0;

    private static final int MINUS_BTN_T = 0;

    private static final int MINUS_BTN_R = BTN_LENGTH;

    /**
     * Equal to the right edge, which makes the minus button square.
     */
    private static final int MINUS_BTN_B = MINUS_BTN_R;

    private static final int LED_L = MINUS_BTN_B + MARGIN;

    private static final int LED_T = (int)(6 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());

    private static final int LED_R = LED_L + ToneLedWrapper.WIDTH;

    private static final int LED_B = LED_T + ToneLedWrapper.HEIGHT;

    private static final int PLUS_BTN_L = LED_R + MARGIN;

    private static final int PLUS_BTN_T = 0;

    /**
     * Adds MINUS_BTN_B, which equals BTN_LENGTH, so the plus button is the same size as the minus
     * button.
     */
    private static final int PLUS_BTN_R = PLUS_BTN_L + MINUS_BTN_B;

    private static final int PLUS_BTN_B = MINUS_BTN_B;

    /**
     * Inset of the icon inside each button square; at scale 1 the icon spans 12..66 on both axes.
     */
    private static final int BTN_IC_L = (int)(12 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale());

    private static final int BTN_IC_T = BTN_IC_L;

    private static final int BTN_IC_R = PLUS_BTN_B - BTN_IC_T;

    private static final int BTN_IC_B = BTN_IC_R;

    /**
     * The container ends at the plus button's right and bottom edges.
     */
    private static final int CONTAINER_WIDTH = PLUS_BTN_R;

    private static final int CONTAINER_HEIGHT = PLUS_BTN_B;

    private ViewGroup mMinusBtn;

    private ViewGroup mPlusBtn;

    private ViewGroup mToneLed;

    private TextView mTextView;

    public ToneChanger(Context context) {
        super(context);
    }

    public ToneChanger(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToneChanger(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Requires the child order minus, LED group, plus, and a TextView at index 1 inside the
        // LED group.
        mMinusBtn = (ViewGroup) this.getChildAt(0);
        mToneLed = (ViewGroup) this.getChildAt(1);
        mPlusBtn = (ViewGroup) this.getChildAt(2);

        mTextView = (TextView) mToneLed.getChildAt(1);

        // The digital font is loaded from this asset path.
        Typeface tf = FontUtil.getInstance().getFont("fonts/ds_digital.ttf");
        mTextView.setTypeface(tf);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.defaultImageScale() * 60);

        // Needs mTextView, which is assigned just above.
        reconfigureText();

        mMinusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClick();
                WavHelper.prevWavSet();
            }
        });

        mPlusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClick();
                WavHelper.nextWavSet();
            }
        });

        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(CONTAINER_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(CONTAINER_HEIGHT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The LinearLayout pass runs first, then every child is moved to its fixed rectangle,
        // overriding it.
        super.onLayout(changed, l, t, r, b);

        mMinusBtn.layout(MINUS_BTN_L, MINUS_BTN_T, MINUS_BTN_R, MINUS_BTN_B);
        // Each button group holds a full-size background at index 0 and an inset icon at index 1.
        mMinusBtn.getChildAt(0).layout(0, 0, BTN_LENGTH, BTN_LENGTH);
        mMinusBtn.getChildAt(1).layout(BTN_IC_L, BTN_IC_T, BTN_IC_R, BTN_IC_B);

        mToneLed.layout(LED_L, LED_T, LED_R, LED_B);

        mPlusBtn.layout(PLUS_BTN_L, PLUS_BTN_T, PLUS_BTN_R, PLUS_BTN_B);
        mPlusBtn.getChildAt(0).layout(0, 0, BTN_LENGTH, BTN_LENGTH);
        mPlusBtn.getChildAt(1).layout(BTN_IC_L, BTN_IC_T, BTN_IC_R, BTN_IC_B);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("key_wav_set")) {
            reconfigureText();
        }

    }

    private void reconfigureText() {
        int curSet = WavHelper.getCurrentWavSet();
        // Set 0 shows the mute string instead of a number.
        if (curSet == 0)  {
            mTextView.setText(R.string.mute);
        } else {
            mTextView.setText(String.valueOf(curSet));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
