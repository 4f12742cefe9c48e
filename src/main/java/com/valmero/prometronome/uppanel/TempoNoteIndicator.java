/*
 * Shows one note glyph in the PMSymbol font, chosen from the "key_calculate_tempo_as_bpm"
 * preference, and places it by margins on the first layout pass. The glyph is set after inflation
 * and again on every attach. The listener only runs between attach and detach, so without the
 * refresh on attach, preference changes made while detached would not be shown.
 */
package com.valmero.prometronome.uppanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.prometronome.H;
import com.valmero.prometronome.Note;
import com.valmero.prometronome.SubdivHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

/**
 * Note symbol drawn in the PMSymbol font. It listens to preferences while it is attached.
 */
public class TempoNoteIndicator extends TextView implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * LEFT uses one formula on every device, while TOP is divided by 0.8255208F when H.isTablet()
     * is true. With a ratio product of 1.0, LEFT is 70 and TOP is 115, or (int) (115 / 0.8255208F)
     * = 139.
     */
    private static final int LEFT = (int) (70 * L.imageDisplayToSourceRatio() * L.normalImageScale());
    /** notice: varies by devices between tablet and mobile phone! */
    private static int TOP;
    static {
        if(H.isTablet()) {
            TOP = (int) (115 * L.imageDisplayToSourceRatio() * L.normalImageScale()
                    / 0.8255208F);
        } else {
            TOP = (int) (115 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        }
    }
    
    private boolean mHasPosition;

    public TempoNoteIndicator(Context context) {
        super(context);
    }
    
    public TempoNoteIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempoNoteIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        setTypeface(FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf"));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, UpPanelLayout.FONT_SIZE);
        
        reconfigure();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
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
        
        // The parent must supply MarginLayoutParams; the margins are set once, and later layouts
        // return early through mHasPosition.
        final ViewGroup.MarginLayoutParams vglp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        vglp.setMargins(LEFT, TOP, 0, 0);
        
        mHasPosition = true;
    }
    
    private void reconfigure() {
        // Defaults to true, so with the key unset the glyph comes from Note.asChar(). Otherwise it
        // is the first entry of SubdivHelper.SUB_DIV_SYM_FOR_NOTE4.
        boolean calculateAsBpm = UserPreferences.getBoolean(
                "key_calculate_tempo_as_bpm", true);
        if (calculateAsBpm) {
            setText(Note.asChar());
        } else {
            setText(SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[0]);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Either of these two keys triggers a refresh; any other key is ignored.
        if (key.equals("key_calculate_tempo_as_bpm")
                || key.equals("key_note")) {
            reconfigure();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
