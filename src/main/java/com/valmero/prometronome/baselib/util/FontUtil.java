package com.valmero.prometronome.baselib.util;

import android.graphics.Typeface;

import com.valmero.prometronome.baselib.ProMetronomeApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once and hands out the same Typeface afterwards.
 */
public class FontUtil {
    private static FontUtil instance;

    private final Map<String, Typeface> fonts = new HashMap<>();

    public static synchronized FontUtil getInstance() {
        if (instance == null) {
            instance = new FontUtil();
        }
        return instance;
    }

    /**
     * assetPath is relative to assets/, e.g. "fonts/ds_digital.ttf".
     */
    public synchronized Typeface getFont(String assetPath) {
        Typeface tf = fonts.get(assetPath);
        if (tf == null) {
            tf = Typeface.createFromAsset(ProMetronomeApplication.getInstance().getAssets(), assetPath);
            fonts.put(assetPath, tf);
        }
        return tf;
    }
}
