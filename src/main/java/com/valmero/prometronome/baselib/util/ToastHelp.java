/*
 * Shows short or long toasts from a string or a string resource. They always use the application
 * context, so no activity is held and any code on the main thread can raise one.
 */
package com.valmero.prometronome.baselib.util;

import android.widget.Toast;

import com.valmero.prometronome.baselib.ProMetronomeApplication;

/**
 * Toasts on the application context; call on the main thread.
 */
public class ToastHelp {
    public static void showShort(String msg) {
        Toast.makeText(ProMetronomeApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(ProMetronomeApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(ProMetronomeApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
