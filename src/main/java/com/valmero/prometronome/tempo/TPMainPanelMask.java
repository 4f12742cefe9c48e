/*
 * Covers the main panel while the tempo popup is up. It becomes visible on any popup callback and
 * disappears on any rebound callback, whatever the ratio, and a tap on it asks TPAnimation to
 * close the popup.
 */
package com.valmero.prometronome.tempo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TPMainPanelMask extends View implements View.OnClickListener, TPAnimation.onTempoPanelPopupListener {
	public TPMainPanelMask(Context context) {
		super(context);
	}

	public TPMainPanelMask(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TPMainPanelMask(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Click handling and popup registration are set up only in this constructor, which the
		// two-argument constructor reaches but the single-argument one does not.
		setOnClickListener(this);
		TPAnimation.registerTempoPanelPopupListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// 点击盖板，表示退出了弹出层
		TPAnimation.getInstance().close();
	}

	@Override
	public void onTempoPanelPopup(float ratio) {
        setVisibility(View.VISIBLE);
	}

	@Override
	public void onTempoPanelRebound(float ratio) {
        setVisibility(View.GONE);
	}

}
