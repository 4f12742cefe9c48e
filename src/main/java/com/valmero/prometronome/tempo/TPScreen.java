/*
 * Image view for the screen on the tempo panel. When the parent does not fix its size, it is sized
 * from the popup panel scale and keeps a 152 by 90 aspect ratio.
 */
package com.valmero.prometronome.tempo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

/**
 * tempo面板上的屏幕图片
 */
public class TPScreen extends ImageView {
	private static final float SOURCE_WIDTH = 152f;
	private static final float SOURCE_HEIGHT = 90f;

	public TPScreen(Context context) {
		super(context);
	}

	public TPScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TPScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Any mode other than EXACTLY, including AT_MOST, falls back to the scaled source width,
		// so the view can end up larger than the parent's limit.
		if (MeasureSpec.EXACTLY == widthMode) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			width = (int)(ScreenLayout.popupPanelImageScale() * SOURCE_WIDTH * 0.85f);
		}
        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (MeasureSpec.EXACTLY == heightMode){
            height = MeasureSpec.getSize(heightMeasureSpec);
        }else{
            // Height follows the width at the source aspect: for example, a width of 129 gives 129
            // * 90 / 152 = 76.38, which is truncated to 76.
            height = (int)(width * SOURCE_HEIGHT / SOURCE_WIDTH);
        }
		setMeasuredDimension(width, height);
	}
}
