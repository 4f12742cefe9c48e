/*
 * Mode switch that selects beat mode when clicked and shows the on image while beat mode is
 * active.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.Polyrhythm;

public class ModeBeatButton extends AbstractModeButton {
    public ModeBeatButton(Context context) {
        super(context);
    }

    public ModeBeatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModeBeatButton(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void reconfigure() {
        if (Polyrhythm.isBeatMode()) {
            turnOn();
        } else {
            turnOff();
        }
    }

    @Override
    public void onClick(View v) {
        // Only stores the mode; the image changes in reconfigure, which the base class runs when
        // key_polyrhythm_mode changes.
        Polyrhythm.setMode(Polyrhythm.MODE_BEAT);
    }
}
