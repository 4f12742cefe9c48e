/*
 * Provides a static helper that flashes an activity's warning_mask view by animating its alpha
 * from 1 to 0 over one second. The constructors only pass their arguments through to LinearLayout.
 */
package com.valmero.prometronome.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valmero.android.prometronome.R;

public class WarningMask extends LinearLayout {

    public WarningMask(Context context) {
        super(context);
    }

    public WarningMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarningMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void showWarningMask(Activity activity) {
        // The view with id warning_mask must be a WarningMask for the cast. The animation leaves
        // it fully transparent, but its visibility is not changed.
        WarningMask mask = (WarningMask) activity.findViewById(R.id.warning_mask);
        ObjectAnimator.ofFloat(mask, "alpha", 1.0f, 0f)
                .setDuration(1000).start();
    }

}
