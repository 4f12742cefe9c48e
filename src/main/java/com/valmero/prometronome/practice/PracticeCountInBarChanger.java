/*
 * Fixed-size stepper that shows and edits the number of count-in bars, stored in preferences under
 * "key_practice_count_in_bar". After inflation it binds its three children by position (minus
 * button, LED display, plus button), loads the stored count, and sets the button states and text.
 * A click changes the count by one only for pro users and commits the new value; for other users
 * it opens the pay screen for the practice feature. The registered preference listener then
 * reloads the value, so changes made elsewhere also update the view. onMeasure and onLayout ignore
 * the parent's constraints and place the children at scaled pixel positions held in static fields.
 */
package com.valmero.prometronome.practice;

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
import com.valmero.prometronome.settingspanel.ToneLedWrapper;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;

public class PracticeCountInBarChanger extends LinearLayout  implements SharedPreferences.OnSharedPreferenceChangeListener{
    public static final int MAX_COUNT_IN_BAR = 16;
    private TextView mTextView;
    private int countInbar;




    /**
     * Static values are computed once when the class loads, from L's scale factors at that moment.
     */
    static final int WIDTH = (int)(L.imageDisplayToSourceRatio() * 104 * L.normalImageScale());
    static final int HEIGHT = (int)(L.imageDisplayToSourceRatio() * 66 * L.normalImageScale());

    /**
     * BTN_LENGTH is both the width and the height of each square button.
     */
    private static final int BTN_LENGTH=(int)(L.imageDisplayToSourceRatio() * 78 * L.normalImageScale());
    private static final int MARGIN=(int)(L.imageDisplayToSourceRatio() * 10 * L.normalImageScale());


    private static final int MINUS_BTN_L=0;
    private static final int MINUS_BTN_T=0;
    private static final int MINUS_BTN_R=BTN_LENGTH;
    /**
     * Bottom equals right, so the minus button is a BTN_LENGTH square.
     */
    private static final int MINUS_BTN_B=MINUS_BTN_R;

    /**
     * The LED starts MARGIN to the right of the minus button and is WIDTH wide. Its height comes
     * from ToneLedWrapper.HEIGHT, not from this class's HEIGHT.
     */
    private static final int LED_L=MINUS_BTN_B+MARGIN;
    private static final int LED_T=(int)(L.imageDisplayToSourceRatio() * 6 * L.normalImageScale());
    private static final int LED_R=LED_L+WIDTH;
    private static final int LED_B=LED_T+ToneLedWrapper.HEIGHT;



    private static final int PLUS_BTN_L=LED_R+MARGIN;
    private static final int PLUS_BTN_T=0;
    /**
     * Adding MINUS_BTN_B, which equals BTN_LENGTH, gives the plus button the same square size.
     * With a scale product of 1: minus spans 0 to 78, LED 88 to 192, plus 202 to 280.
     */
    private static final int PLUS_BTN_R=PLUS_BTN_L+MINUS_BTN_B;
    private static final int PLUS_BTN_B=MINUS_BTN_B;

    private static final int BTN_IC_L=(int)(L.imageDisplayToSourceRatio() * 12 * L.normalImageScale());
    private static final int BTN_IC_T=BTN_IC_L;
    /**
     * At scale 1, BTN_IC_R is 78 - 12 = 66, so each icon is inset 12 px from every side of its
     * button.
     */
    private static final int BTN_IC_R=PLUS_BTN_B-BTN_IC_T;
    private static final int BTN_IC_B=BTN_IC_R;

    ImageView minusImg;
    ImageView plusImg;


    private ViewGroup mMinusBtn;
    private ViewGroup mPlusBtn;
    private ViewGroup mCountInBarLed;

    private static final int CONTAINER_WIDTH =PLUS_BTN_R;
    private static final int CONTAINER_HEIGHT =PLUS_BTN_B;

    public PracticeCountInBarChanger(Context context) {
        super(context);
    }

    public PracticeCountInBarChanger(Context context,AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public PracticeCountInBarChanger(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are found by index, so the layout must keep minus, LED and plus in that order,
        // each a ViewGroup whose child 1 is the icon or the count text.
        mMinusBtn=((ViewGroup)getChildAt(0));
        minusImg=(ImageView)mMinusBtn.getChildAt(1);
        mCountInBarLed=((ViewGroup) getChildAt(1));
        mPlusBtn = ((ViewGroup) getChildAt(2));
        plusImg=(ImageView)mPlusBtn.getChildAt(1);
        mTextView = (TextView) ((ViewGroup) getChildAt(1)).getChildAt(1);
        Typeface typeface = FontUtil.getInstance().getFont("fonts/ds_digital.ttf");
        mTextView.setTypeface(typeface);
        // Text size is given in raw pixels scaled by defaultImageScale, to match the pixel-based
        // layout.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,60.0f*L.defaultImageScale());

        // With no stored value the count starts at 0, the lower bound.
        countInbar = UserPreferences.getInt("key_practice_count_in_bar", 0);
        setView();
        reconfigureText();


        mMinusBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pro check runs on every click, so a non-pro user reaches the pay screen
                // through any enabled button.
                if(PayHelper.getInstance().hasPro()) {
                    // setView disables this button at 0, which stops this handler from taking the
                    // count below zero.
                    countInbar--;
                    SoundManager.getInstance().playClick();
                    setView();
                    // reconfigureText is not called here; the displayed number changes when the
                    // registered listener receives this commit.
                    UserPreferences.commitInt("key_practice_count_in_bar", countInbar);
                }
                else{
                    PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_PRACTICE);
                }
            }
        });

        mPlusBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(PayHelper.getInstance().hasPro()) {
                    // setView disables this button at MAX_COUNT_IN_BAR, which caps the count at 16
                    // through this handler.
                    countInbar++;
                    SoundManager.getInstance().playClick();
                    setView();
                    UserPreferences.commitInt("key_practice_count_in_bar", countInbar);
                }
                else{
                    PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_PRACTICE);
                }

            }
        });
        UserPreferences.registerOnSharedPreferenceChangeListener(this);

    }

    public void setView(){
        // The end branches disable one button and enable the opposite one; the middle branch
        // enables both.
        if(countInbar==MAX_COUNT_IN_BAR) {
            mPlusBtn.setEnabled(false);
            plusImg.setImageResource(R.drawable.ic_settings_plus_normal);
            mMinusBtn.setEnabled(true);
            minusImg.setImageResource(R.drawable.ic_settings_minus_hl);
        }
        else if(countInbar==0){
            mMinusBtn.setEnabled(false);
            minusImg.setImageResource(R.drawable.ic_settings_minus_normal);
            mPlusBtn.setEnabled(true);
            plusImg.setImageResource(R.drawable.ic_settings_plus_hl);
        }
        else {
            mMinusBtn.setEnabled(true);
            mPlusBtn.setEnabled(true);
            plusImg.setImageResource(R.drawable.ic_settings_plus_hl);
            minusImg.setImageResource(R.drawable.ic_settings_minus_hl);
        }

    }
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Both specs are EXACTLY the precomputed container size, so the parent's limits are
        // ignored; at scale 1 this gives 280 by 78.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(CONTAINER_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(CONTAINER_HEIGHT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // These calls run after super and overwrite the LinearLayout positions with fixed
        // rectangles relative to this view. In each button, child 0 fills the square and child 1
        // is the inset icon.
        mMinusBtn.layout(MINUS_BTN_L,MINUS_BTN_T,MINUS_BTN_R,MINUS_BTN_B);
        mMinusBtn.getChildAt(0).layout(0, 0, BTN_LENGTH, BTN_LENGTH);
        mMinusBtn.getChildAt(1).layout(BTN_IC_L,BTN_IC_T,BTN_IC_R,BTN_IC_B);
        mCountInBarLed.layout(LED_L,LED_T,LED_R,LED_B);
        mPlusBtn.layout(PLUS_BTN_L,PLUS_BTN_T,PLUS_BTN_R,PLUS_BTN_B);
        mPlusBtn.getChildAt(0).layout(0, 0, BTN_LENGTH, BTN_LENGTH);
        mPlusBtn.getChildAt(1).layout(BTN_IC_L,BTN_IC_T,BTN_IC_R,BTN_IC_B);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("key_practice_count_in_bar"))
        {
            // The text and, through setView, the button states are refreshed here.
            countInbar = UserPreferences.getInt("key_practice_count_in_bar", 0);
            setView();
            reconfigureText();
        }
    }
    private void reconfigureText() {
        mTextView.setText(String.valueOf(countInbar));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the registration in onFinishInflate, so preference changes stop reaching a
        // detached view.
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
