/*
 * Mode-selection panel of the practice popup. It slides together with PRBackground and lets the
 * user pick automator or warmup mode and toggle screen flashing. Its positions are the
 * background's positions shifted down by 82 scaled units, so both move as one during PRAnimation
 * callbacks. Button clicks write through Practice, and the views refresh when the preference
 * listener sees the matching key; reconfig and reconfigFlash also run once after inflation. The
 * listener is registered in the constructor and dropped when the view leaves its window.
 */
package com.valmero.prometronome.practice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.ScreenLayout;

public class PRLayout extends RelativeLayout implements PRAnimation.PRPaticipative, SharedPreferences.OnSharedPreferenceChangeListener {
    
    private static final int WIDTH = (int) (600*ScreenLayout.popupPanelImageScale());
    
    /**
     * The same 82-unit offset is added to both ends, so this view keeps a fixed gap below the
     * background throughout the slide.
     */
    private static final int HIDDEN_TOP = (int) (82 * ScreenLayout.popupPanelImageScale() + PRBackground.HIDDEN_TOP);
    private static final int SHOWN_TOP = (int) (82 * ScreenLayout.popupPanelImageScale() + PRBackground.SHOWN_TOP);

    private static final int Y_DIFF;
    
    private boolean mHasPosition;

    private PRTitle titleAutomative;
    private PRTitle titleWarmup;
    private PRModeButton btnAutomative;
    private PRModeButton btnWarmup;
    private PRSubModeButton btnFlash;
    
    static {
        // Differs from PRBackground's Y_DIFF only by int rounding, so both views travel about the
        // same distance per frame.
        Y_DIFF = SHOWN_TOP - HIDDEN_TOP;
    }

    public PRLayout(Context context) {
        super(context);
    }

    public PRLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only this constructor registers the listener, and the two-argument one reaches it; the
     * one-argument constructor never registers.
     */
    public PRLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Being clickable makes the panel consume touches on its empty area instead of passing
        // them to views behind it.
        setClickable(true);
        setPadding(0, 0, 0, (int) (36 * ScreenLayout.popupPanelImageScale()));
        
        PRAnimation.register(this);
        
        titleAutomative = (PRTitle) findViewById(R.id.automator_title);
        titleWarmup = (PRTitle) findViewById(R.id.warmup_title);
        
        btnAutomative = (PRModeButton) findViewById(R.id.automator_btn);
        btnWarmup = (PRModeButton) findViewById(R.id.warmup_btn);
        btnFlash = (PRSubModeButton) findViewById(R.id.practice_flash_btn);
        
        // Called after the findViewById calls above, which both reconfig methods depend on.
        reconfig();
        reconfigFlash();
        
        btnAutomative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the mode before switching screens. The button highlight isn't changed
                // here; it only changes through reconfig.
                Practice.getInstance().setModeWarmup(false);
                Practice.getInstance().swichToAutoMator((Activity) getContext());
            }            
        });

        btnWarmup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Practice.getInstance().setModeWarmup(true);
                Practice.getInstance().swichToWarmup((Activity) getContext());
            }            
        });
        
        btnFlash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag. btnFlash is redrawn only when onSharedPreferenceChanged
                // sees key_flash_screen_tempo.
                Practice.getInstance().setFlashScreenSetting(!Practice.getInstance().getFlashScreenSetting());
            }            
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced, while the height still follows the parent's spec.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // As in PRBackground, the hidden margin is set only on the first layout.
        if (mHasPosition) {
            return;
        }
        
        ViewGroup.MarginLayoutParams mm = (ViewGroup.MarginLayoutParams) getLayoutParams();
        mm.setMargins(0, HIDDEN_TOP, 0, 0);
        mHasPosition = true;
    }

    /* (non-Javadoc)
     * @see com.valmero.prometronome.practice.PRAnimation.PRPaticipative#onOpen(float)
     */
    @Override
    public void onOpen(float percent) {
        setY(HIDDEN_TOP + Y_DIFF * percent);
    }

    /* (non-Javadoc)
     * @see com.valmero.prometronome.practice.PRAnimation.PRPaticipative#onClose(float)
     */
    @Override
    public void onClose(float percent) {
        setY(HIDDEN_TOP + Y_DIFF * (1-percent));
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Practice.getInstance();
        // Each key maps to one refresh, and other keys are ignored.
        if (key.equals("key_mode_pr_warmup")) {
            reconfig();
        }
        
        Practice.getInstance();
        if (key.equals("key_flash_screen_tempo")) {
            reconfigFlash();
        }
    }
    
    private void reconfig() {
        // The active mode's title turns blue and its switch turns on; the other title goes to the
        // label color and its switch turns off.
        if (Practice.getInstance().getModeWarmup()) {
            titleAutomative.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.settings_label_text));
            titleWarmup.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.stage_mode_blue));
            
            btnWarmup.turnOn();
            btnAutomative.turnOff();
        } else {
            titleAutomative.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.stage_mode_blue));
            titleWarmup.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.settings_label_text));

            btnWarmup.turnOff();
            btnAutomative.turnOn();
        }
    }
    
    private void reconfigFlash() {
        if (Practice.getInstance().getFlashScreenSetting()) {
            btnFlash.turnOn();
        } else {
            btnFlash.turnOff();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
