/*
 * Two public string constants, FLURRY_KEY and LOGGING_TAG.
 */
package com.valmero.prometronome;

public class C {
  public static final String FLURRY_KEY = "";
  
  public static final String LOGGING_TAG = "";
}
