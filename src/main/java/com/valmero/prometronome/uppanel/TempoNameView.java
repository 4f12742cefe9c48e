/*
 * Displays Rhythm's tempo name in a fixed font and pixel size, refreshing it after inflation and
 * whenever the "key_tempo" preference changes. Height and top margin are set once, on the first
 * layout pass. The preference listener is registered in onFinishInflate and removed in
 * onDetachedFromWindow.
 */
package com.valmero.prometronome.uppanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class TempoNameView extends TextView implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Computed once at class load from L.defaultImageScale(); at a scale of 2.0, FONT_SIZE is 44
     * px, TOP is 302 and HEIGHT is 112.
     */
    private static final float FONT_SIZE = 22 * L.defaultImageScale();
    private static final int TOP = (int) (151 * L.defaultImageScale());
    private static final int HEIGHT = (int) (56 * L.defaultImageScale());
    
    private boolean mHasPosition;
    
    public TempoNameView(Context context) {
        super(context);
    }
    
    public TempoNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempoNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        setTypeface(FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf"));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        // Caps the width at 130 scaled units, so a long name cannot widen the view past that.
        setMaxWidth((int) (130 * L.defaultImageScale()));
        
        reconfigure();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        setupPosition();
    }

    protected void setupPosition() {
        if (mHasPosition) {
            return;
        }
        
        // The parent must supply MarginLayoutParams or the cast fails; mHasPosition makes every
        // later layout return early.
        final ViewGroup.MarginLayoutParams vglp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        vglp.height = HEIGHT;
        vglp.setMargins(0, TOP, 0, 0);
        
        mHasPosition = true;
    }
    
    private void reconfigure() {
        // posted to the message queue so the text is set on the UI thread
        post(new Runnable() {
            @Override
            public void run() {
                setText(Rhythm.getInstance().getTempoName());
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the tempo key triggers a refresh; changes to any other key are ignored.
        if (key.equals("key_tempo")) {
            reconfigure();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
