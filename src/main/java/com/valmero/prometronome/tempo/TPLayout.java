/*
 * Holds the tempo popup panel at a fixed height and moves it vertically between a hidden and a
 * shown y offset. Both offsets sit the same margin below TPBackground's hidden and shown tops, so
 * the panel moves in step with the background. TPAnimation drives the movement by passing a
 * progress ratio to the popup and rebound callbacks.
 */
package com.valmero.prometronome.tempo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valmero.prometronome.ui.ScreenLayout;

public class TPLayout extends RelativeLayout implements TPAnimation.onTempoPanelPopupListener {
    private static final int Y_DIFF; // y difference
    private static final int HEIGHT; // 布局高度
    private static final int HIDDEN_TOP; // 隐藏时的y
    private static final int SHOWN_TOP; // 弹出时的y
	private boolean mHasPosition;
	static {
		float marginH2HiddenTop = ScreenLayout.popupPanelImageScale()* 82f; //相对背景顶部的外边距
        // 布局panel节点的高度
        HEIGHT = 0 + (int)(ScreenLayout.imageDisplayToSourceRatio() * 1144f * ScreenLayout.normalImageScale());
        // 隐藏状态的顶部
        HIDDEN_TOP = (int)(TPBackground.HIDDEN_TOP + marginH2HiddenTop);
        // 弹出状态的顶部
        SHOWN_TOP = (int)(TPBackground.SHOWN_TOP + marginH2HiddenTop);
        // 偏移量
        Y_DIFF = SHOWN_TOP - HIDDEN_TOP;
    }

    public TPLayout(Context context) {
        super(context);
    }

    public TPLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TPLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Being clickable makes the panel consume touches, so taps on its empty area do not reach
        // views beneath it.
        setClickable(true);
        setPadding(0, 0, 0, (int)(ScreenLayout.popupPanelImageScale() * 36));
        // Registration happens only after XML inflation, so a panel built with the single-argument
        // constructor gets no popup callbacks.
        TPAnimation.registerTempoPanelPopupListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly HEIGHT.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupPosition();
    }

    protected void setupPosition() {
        // The flag lets only the first layout pass place the panel at HIDDEN_TOP, so later layout
        // passes do not undo a y set by the animation.
        if (mHasPosition) return;
        setY(HIDDEN_TOP); // 隐藏状态
        mHasPosition = true;
    }

    @Override
    public void onTempoPanelPopup(float ratio) {
        // A ratio of 0 gives HIDDEN_TOP and 1 gives SHOWN_TOP, and 0.5 lands halfway between them.
        setY(HIDDEN_TOP + Y_DIFF * ratio);
    }

    @Override
    public void onTempoPanelRebound(float ratio) {
        // The ratio runs the other way here: 0 leaves the panel at SHOWN_TOP and 1 returns it to
        // HIDDEN_TOP.
        setY(HIDDEN_TOP + Y_DIFF * (1f - ratio));
    }
}
