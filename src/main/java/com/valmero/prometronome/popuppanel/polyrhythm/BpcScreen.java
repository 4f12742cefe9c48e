/*
 * Image view with a fixed scaled size that ignores the parent's measure specs, and a top margin
 * set once on its first layout.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmero.prometronome.ui.L;

public class BpcScreen extends ImageView {
    /**
     * Sizes are scaled values times 0.85; with a scale of 1, WIDTH is (int) 129.2 = 129 and HEIGHT
     * is (int) 76.5 = 76.
     */
    private final static int WIDTH = (int) (L.popupPanelImageScale()
            * 152 * 0.85F);
    private final static int HEIGHT = (int) (L.popupPanelImageScale()
            * 90 * 0.85F);
    private final static int MARGIN_TOP = (int) (L.popupPanelImageScale()
            * 7 * 0.85F);

    private boolean mHasPosition;

    public BpcScreen(Context context) {
        super(context);
    }

    public BpcScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BpcScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY forces these sizes whatever the parent offered.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        setupPosition();
    }

    protected void setupPosition() {
        // mHasPosition stops later layout passes from setting the margin again; the layout params
        // must be MarginLayoutParams or the cast throws.
        if (mHasPosition) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(0, MARGIN_TOP, 0, 0);

        mHasPosition = true;
    }
}
