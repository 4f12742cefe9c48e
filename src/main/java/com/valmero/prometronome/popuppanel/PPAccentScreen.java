/*
 * Accent screen for the popup panel that measures itself to a fixed size scaled from a 602 by 110
 * source. After its first layout it centers itself vertically on the second guide line, once.
 * Horizontal placement is left to the parent layout.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.ui.AccentScreen;
import com.valmero.prometronome.ui.L;

import java.util.ArrayList;

public class PPAccentScreen extends AccentScreen
        implements Rhythm.OnBeatsPerBarChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, Rhythm.OnAccentChangeListener {
    private static final float SOURCE_WIDTH = 602f;
    private static final float SOURCE_HEIGHT = 110f;

    private float mNormalY;
    private boolean mHasPosition;
    private ArrayList<AccentTextView> mAccentTextViews;


    public PPAccentScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // The width spec's mode is reused for both axes; with a scale of 1 the size is 511 by 93
        // pixels after truncation.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int)(SOURCE_WIDTH * L.popupPanelImageScale() * 0.85f), mode),
                MeasureSpec.makeMeasureSpec((int)(SOURCE_HEIGHT * L.popupPanelImageScale() * 0.85f), mode));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        setupPosition();
    }

    protected void setupPosition() {
        if(mHasPosition) return;
        // Later layouts keep this first position, as with the buttons.
        mNormalY = L.normalPopupPanelGuide2Y() - getHeight() / 2;

        setY(mNormalY);
        mHasPosition = true;
    }
}
