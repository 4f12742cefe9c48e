/*
 * A landscape block layout that picks its source width from whether the presets container is
 * shown. It resizes again whenever the presets-visibility preference changes.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.ui.AbsBlockLayout;

public class BlockLayout extends AbsBlockLayout {

    public BlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void reconfigureSize() {
        // The width is 700 while presets are shown and 1000 otherwise. requestLayout applies the
        // new width on the next pass.
        int width = PresetsContainer.shouldBeShown()? 700: 1000;
        mFitable.setSourceWidth(width);
        requestLayout();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // The parent handler runs for every key. Only the presets flag also resizes this layout
        // and then rebuilds the beat blocks.
        if(key.equals("is_land_presets_shown")) {
            reconfigureSize();
            reconfigBeatBlocks();
        }
    }
}
