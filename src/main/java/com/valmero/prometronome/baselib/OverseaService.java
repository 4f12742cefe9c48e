package com.valmero.prometronome.baselib;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * ARouter service for the overseas edition. MainActivity and PayHelper get it injected (null when
 * none is registered) and call nothing on it.
 */
public interface OverseaService extends IProvider {
}
