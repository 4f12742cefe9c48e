/*
 * A fixed-size button that, when clicked, reads the X of the view with id downPanel and calls
 * L.showSettingsPanel or L.hideSettingsPanel depending on it. Its size and margins are computed
 * once when the class loads and applied on measure and on the first layout.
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

public class SettingsButton extends Button {

    /**
     * Filled by the static block below, once per process, before any instance exists.
     */
    private static int MARGIN_LEFT;
    private static int MARGIN_TOP;
    private static int WIDTH;
    private static int HEIGHT;
    
    static {
        // Values are source units scaled to pixels; when H.isTablet() is true, the top margin,
        // width and height take an extra 0.8255208 factor and the left margin a larger base.
        if(H.isTablet()) {
            MARGIN_LEFT = (int) (68 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            MARGIN_TOP = (int) (10 * L.imageDisplayToSourceRatio() * L.normalImageScale() * 0.8255208f);
            WIDTH = (int) (108 * L.imageDisplayToSourceRatio() * L.normalImageScale() * 0.8255208f);
            HEIGHT = (int) (83 * L.imageDisplayToSourceRatio() * L.normalImageScale() * 0.8255208f);
        } else {
            MARGIN_LEFT = (int) (34 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            MARGIN_TOP = (int) (30 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            WIDTH = (int) (108 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            HEIGHT = (int) (83 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        }
    }
    
    private boolean mHasPosition;

    public SettingsButton(Context context) {
        super(context);
    }

    public SettingsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity context = (Activity) getContext();
                View downPanel = context.findViewById(R.id.downPanel);
                // X of exactly 0 plays the click and calls L.showSettingsPanel; a positive X calls
                // L.hideSettingsPanel without a sound; a negative X does nothing, the mirror of
                // the presets button.
                float x = downPanel.getX();
                if(0 == x) {
                    SoundManager.getInstance().playClick();
                    L.showSettingsPanel(context);
                } else if(x > 0) {
                    L.hideSettingsPanel(context);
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
     * Applies the left and top margins once; later layouts stop at the mHasPosition check. The
     * layout params must be MarginLayoutParams.
     */
    protected void setupPosition() {
        if(mHasPosition) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        margins.setMargins(MARGIN_LEFT, MARGIN_TOP, 0, 0);
        mHasPosition = true;
    }
}
