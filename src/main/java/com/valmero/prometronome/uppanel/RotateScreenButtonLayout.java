/*
 * A fixed-size square container holding the rotate button and its background, placed in its parent
 * through margins. All sizes and positions are computed once, when the class loads, from L's
 * display scale factors, and on tablets each one is divided by the same constant. Clicking the
 * button shows a warning mask during warm-up or automator playback; otherwise it asks the Activity
 * for landscape orientation and tells H.
 */
package com.valmero.prometronome.uppanel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.WarningMask;

public class RotateScreenButtonLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Static, so the values are fixed at class load and do not follow later changes to L's scale
     * factors.
     */
    private static int LEFT, TOP, WIDTH, HEIGHT;
    private static int LEFT_BG, TOP_BG, RIGHT_BG, BOTTOM_BG;

    static {
        // Each measure is a source-unit count times both scale factors; the tablet branch divides
        // by a constant below 1, which makes every value larger.
        int width = (int)(64 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        if (H.isTablet()) {
            LEFT = (int)(560 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f);
            TOP = (int)(-2 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f);

            WIDTH = (int)(width / 0.8255208f);
            HEIGHT = WIDTH;

            LEFT_BG = (int)(7 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f);
            TOP_BG = (int)(11 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f);
            // RIGHT_BG and BOTTOM_BG are edge coordinates: left or top plus the 49 by 44 source
            // size, each part truncated to int separately.
            RIGHT_BG = LEFT_BG + (int)(49 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f);
            BOTTOM_BG = TOP_BG + (int)(44 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f);

        } else {
            LEFT = (int)(560 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            TOP = (int)(-2 * L.imageDisplayToSourceRatio() * L.normalImageScale());

            WIDTH = width;
            HEIGHT = width;

            LEFT_BG = (int)(7 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            TOP_BG = (int)(11 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            RIGHT_BG = LEFT_BG + (int)(49 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            BOTTOM_BG = TOP_BG + (int)(44 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        }
    }


    private View mRotateScreenButton;
    private View mRotateScreenButtonBg;
    /**
     * Ensures the margins are written only on the first layout.
     */
    private boolean mHasPosition;

    public RotateScreenButtonLayout(Context context) {
        super(context);
    }

    public RotateScreenButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateScreenButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRotateScreenButtonBg = findViewById(R.id.rotateScreenBtnBg);

        mRotateScreenButton = findViewById(R.id.rotateScreenBtn);
        mRotateScreenButton.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always measures exactly WIDTH by HEIGHT.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Margins are written into the layout params without requesting layout, so they take
        // effect when the parent next lays out this view.
        setupPosition();

        // Runs after super.onLayout so this fixed box replaces the placement RelativeLayout gave
        // the background.
        mRotateScreenButtonBg.layout(LEFT_BG, TOP_BG, RIGHT_BG, BOTTOM_BG);
    }

    protected void setupPosition() {
        if (mHasPosition) return;

        // The cast requires a parent whose layout params support margins.
        MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
        params.setMargins(LEFT, TOP, 0, 0);

        mHasPosition = true;
    }

    @Override
    public void onClick(View v) {
        // 限制Play状态
        if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP ||
                PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
            // Both branches cast the context, so it must be an Activity.
            WarningMask.showWarningMask((Activity) getContext());
        } else {
            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // H is told about the landscape switch right after the orientation request.
            H.setLandscape();
        }
    }
}
