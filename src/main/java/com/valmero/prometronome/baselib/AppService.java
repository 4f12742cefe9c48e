package com.valmero.prometronome.baselib;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * ARouter service giving the main screen's image scales (implemented by AppServiceImpl).
 */
public interface AppService extends IProvider {
    float normalImageScale();

    float imageDisplayToSourceRatio();
}
