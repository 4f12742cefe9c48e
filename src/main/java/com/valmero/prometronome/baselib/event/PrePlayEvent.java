package com.valmero.prometronome.baselib.event;

/**
 * Posted for each count-in click (start true, beatIndex the clicks left) and at its end.
 */
public class PrePlayEvent {

    public boolean start;
    public int beatIndex;

    public PrePlayEvent(boolean start, int beatIndex) {
        this.start = start;
        this.beatIndex = beatIndex;
    }
}
