/*
 * Text view that shows the polyrhythm ratio as two numbers joined by a colon, in the digital font
 * and at the up panel's font size. It listens to user preferences from construction until detach.
 * It rebuilds the text whenever one of the beat or polyrhythm keys changes. In bar mode the left
 * number is the beats-per-bar preference; otherwise it is the left count from Polyrhythm.
 */
package com.valmero.prometronome.uppanel.polyrhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.uppanel.UpPanelLayout;

public class BpcText extends TextView implements
        SharedPreferences.OnSharedPreferenceChangeListener
{
    public BpcText(Context context) {
        super(context);
    }

    public BpcText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BpcText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registered only in the three-argument constructor, which the attribute constructor also
        // reaches; the listener is removed on detach.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Typeface tf = FontUtil.getInstance().getFont("fonts/ds_digital.ttf");
        setTypeface(tf);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, UpPanelLayout.FONT_SIZE);
        // The first fill happens after inflation, once the typeface and size are set.
        reconfigure();
    }


    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences,
            String key)
    {
        // Only the keys that reconfigure reads trigger a rebuild.
        if(
            key.equals("key_bpb") ||
            key.equals("key_polyrhythm_mode") ||
            key.equals("key_polyrhythm_bpc_l") ||
            key.equals("key_polyrhythm_bpc_r_beat") ||
            key.equals("key_polyrhythm_bpc_r_bar")
            ){
            reconfigure();
        }
    }

    private void reconfigure() {

        // Example: in bar mode with key_bpb at 4 and a right count of 3, the text is "4:3"; if
        // key_bpb is unset, 4 is used.
        String str = Polyrhythm.isBarMode() ?
                        UserPreferences.getInt("key_bpb", 4) + ":" + Polyrhythm.getBpcR() :
                        Polyrhythm.getBpcL() + ":" + Polyrhythm.getBpcR();
        setText(str);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
