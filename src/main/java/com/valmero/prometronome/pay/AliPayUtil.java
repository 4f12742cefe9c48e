package com.valmero.prometronome.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs an Alipay payment off the main thread and sends its result map to the handler as a
 * Message with what = 1.
 */
public class AliPayUtil {
    private final Activity mActivity;
    private final Handler mHandler;

    public AliPayUtil(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = new PayTask(mActivity).payV2(orderInfo, true);
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}
