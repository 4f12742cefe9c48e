/*
 * Switch preference for key_flash_led that is gated on PayHelper's pro check and disabled on
 * devices without a camera flash. With pro, toggling commits the state to UserPreferences. Without
 * pro, the switch is forced off, nothing is stored, and PayHelper.gotoPay is called with the
 * flash/vibrate feature constant. Binding syncs the widget from storage and swaps in the
 * pro-labelled title when pro is absent.
 */
package com.valmero.prometronome.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;

public class STFlashLed extends SwitchPreference {

    public STFlashLed(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Checked once at construction; without the flash feature the preference is disabled.
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            setEnabled(false);
        }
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
                    "key_flash_led", false));
        }
        // Routed through setChecked, so for non-pro users each bind also reaches the gotoPay
        // branch.
        setChecked(UserPreferences.getBoolean("key_flash_led",
                false));

        if (!PayHelper.getInstance().hasPro())
            setTitle(R.string.flash_led_on_beat_pro);
    }

    @Override
    public void setChecked(boolean checked) {
        if (PayHelper.getInstance().hasPro()) {
            super.setChecked(checked);
            UserPreferences.commitBoolean("key_flash_led",
                    checked);
        } else {
            super.setChecked(false);
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
        }
    }
}
