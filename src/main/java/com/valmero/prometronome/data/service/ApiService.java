package com.valmero.prometronome.data.service;

/**
 * Declares no endpoint methods.
 */
public interface ApiService {
}
