package com.valmero.prometronome.baselib.event;

/**
 * Asks the bar-counter polygon to reset its view.
 */
public class ResetPolygonEvent {
}
