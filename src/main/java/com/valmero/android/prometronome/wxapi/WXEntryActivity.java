/*
 * Activity that acts as its own WeChat open SDK event handler. onCreate, onReq and onResp are all
 * native, and they are bound when the static initializer registers the class under index 4.
 */
package com.valmero.android.prometronome.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  static {
    DtcLoader.registerNativesForClass(4, WXEntryActivity.class);
    Hidden0.special_clinit_4_40(WXEntryActivity.class);
  }
  
  @Override
  protected native void onCreate(Bundle savedInstanceState);
  
  @Override
  public native void onReq(BaseReq req);
  
  @Override
  public native void onResp(BaseResp resp);
}
