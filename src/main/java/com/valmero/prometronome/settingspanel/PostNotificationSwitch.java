/*
 * Binds a switch to the stored boolean key_post_notification, where a missing value counts as on.
 * Inflation sets the switch from storage without animation, and user toggles commit the new value.
 * A preference listener registered at construction calls ensureStatusOn or ensureStatusOff
 * whenever that key changes, including after this switch's own commits. The listener is removed
 * when the view detaches.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.ui.AbstractSwitch;

public class PostNotificationSwitch extends AbstractSwitch implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public PostNotificationSwitch(Context context) {
        super(context);
    }

    public PostNotificationSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostNotificationSwitch(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Registration happens here, so it covers the two attribute-taking constructors. The
        // single-context constructor does not call this one and therefore does not register.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.d("--onFinishInflate post notification::"
                + UserPreferences.getBoolean(
                        "key_post_notification", true));
        // The instant calls set the restored state without animation, so inflating shows the
        // stored value directly.
        if (UserPreferences.getBoolean("key_post_notification",
                true)) {
            instantOn();
        } else {
            instantOff();
        }
    }

    @Override
    protected void onTurnedOff() {
        super.onTurnedOff();
        UserPreferences.commitBoolean("key_post_notification",
                false);
    }

    @Override
    protected void onTurnedOn() {
        super.onTurnedOn();
        UserPreferences.commitBoolean("key_post_notification",
                true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        LogUtil.d("--post notification::" + key);
        // Other keys written to the same preferences also reach this method, and this check
        // ignores them.
        if (key.equals("key_post_notification")) {
            if (UserPreferences.getBoolean(
                    "key_post_notification", true)) {
                ensureStatusOn();
            } else {
                ensureStatusOff();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
