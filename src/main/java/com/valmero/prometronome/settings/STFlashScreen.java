/*
 * Pro-gated switch preference for key_flash_screen, off by default. With pro, changes are
 * committed to UserPreferences. Without pro, the switch is held off, the stored value is left
 * untouched, and PayHelper.gotoPay is invoked with the same flash/vibrate feature constant that
 * the LED and vibrate switches use. Unlike the flash LED setting, it is not disabled by a hardware
 * check.
 */
package com.valmero.prometronome.settings;

import android.content.Context;
import android.content.res.Resources;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;

public class STFlashScreen extends SwitchPreference {

    public STFlashScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final Resources res = getContext().getResources();
        final int checkableViewId = res.getIdentifier("switchWidget", "id",
                "android");
        final Checkable checkableView = (Checkable) view
                .findViewById(checkableViewId);
        if (checkableView != null) {
            checkableView.setChecked(UserPreferences.getBoolean(
                    "key_flash_screen", false));
        }
        setChecked(UserPreferences.getBoolean("key_flash_screen",
                false));

        // Non-pro users see a title variant that marks the feature as pro.
        if (!PayHelper.getInstance().hasPro())
            setTitle(R.string.flash_screen_on_beat_pro);
    }

    @Override
    public void setChecked(boolean checked) {
        if (PayHelper.getInstance().hasPro()) {
            super.setChecked(checked);
            UserPreferences.commitBoolean("key_flash_screen",
                    checked);
        } else {
            // Reset to false before calling gotoPay so the switch does not show as on without pro.
            super.setChecked(false);
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
        }
    }
}
