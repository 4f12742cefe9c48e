/*
 * Activity that receives WeChat open SDK requests and payment responses. Its lifecycle and handler
 * methods are all native and are registered under index 5 when the class loads. The api field is
 * package-private and is not assigned anywhere in the Java shown, so only the native code or
 * same-package classes can set it.
 */
package com.valmero.android.prometronome.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
  IWXAPI api;
  
  static {
    DtcLoader.registerNativesForClass(5, WXPayEntryActivity.class);
    Hidden0.special_clinit_5_50(WXPayEntryActivity.class);
  }
  
  @Override
  public native void onCreate(Bundle savedInstanceState);
  
  @Override
  protected native void onNewIntent(Intent intent);
  
  @Override
  public native void onReq(BaseReq req);
  
  @Override
  public native void onResp(BaseResp resp);
}
