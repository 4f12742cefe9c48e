/*
 * A lazily created singleton whose overseaService field is injected through ARouter when it is
 * constructed. It reports Pro status from UserCache and forwards pay requests, tagged with a pay
 * type, to RouterHelper.
 */
package com.valmero.prometronome;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.valmero.prometronome.baselib.OverseaService;
import com.valmero.prometronome.baselib.RouterHelper;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.UserCache;

public class PayHelper {

    private PayHelper() {
        // Injection runs only here, so overseaService is filled once, when getInstance first
        // builds the instance.
        ARouter.getInstance().inject(this);
    }

    private static PayHelper instance;

    public static PayHelper getInstance() {
        // Double-checked creation: the unlocked check skips the lock once an instance exists, and
        // the locked check stops two threads from each building one.
        if (instance == null) {
            synchronized (PayHelper.class){
                if (instance == null){
                    instance = new PayHelper();
                }
            }
        }
        return instance;
    }

    // 是否更新了Pro
    public boolean hasPro() {
        LogUtil.d("PayHelper hasPro::false");
        // The result comes from UserCache, not from any state held by this class.
        return UserCache.getInstance().isPro();
    }

    @Autowired
    OverseaService overseaService;

    public void gotoPay(int payTypeTag) {
        LogUtil.d("PayHelper gotoPay::false");
        RouterHelper.gotoPay(payTypeTag);
    }
}
