/*
 * A panel as wide as the screen and of fixed height, which places itself at X_HIDDEN horizontally
 * and SettingsLayout.TOP vertically after its first layout.
 */
package com.valmero.prometronome.stage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.settingspanel.SettingsLayout;
import com.valmero.prometronome.ui.L;

public class StageLayout extends RelativeLayout {
	//calc the hidden position from the screen width
	public static int X_HIDDEN = (int) (L.screenWidthPx() - SettingsLayout.WIDTH);
	
	public static int X_OPENED = 0;
	
	private boolean mHasPosition;
	
	public StageLayout(Context context) {
		super(context);
	}
	
	public StageLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// force an exact size regardless of the given measure specs
		super.onMeasure(
				MeasureSpec.makeMeasureSpec((int)L.screenWidthPx(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(SettingsLayout.HEIGHT, MeasureSpec.EXACTLY)
		);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setupPosition();
	}
	
	protected void setupPosition() {
		// mHasPosition makes the placement happen only on the first layout pass, so later layouts
		// leave any x or y set elsewhere untouched.
		if (mHasPosition) {
			return;
		} else {
			setX(X_HIDDEN);
			setY(SettingsLayout.TOP);
			mHasPosition = true;
		}
	}

}
