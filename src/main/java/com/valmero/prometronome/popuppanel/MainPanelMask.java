/*
 * View registered with L as a Deepenable. It is shown when pushZ arrives with a scale of exactly 1
 * and hidden when pullZ arrives with a scale of exactly 1; any other scale changes nothing.
 * Tapping it calls L.pullZ().
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.ui.L;

public class MainPanelMask extends View implements L.Deepenable {
    public MainPanelMask(Context context) {
        super(context);
    }

    public MainPanelMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPanelMask(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the attribute constructors, which both end here, register the view and set the
        // click handler; the one-argument constructor does neither.
        L.registerDeepenable(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                L.pullZ();
            }
        });
    }

    @Override
    public void pushZ(float scale) {
        if(1f == scale) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void pullZ(float scale) {
        if(1f == scale) {
            setVisibility(GONE);
        }
    }
}
