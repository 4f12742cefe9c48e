/*
 * A numeric keypad of twelve keys for tempo entry. onFinishInflate creates one key per entry of
 * keyBoards and marks index 9 as the clear key, index 11 as the set key and the rest as digits.
 * onLayout places the keys in a 4 by 3 grid in the same row-major order, which gives rows 7 8 9, 4
 * 5 6, 1 2 3 and C 0 SET.
 */
package com.valmero.prometronome.tempo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TPKeyboardGrid extends RelativeLayout {

	
	/**
	 * Digit-count states that TPAnimation sends to keyboard listeners after each change to the
	 * typed tempo.
	 */
	public static enum KEYBOARD_STATE {
		ONE_FIGURE_STATE,
		TWO_FIGURES_STATE,
		THREE_FIGURES_NORMAL_STATE,
		OVER_LARGE_STATE
	}
	
	/**
	 * Tells TPAnimation.keyBoardStateChanged whether a press appends a digit, clears the value or
	 * applies it.
	 */
	public static enum KEYBOARD_ITEM_MODE {
		NUM_ITEM,
		CLEAN_ITEM,
		SET_ITEM
	}
	
	public static enum KeyBoardsValues {
		NUM7("7"),
		NUM8("8"),
		NUM9("9"),
		NUM4("4"),
		NUM5("5"),
		NUM6("6"),
		NUM1("1"),
		NUM2("2"),
		NUM3("3"),
		CLEAN("C"),
		NUM0("0"),
		SET("SET");
		
		private final String value;

		public String getValue() {
			return value;
		}
			
		KeyBoardsValues(String str){
			this.value = str;
		}
	}
	
	/**
	 * Order matters: onLayout maps child index to grid cell and onFinishInflate picks modes by
	 * index, so reordering this array moves keys and can give a digit the clear or set role.
	 */
	public final KeyBoardsValues[] keyBoards = {
		KeyBoardsValues.NUM7,
		KeyBoardsValues.NUM8,
		KeyBoardsValues.NUM9,
		KeyBoardsValues.NUM4,
		KeyBoardsValues.NUM5,
		KeyBoardsValues.NUM6,
		KeyBoardsValues.NUM1,
		KeyBoardsValues.NUM2,
		KeyBoardsValues.NUM3,
		KeyBoardsValues.CLEAN,
		KeyBoardsValues.NUM0,
		KeyBoardsValues.SET
	};	
	
	
	public TPKeyboardGrid(Context context) {
		super(context);
	}
	
	public TPKeyboardGrid(Context context,AttributeSet attrs, int defstyle) {
		super(context, attrs,defstyle);
	
	}
	
	public TPKeyboardGrid(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		for(int i = 0; i < 12; i ++) {
			TPKeyboardItem p = new TPKeyboardItem(getContext());
			p.setText(keyBoards[i].getValue());	
			
			// set KEYBOARD_ITEM_MODE
			if(i == 9) {
				p.setKeyboardData(KEYBOARD_ITEM_MODE.CLEAN_ITEM, keyBoards[i]);
			}else if(i == 11) {
				p.setKeyboardData(KEYBOARD_ITEM_MODE.SET_ITEM,keyBoards[i]);
			}else {
				p.setKeyboardData(KEYBOARD_ITEM_MODE.NUM_ITEM,keyBoards[i]);
			}
			this.addView(p);
			
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for(int i = 0; i < 4; i ++) {
			for(int j = 0; j < 3; j ++) {
				// Each column and row starts one margin after the previous cell, with a leading
				// margin: the third column (j = 2) starts at 2 * WIDTH + 3 * MARGIN_H.
				int x0 = TPKeyboardItem.WIDTH * j + TPKeyboardItem.MARGIN_H * (j + 1);
				int y0 = TPKeyboardItem.HEIGHT * i + TPKeyboardItem.MARGIN_V * (i + 1);
				int x1 = x0 + TPKeyboardItem.WIDTH;
				int y1 = y0 + TPKeyboardItem.HEIGHT;

				// Child index i * 3 + j matches keyBoards only while the grid holds exactly the
				// twelve keys added in onFinishInflate, in that order.
				View view = getChildAt(i * 3 + j);	// row-major order

				view.layout(x0, y0, x1, y1);
			}
		}
	}
}
