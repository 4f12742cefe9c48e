package com.valmero.prometronome.ui;

/**
 * The short name the views use for {@link ScreenLayout}: the same singleton, geometry and
 * Deepenable list.
 */
public class L extends ScreenLayout {
    private L() {
    }
}
