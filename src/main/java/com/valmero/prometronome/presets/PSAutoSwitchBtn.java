/*
 * Two kinds of button share this class, and the view id decides which one it is. With the
 * stage_mode_btn id, a click opens stage mode through L. With any other id, a click flips the
 * boolean preference "key_auto_switch". For the auto_switch_btn id, the text color mirrors that
 * flag: white when it is off and stage_mode_blue when it is on. The color is set at construction,
 * after each click and whenever the preference changes. The three-argument constructor registers
 * the view as a preference listener, and detaching from the window unregisters it.
 */
package com.valmero.prometronome.presets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.ui.L;

public class PSAutoSwitchBtn extends Button implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public PSAutoSwitchBtn(Context context) {
        super(context);
    }

    public PSAutoSwitchBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PSAutoSwitchBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnClickListener(this);
        // Only the auto-switch button reflects the flag in its color; other ids keep the color
        // from their style.
        if(this.getId() == R.id.auto_switch_btn) {
            if(!UserPreferences.getBoolean("key_auto_switch", false)) {
                this.setTextColor(Color.WHITE);
            } else {
                this.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.stage_mode_blue));
            }
        }
        this.setTypeface(FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf"));
        // This registration pairs with the unregister in onDetachedFromWindow, so the view stops
        // getting callbacks once it leaves the window.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than stage_mode_btn is handled as the auto-switch toggle.
        if(this.getId() == R.id.stage_mode_btn) {
            L.showStageMode((Activity)this.getContext());
        } else {
            boolean autoSwitch = UserPreferences.getBoolean("key_auto_switch", false); 
            UserPreferences.commitBoolean("key_auto_switch", !autoSwitch);
            // autoSwitch still holds the value from before the commit, so true means the flag was
            // just turned off, hence white.
            if(autoSwitch) {
                this.setTextColor(Color.WHITE);
            } else {
                this.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.stage_mode_blue));
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The callback fires for every changed key, so both the view id and the key are checked
        // before recoloring.
        if(this.getId() == R.id.auto_switch_btn) {
            if(key.equals("key_auto_switch")) {
                if(!UserPreferences.getBoolean("key_auto_switch", false)) {
                    this.setTextColor(Color.WHITE);
                } else {
                    this.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.stage_mode_blue));
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
