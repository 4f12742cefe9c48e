package com.valmero.prometronome.baselib.data.response.bean;

/**
 * An order from the server. For WeChat the fields of a WeChat PayReq; for Alipay only orderinfo
 * (the order string for the Alipay SDK), which is null for WeChat.
 */
public class WechatPayInfo {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String orderinfo;
}
