package com.valmero.prometronome;

/** The older name of {@link H}: both share H's static members, currentStatus among them. */
public class UiHelper extends H {
}
