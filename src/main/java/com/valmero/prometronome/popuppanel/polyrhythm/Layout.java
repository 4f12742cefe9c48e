/*
 * Container for the polyrhythm panel that places two child LinearLayouts by margin after
 * inflation, sets its own top margin on its first layout, and shows or hides itself from the
 * key_polyrhythm preference. Visibility is first applied inside that first layout and then kept
 * current by the preference listener, which is registered in the constructor and removed on
 * detach.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;

public class Layout extends RelativeLayout
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final static int TOP = (int) (L.popupPanelImageScale()
            * 288);
    private final static int NOTE_TEXT_LAYOUT_LEFT = (int) (L.popupPanelImageScale()
            * 154 * 0.85F);
    private final static int MODE_LAYOUT_TOP = (int) (L.popupPanelImageScale()
            * 31);
    /**
     * Left margin that centres a Background.WIDTH-wide region on the screen; for example a
     * 1080-pixel screen and a 900-pixel width give 90.
     */
    private final static int MODE_LAYOUT_LEFT = (int) ((L.screenWidthPx()
            - Background.WIDTH) / 2.0F);

    private boolean mHasPosition;

    public Layout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    //region Lifecycle

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RelativeLayout.LayoutParams params;

        // Both children must exist under these ids with RelativeLayout params, or the lookup or
        // cast fails; the note text row takes Background's height and top margin so the two line
        // up.
        LinearLayout noteTextLayout = (LinearLayout)findViewById(R.id.polyrhythm_note_text_layout);
        params = (RelativeLayout.LayoutParams)noteTextLayout.getLayoutParams();
        params.height = Background.HEIGHT;
        params.setMargins(NOTE_TEXT_LAYOUT_LEFT, Background.MARGIN_TOP, 0, 0);

        LinearLayout modeLayout = (LinearLayout)findViewById(R.id.polyrhythm_mode_layout);
        params = (RelativeLayout.LayoutParams)modeLayout.getLayoutParams();
        params.setMargins(MODE_LAYOUT_LEFT, MODE_LAYOUT_TOP, 0, 0);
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

        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)getLayoutParams();
        params.setMargins(0, TOP, 0, 0);
        // A request made inside the layout pass is dropped, so the margin takes effect at a posted one.
        post(this::requestLayout);

        // Visibility is applied after the margin and defaults to hidden when key_polyrhythm has
        // never been set.
        reconfigure();

        mHasPosition = true;
    }

    private void reconfigure() {
        if (UserPreferences.getBoolean("key_polyrhythm", false)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored, so only the on/off setting changes visibility here.
        if (key.equals("key_polyrhythm")) {
            reconfigure();
        }
    }

    //endregion

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
