/*
 * A stepper for the integer preference key_count_in_bar, built from three inflated children: a
 * minus button, a digital-style number readout and a plus button. The value is held in countInbar
 * and starts from the stored preference, or 0 when unset. setView disables the button at each
 * bound, keeping the value within 0 to MAX_COUNT_IN_BAR. Pro users change the value with the
 * buttons, which commit it; other users are sent to the purchase flow instead. The readout is
 * refreshed from the preference change listener, and onMeasure and onLayout place the children at
 * fixed scaled coordinates.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;

public class CountInBarChanger extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener{
    private TextView mTextView;
    private int countInbar;
    public static final int MAX_COUNT_IN_BAR = 16;
    /**
     * Readout size in pixels, scaled from the source image in the same way as every other
     * dimension here; each constant is truncated to int on its own.
     */
    static final int WIDTH = (int)(104* L.imageDisplayToSourceRatio()*L.normalImageScale());
    static final int HEIGHT = (int)(66* L.imageDisplayToSourceRatio()*L.normalImageScale());

    //hard codes (in source image)
    private static final int BTN_LENGTH = (int)(78* L.imageDisplayToSourceRatio()*L.normalImageScale());
    private static final int MARGIN = (int)(10* L.imageDisplayToSourceRatio()*L.normalImageScale());

    /**
     * Coordinates are relative to this view and run left to right. At a scale of 1, minus spans
     * 0..78, the readout 88..192 and plus 202..280, so the container is 280 by 78.
     */
    private static final int MINUS_BTN_L = 0;
    private static final int MINUS_BTN_T = 0;
    private static final int MINUS_BTN_R = BTN_LENGTH;
    private static final int MINUS_BTN_B = MINUS_BTN_R;

    private static final int LED_L = MINUS_BTN_B + MARGIN;
    private static final int LED_T = (int)(6* L.imageDisplayToSourceRatio()*L.normalImageScale());
    private static final int LED_R = LED_L + WIDTH;
    /**
     * The readout's height comes from ToneLedWrapper.HEIGHT, not from HEIGHT above.
     */
    private static final int LED_B = LED_T + ToneLedWrapper.HEIGHT;

    private static final int PLUS_BTN_L = LED_R + MARGIN;
    private static final int PLUS_BTN_T = 0;
    /**
     * MINUS_BTN_B equals BTN_LENGTH, so the plus button is the same square as the minus button.
     */
    private static final int PLUS_BTN_R = PLUS_BTN_L + MINUS_BTN_B;
    private static final int PLUS_BTN_B = MINUS_BTN_B;

    private static final int BTN_IC_L = (int)(12* L.imageDisplayToSourceRatio()*L.normalImageScale());
    private static final int BTN_IC_T = BTN_IC_L;
    /**
     * Icon inset on all four sides: at scale 1 the icon occupies 12..66 inside each 78-pixel
     * button.
     */
    private static final int BTN_IC_R = PLUS_BTN_B - BTN_IC_T;
    private static final int BTN_IC_B = BTN_IC_R;

    private static final int CONTAINER_WIDTH = PLUS_BTN_R;
    private static final int CONTAINER_HEIGHT = PLUS_BTN_B;

    private ViewGroup mMinusBtn;
    private ViewGroup mCountInBarLed;
    private ViewGroup mPlusBtn;
    ImageView plusImg;
    ImageView minusImg;

    public CountInBarChanger(Context context) 
    {
        super(context);
    }


    public CountInBarChanger(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }


    public CountInBarChanger(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }


    protected void onFinishInflate() 
    {
        super.onFinishInflate();

        // Relies on child order: 0 is minus, 1 the readout, 2 plus. Inside each button, child 0 is
        // the background and child 1 the icon. The readout's child 1 is the number text.
        mMinusBtn = (ViewGroup)this.getChildAt(0);
        minusImg = (ImageView)mMinusBtn.getChildAt(1);
        mCountInBarLed = (ViewGroup)this.getChildAt(1);
        mPlusBtn = (ViewGroup)this.getChildAt(2);
        plusImg = (ImageView)mPlusBtn.getChildAt(1);
        mTextView = (TextView)mCountInBarLed.getChildAt(1);
        Typeface font = FontUtil.getInstance().getFont("fonts/ds_digital.ttf");
        mTextView.setTypeface(font);
        // Text size is in raw pixels, 60 times the default image scale.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                L.defaultImageScale() * 60.0F);

        // Loaded before the click listeners are attached, so the buttons and the text start from
        // the saved value.
        countInbar = UserPreferences.getInt("key_count_in_bar", 0);
        setView();
        reconfigureText();

        mMinusBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
            	// There is no bound check here, because at 0 setView has disabled this button and
            	// a disabled view does not fire onClick. The text is not set here; it changes only
            	// when onSharedPreferenceChanged reports the committed key.
            	if(PayHelper.getInstance().hasPro()){
	                countInbar -= 1;
	                SoundManager.getInstance().playClick();
	                setView();
	                UserPreferences.commitInt("key_count_in_bar", countInbar);
            	}
            	else{
            		PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_PRACTICE);
            	}
            }
        });
        mPlusBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
            	// Mirrors the minus handler: at MAX_COUNT_IN_BAR this button is disabled, so the
            	// count does not pass 16.
            	if(PayHelper.getInstance().hasPro()){
                    countInbar += 1;
                    SoundManager.getInstance().playClick();
                    setView();

                    UserPreferences.commitInt("key_count_in_bar", countInbar);
            	}
            	else{
            		PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_PRACTICE);
            	}
            }
        });


        // Registered once after inflation and removed in onDetachedFromWindow.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Each bound branch touches only the button at that bound. At 0 the plus button keeps its
     * earlier state, and at 16 the minus button does; only the else branch re-enables both.
     * Example: going from 1 to 0 disables minus, and going from 0 to 1 enables both again.
     */
    public void setView () {
        if(countInbar==CountInBarChanger.MAX_COUNT_IN_BAR){
            mPlusBtn.setEnabled(false);
            plusImg.setImageResource(R.drawable.ic_settings_plus_normal);
        }
        else if (countInbar==0){
            mMinusBtn.setEnabled(false);
            minusImg.setImageResource(R.drawable.ic_settings_minus_normal);
        }
        else{
            mMinusBtn.setEnabled(true);
            mPlusBtn.setEnabled(true);
            plusImg.setImageResource(R.drawable.ic_settings_plus_hl);
            minusImg.setImageResource(R.drawable.ic_settings_minus_hl);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Forces the exact container size, ignoring the constraints from the parent.
        int wSpec = MeasureSpec.makeMeasureSpec(CONTAINER_WIDTH, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(CONTAINER_HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(wSpec, hSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        // LinearLayout places the children first; each is then moved to the fixed rectangles
        // above, so the final layout comes from those constants.
        super.onLayout(changed, l, t, r, b);
        mMinusBtn.layout(MINUS_BTN_L, MINUS_BTN_T, MINUS_BTN_R, MINUS_BTN_B);
        mMinusBtn.getChildAt(0).layout(0, 0, BTN_LENGTH, BTN_LENGTH);
        mMinusBtn.getChildAt(1).layout(BTN_IC_L, BTN_IC_T, BTN_IC_R, BTN_IC_B);

        mCountInBarLed.layout(LED_L, LED_T, LED_R, LED_B);

        mPlusBtn.layout(PLUS_BTN_L, PLUS_BTN_T, PLUS_BTN_R, PLUS_BTN_B);
        mPlusBtn.getChildAt(0).layout(0, 0, BTN_LENGTH, BTN_LENGTH);
        mPlusBtn.getChildAt(1).layout(BTN_IC_L, BTN_IC_T, BTN_IC_R, BTN_IC_B);
    }


    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) 
    {
        if(key.equals("key_count_in_bar"))
        {
            // Reloads from the preference rather than trusting countInbar, so a value written
            // elsewhere is also shown.
            countInbar = UserPreferences.getInt("key_count_in_bar", 0);
            setView();
            reconfigureText();
        }
    }


    private void reconfigureText()
    {
        mTextView.setText(String.valueOf(countInbar));
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
