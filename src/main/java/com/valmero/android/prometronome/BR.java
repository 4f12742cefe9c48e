/*
 * Integer ids for bindable variables, with _all fixed at zero.
 */
package com.valmero.android.prometronome;

public class BR {
  public static final int _all = 0;
  
  public static final int accountVM = 1;
  
  public static final int loginVM = 2;
  
  public static final int payVM = 3;
}
