/*
 * Wraps the WeChat open SDK. regToWx creates the API object from the application context and
 * registers the app id. It also registers a receiver that registers the id again whenever WeChat
 * sends its refresh broadcast. auth sends a login authorization request, and pay copies
 * server-supplied payment fields into a PayReq. auth does nothing until regToWx has run, while pay
 * calls regToWx itself if the API is still null.
 */
package com.valmero.prometronome.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valmero.prometronome.baselib.data.response.bean.WechatPayInfo;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtil {

    /**
     * Created lazily on first getInstance call, without locking.
     */
    private static WXUtil instance;

    /**
     * Stays null until regToWx runs; auth and pay both check it.
     */
    private IWXAPI mApi;

    private WXUtil() {

    }

    public static WXUtil getInstance() {
        if (instance == null) {
            instance = new WXUtil();
        }
        return instance;
    }

    public void regToWx() {
        // Each call builds a new API object and registers another receiver, so repeated calls
        // stack receivers.
        mApi = WXAPIFactory.createWXAPI(ProMetronomeApplication.getInstance().getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        //动态监听微信启动广播并注册到微信
        ProMetronomeApplication.getInstance().getApplicationContext().registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // 将该app注册到微信
                mApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void auth() {
        final SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for user-info authorization rather than the silent base scope.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_prometronome"; // 用于保持请求和回调的状态，授权请求或登录请求后微信会原样带回
        if (mApi != null) {
            mApi.sendReq(req);
        }
    }

    public void pay(WechatPayInfo wechatPayInfo) {
        LogUtil.d("--wxapi pay appId::" + wechatPayInfo.appId);
        LogUtil.d("--wxapi pay partnerId::" + wechatPayInfo.partnerId);
        LogUtil.d("--wxapi pay prepayId::" + wechatPayInfo.prepayId);
        LogUtil.d("--wxapi pay packageValue::" + wechatPayInfo.packageValue);
        LogUtil.d("--wxapi pay nonceStr::" + wechatPayInfo.nonceStr);
        LogUtil.d("--wxapi pay timeStamp::" + wechatPayInfo.timeStamp);
        LogUtil.d("--wxapi pay sign::" + wechatPayInfo.sign);
        // Each field is copied one-to-one; the SDK validates the signed request, so no value may
        // be changed here.
        PayReq request = new PayReq();
        request.appId = wechatPayInfo.appId;
        request.partnerId = wechatPayInfo.partnerId;
        request.prepayId= wechatPayInfo.prepayId;
        request.packageValue = wechatPayInfo.packageValue;
        request.nonceStr= wechatPayInfo.nonceStr;
        request.timeStamp= wechatPayInfo.timeStamp;
        request.sign= wechatPayInfo.sign;
        // Registers on demand, so a payment works even if regToWx was never called at startup.
        if (mApi == null) {
            regToWx();
        }
        mApi.sendReq(request);
    }

    public void getAccessToken(String code) {
    }
}
