package com.valmero.prometronome.baselib.event;

/**
 * Asks MainActivity to pop its in-app purchase fragments off the back stack when it resumes.
 */
public class PopupIapEvent {
}
