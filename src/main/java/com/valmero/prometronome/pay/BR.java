package com.valmero.prometronome.pay;

/**
 * Binding variable ids of the pay layouts (same values as the app's BR).
 */
public class BR {
    public static final int _all = 0;

    public static final int accountVM = 1;

    public static final int payVM = 3;
}
