/*
 * One tempo-ramp segment: its tempo, length in bars and bars played.
 */
package com.valmero.prometronome;

public class PracticeAutomatorProgress {
    public int bars;
    public int tempo;
    public int currentBar;
}
