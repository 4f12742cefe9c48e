/*
 * Square on/off switch image for one polyrhythm mode; a subclass decides in reconfigure whether
 * turnOn or turnOff applies and what a click does. The image is set once after inflation and again
 * whenever the key_polyrhythm_mode preference changes, through a listener registered in the
 * three-argument constructor and removed on detach.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;

public abstract class AbstractModeButton
        extends ImageView
        implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Side of the square button in pixels; with a scale of 1 it is (int) 46.8 = 46.
     */
    private final static int HEIGHT = (int) (L.popupPanelImageScale() * 78 * 0.6);
    private final static int WIDTH = HEIGHT;

    public AbstractModeButton(Context context) {
        super(context);
    }

    public AbstractModeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnClickListener(this);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        reconfigure();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec's mode is reused for both axes, so the button asks for WIDTH by HEIGHT
        // whatever sizes the parent offered.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(WIDTH, mode),
                MeasureSpec.makeMeasureSpec(HEIGHT, mode)
        );
    }

    protected void turnOn() {
        setImageResource(R.drawable.settings_switch_btn_on);
    }

    protected void turnOff() {
        setImageResource(R.drawable.settings_switch_btn_off);
    }

    protected abstract void reconfigure();

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("key_polyrhythm_mode")) {
            reconfigure();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
