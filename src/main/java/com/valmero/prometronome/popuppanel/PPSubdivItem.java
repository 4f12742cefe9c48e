/*
 * Sizes one subdivision item as a fixed cell a quarter of the subdivision scroller's width,
 * whatever the parent's measure specs ask.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valmero.prometronome.ui.SubdivItem;

public class PPSubdivItem extends SubdivItem implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {

    private static final int WIDTH = SubdivScroller.WIDTH / 4;
    /**
     * Height keeps a 146:124 width-to-height ratio, e.g. a 520 px scroller gives a 130 px wide,
     * 110 px high item.
     */
    private static final int HEIGHT = WIDTH * 124 / 146;

    private TextView mTextView;

    public PPSubdivItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY)
        );
    }
}
