/*
 * Fills MainActivity's @Autowired field when ARouter.getInstance().inject is called on it. It
 * looks up the OverseaService by type through ARouter navigation, and it also fetches a
 * SerializationService into this injector.
 */
package com.valmero.prometronome.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.valmero.prometronome.baselib.OverseaService;

public class MainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainActivity substitute = (MainActivity)target;
    // The field is assigned directly, so MainActivity's overseaService must not be private.
    substitute.overseaService = ARouter.getInstance().navigation(OverseaService.class);
  }
}
