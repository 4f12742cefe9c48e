/*
 * ARouter injector for PayHelper. inject looks up the OverseaService provider through ARouter and
 * stores it in the target's overseaService field. The target must be a PayHelper, or the cast
 * throws.
 */
package com.valmero.prometronome;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.valmero.prometronome.baselib.OverseaService;

public class PayHelper$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayHelper substitute = (PayHelper)target;
    substitute.overseaService = ARouter.getInstance().navigation(OverseaService.class);
  }
}
