package com.valmero.prometronome.baselib.util;

import com.valmero.android.prometronome.R;

/**
 * The Pro features, each named by the drawable shown for it on the purchase screen.
 */
public class UI_CONSTANT {
    public static final int FEATURE_FLASH_VIBRATE = R.drawable.iap_flash_vibrate;
    public static final int FEATURE_SUBDIV = R.drawable.iap_subdiv;
    public static final int FEATURE_POLYRHYTHM = R.drawable.iap_poly;
    public static final int FEATURE_PRESETS = R.drawable.iap_presets;
    public static final int FEATURE_TRAINER = R.drawable.iap_trainer;
    public static final int FEATURE_PRACTICE = R.drawable.iap_practice;

    /**
     * The purchase screen's pages in order, flash/vibrate first. Integer[] (not int[]) so that
     * Arrays.asList(FEATURE_IMAGES).indexOf(id) finds an id.
     */
    public static final Integer[] FEATURE_IMAGES = {FEATURE_FLASH_VIBRATE, FEATURE_SUBDIV,
            FEATURE_POLYRHYTHM, FEATURE_PRESETS, FEATURE_TRAINER, FEATURE_PRACTICE};
}
