package com.valmero.prometronome.login;

/**
 * Binding variable ids of the login layouts (same values as the app's BR).
 */
public class BR {
    public static final int _all = 0;

    public static final int loginVM = 2;
}
