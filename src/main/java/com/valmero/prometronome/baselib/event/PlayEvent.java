package com.valmero.prometronome.baselib.event;

/**
 * Posted when playback starts or stops. isPre marks the start of the count-in.
 */
public class PlayEvent {

    public boolean start;
    public boolean isPre;

    public PlayEvent(boolean start) {
        this.start = start;
    }
}
