/*
 * Implements AppService by forwarding both image-scale queries to L. init is empty, so it needs no
 * particular call order.
 */
package com.valmero.prometronome;

import android.content.Context;

import com.valmero.prometronome.baselib.AppService;
import com.valmero.prometronome.ui.L;

public class AppServiceImpl implements AppService {
  @Override
  public void init(Context context) {}
  
  @Override
  public float normalImageScale() {
    return L.normalImageScale();
  }
  
  @Override
  public float imageDisplayToSourceRatio() {
    return L.imageDisplayToSourceRatio();
  }
}
