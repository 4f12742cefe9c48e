/*
 * Switch preference for key_post_notification. Unlike the other stored switches here, its default
 * is on, so it shows as checked until a value is stored. Binding loads the stored value into the
 * widget and the preference, and every setChecked writes it back.
 */
package com.valmero.prometronome.settings;

import android.content.Context;
import android.content.res.Resources;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.valmero.prometronome.baselib.UserPreferences;

public class STPostNotification extends SwitchPreference {

	public STPostNotification(Context context, AttributeSet attrs) {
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
                    "key_post_notification", true));
        }
        // The default of true matches the widget line above, so both show the same state before
        // anything is stored.
        setChecked(UserPreferences.getBoolean("key_post_notification",
                true));
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		UserPreferences.commitBoolean("key_post_notification",
				checked);
	}

}
