/*
 * A fixed-size button that, when clicked, reads the X of the view with id downPanel and calls
 * L.showPresetsPanel or L.hidePresetsPanel depending on it. Its size and margins are computed once
 * when the class loads and applied on measure and on the first layout.
 */
package com.valmero.prometronome.downpanel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;

public class PresetsButton extends Button {

    /**
     * Filled by the static block below, once per process, before any instance exists.
     */
    private static int MARGIN_RIGHT;
    private static int MARGIN_TOP;
    private static int WIDTH;
    private static int HEIGHT;
    
    static {
        // Values are source units scaled to pixels; when H.isTablet() is true, the top margin,
        // width and height take an extra 0.8255208 factor and the right margin a larger base.
        if(H.isTablet()) {
            MARGIN_RIGHT = (int) (60 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            MARGIN_TOP = (int) (10 * L.imageDisplayToSourceRatio() * L.normalImageScale() * 0.8255208f);
            WIDTH = (int) (120 * L.imageDisplayToSourceRatio() * L.normalImageScale() * 0.8255208f);
            HEIGHT = (int) (90 * L.imageDisplayToSourceRatio() * L.normalImageScale() * 0.8255208f);
        } else {
            MARGIN_RIGHT = (int) (20 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            MARGIN_TOP = (int) (27 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            WIDTH = (int) (120 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            HEIGHT = (int) (90 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        }
    }

    private boolean mHasPosition;

    public PresetsButton(Context context) {
        super(context);
    }

    public PresetsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresetsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity context = (Activity) getContext();
                View downPanel = context.findViewById(R.id.downPanel);
                // X of exactly 0 plays the click and calls L.showPresetsPanel; a negative X calls
                // L.hidePresetsPanel without a sound; a positive X does nothing.
                float x = downPanel.getX();
                if(0 == x) {
                    SoundManager.getInstance().playClick();
                    L.showPresetsPanel(context);
                } else if(x < 0) {
                    L.hidePresetsPanel(context);
                }
            }
        });
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly WIDTH by HEIGHT regardless of the parent.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    /**
     * Applies the top and right margins once; later layouts stop at the mHasPosition check. The
     * layout params must be MarginLayoutParams.
     */
    protected void setupPosition() {
        if(mHasPosition) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        margins.setMargins(0, MARGIN_TOP, MARGIN_RIGHT, 0);
        mHasPosition = true;
    }
}
