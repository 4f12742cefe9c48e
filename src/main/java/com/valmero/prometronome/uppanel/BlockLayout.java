/*
 * Sets the source width that the beat-block row is fitted to: 506 when both polyrhythm and bar
 * counter are off, otherwise 375, and re-fits and rebuilds the blocks when either preference
 * changes.
 */
package com.valmero.prometronome.uppanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.AbsBlockLayout;

public class BlockLayout extends AbsBlockLayout {
    public BlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void reconfigureSize() {
        int sourceW;

        // In two cases, width should be compressed.
        boolean isPolyrhythm = !UserPreferences.getBoolean("key_polyrhythm", false);
        boolean isBarCounter = !UserPreferences.getBoolean("key_bar_counter", false);
        if (isPolyrhythm && isBarCounter) {
            sourceW = 506;
        } else {
            // Poly rhythm or bar counter is shown
            sourceW = 375;
        }

        mFitable.setSourceWidth(sourceW);

        // The new source width only takes effect on the next layout pass, which this requests.
        requestLayout();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        boolean resize = false;

        switch (key) {
            case "key_polyrhythm":
            case "key_bar_counter": {
                resize = true;
                break;
            }
        }

        // Only the two layout-affecting keys reach here; size is updated before reconfigBeatBlocks
        // so the blocks are rebuilt against the new width.
        if (resize) {
            reconfigureSize();
            reconfigBeatBlocks();
        }
    }
}
