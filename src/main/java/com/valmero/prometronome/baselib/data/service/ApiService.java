/*
 * Declares no methods, so it defines no requests of its own.
 */
package com.valmero.prometronome.baselib.data.service;

public interface ApiService {
}
