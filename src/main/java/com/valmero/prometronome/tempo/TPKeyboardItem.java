/*
 * Draws one fixed-size key of the tempo keypad and keeps its look and clickability in step with
 * the keypad's entry state. Key sizes and gaps are computed once, when the class loads, from the
 * popup panel scale and the grid container's size. After construction the owner calls
 * setKeyboardData, which stores the key's mode and value and paints its default look. A click
 * forwards mode and value to the shared TPAnimation instance. State broadcasts from TPAnimation
 * arrive in onKeyBoardItemStateChanged, which enables or disables the key according to its mode.
 */
package com.valmero.prometronome.tempo;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class TPKeyboardItem extends Button implements View.OnClickListener,  TPAnimation.onKeyBoardItemStateChangeListener{
    // 按钮的宽度，一行三个按钮
    public static final int WIDTH;
    // 按钮的高度，一列四个按钮
    public static final int HEIGHT;
	// 按钮之间水平的gap
    public static final int MARGIN_H;
    // 按钮之间垂直的gap，5等分，每份代表一个gap
    public static final int MARGIN_V;
    private TPKeyboardGrid.KeyBoardsValues keyValue;
    private TPKeyboardGrid.KEYBOARD_ITEM_MODE keyboardMode;
    static {
        // These are computed once at class load from ScreenLayout and TPKeyboardGridContainer, so
        // those values must be ready by then, and later changes to them are not picked up. With a
        // scale of 1, WIDTH is 174 and HEIGHT is 152.
        WIDTH = (int)(ScreenLayout.popupPanelImageScale() * 174f);
        HEIGHT = (int)(ScreenLayout.popupPanelImageScale() * 152f);
        // Three keys in a row leave four horizontal gaps, two at the outer edges and two between
        // keys. The integer cast drops the fraction of each gap, so the row can fall short of the
        // container width by less than four pixels. The gap turns negative if the container is
        // narrower than three keys.
        MARGIN_H = (int)((TPKeyboardGridContainer.WIDTH - WIDTH *3) / 4f);
        // Four rows share the height in the same way with five gaps, and the cast truncates the
        // float quotient toward zero.
        MARGIN_V = (int)((TPKeyboardGridContainer.HEIGHT - HEIGHT * 4f) / 5f);
    }
	public TPKeyboardItem(Context context) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.defaultImageScale() * 50f);
        setGravity(Gravity.CENTER);
        // setOnClickListener also makes the key clickable. The registration below means each key
        // receives state broadcasts from the moment it is constructed.
        setOnClickListener(this);
        //注册键盘点击监听者
        TPAnimation.registerKeyBoardClickListener(this);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the key is always WIDTH by HEIGHT whatever
        // space the grid offers.
        setMeasuredDimension(WIDTH, HEIGHT);
    }

    /**
     * This must run before the key is clicked or sees a state change, because both onClick and
     * onKeyBoardItemStateChanged read keyboardMode and keyValue, and switching on a null mode
     * throws a NullPointerException.
     */
    public void setKeyboardData(TPKeyboardGrid.KEYBOARD_ITEM_MODE keyboardMode, TPKeyboardGrid.KeyBoardsValues keyValue) {
        this.keyboardMode = keyboardMode;
        this.keyValue = keyValue;
        initKey(keyboardMode);
    }

    // 初始化按键的颜色和背景
    private void initKey(TPKeyboardGrid.KEYBOARD_ITEM_MODE keyboardMode) {
        // Each mode gets its enabled colour and background here, and any other mode keeps the
        // Button defaults.
        switch (keyboardMode) {
            case NUM_ITEM:
                // 初始化数字按键（可点击状态）
                 this.setTextColor(UiHelper.getColor(R.color.tempo_num_key_clickable));
                 this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_num_button);
                break;
            case CLEAN_ITEM:
                this.setTextColor(UiHelper.getColor(R.color.tempo_clean_key_clickable));
                 this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_clean_button);
                break;
            case SET_ITEM:
                this.setTextColor(UiHelper.getColor(R.color.tempo_set_key_clickable));
                this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_set_button);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // This only forwards the key's mode, value and context, and changes nothing on the key
        // itself; its look and clickability change only through onKeyBoardItemStateChanged.
        TPAnimation.getInstance().keyBoardStateChanged(keyboardMode, keyValue, getContext());
    }

    //　监听键盘状态如何改变,根据键盘状态改变键盘上各个按钮的状态
    @Override
    public void onKeyBoardItemStateChanged(TPKeyboardGrid.KEYBOARD_STATE keyboardState) {
        // Across the four handled states the clean key always stays enabled. Number and set keys
        // switch between their clickable colour and background and the shared unclickable colour
        // with their _normal background, and any other state changes nothing.
        switch (keyboardState) {
            // With one figure entered, the set key is disabled while number keys stay enabled.
            case ONE_FIGURE_STATE:
                switch (keyboardMode) {
                    case NUM_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_num_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_num_button);
                        break;
                    case CLEAN_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_clean_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_clean_button);
                        break;
                    case SET_ITEM:
                        setClickable(false);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_key_unclickable));//不可点击状态
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_set_button_normal);
                        break;
                    default:
                        break;
                }
                break;
            // With two figures every key is enabled.
            case TWO_FIGURES_STATE:
                switch (keyboardMode) {
                    case NUM_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_num_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_num_button);
                        break;
                    case CLEAN_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_clean_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_clean_button);
                        break;
                    case SET_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_set_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_set_button);
                        break;
                    default:
                        break;
                }
                break;
            // Here and in THREE_FIGURES_NORMAL_STATE the number keys are disabled, so no further
            // digit can be entered by clicking, while clean and set stay enabled.
            case OVER_LARGE_STATE:
                switch (keyboardMode) {
                    case NUM_ITEM:
                        // setClickable(false) stops touches from reaching onClick, so TPAnimation
                        // gets no event from this key until a later state enables it again.
                        setClickable(false);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_key_unclickable));//不可点击状态
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_num_button_normal);
                        break;
                    case CLEAN_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_clean_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_clean_button);
                        break;
                    case SET_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_set_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_set_button);
                        break;
                    default:
                        break;
                }
                break;
            // This state is handled exactly like OVER_LARGE_STATE.
            case THREE_FIGURES_NORMAL_STATE:
                switch (keyboardMode) {
                    case NUM_ITEM:
                        setClickable(false);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_key_unclickable));//不可点击状态
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_num_button_normal);
                        break;
                    case CLEAN_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_clean_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_clean_button);
                        break;
                    case SET_ITEM:
                        setClickable(true);
                        this.setTextColor(UiHelper.getColor(R.color.tempo_set_key_clickable));//可点击
                        this.setBackgroundResource(com.valmero.android.prometronome.R.drawable.tempo_set_button);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
