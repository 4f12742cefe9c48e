/*
 * Converts between dp, sp and pixels and reports the screen size, reading the application's
 * display metrics again on every call.
 */
package com.valmero.prometronome.baselib.util;

import android.util.DisplayMetrics;

import com.valmero.prometronome.baselib.ProMetronomeApplication;

/**
 * Unit conversions and screen size, from the application's display metrics.
 */
public class UnitUtil {
    private static DisplayMetrics metrics() {
        return ProMetronomeApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5 = 28.0, which gives 28 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int px2dp(int px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
