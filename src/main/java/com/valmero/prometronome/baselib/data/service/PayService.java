/*
 * Retrofit endpoints for the payment flow. Each method sends the given map as form-encoded fields
 * in a POST to a path relative to the base URL, and yields an RxJava Observable of BaseResponse
 * wrapping the typed payload.
 */
package com.valmero.prometronome.baselib.data.service;

import com.valmero.prometronome.baselib.data.response.bean.WechatPayInfo;
import com.valmero.prometronome.baselib.data.response.BaseResponse;
import com.valmero.prometronome.baselib.data.response.bean.ListResponse;
import com.valmero.prometronome.baselib.data.response.bean.PaymentsResp;
import com.valmero.prometronome.baselib.data.response.bean.ProductListResp;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * No request is sent until the returned Observable is subscribed.
 */
public interface PayService {
    /**
     * 获取充值设置
     */
    @FormUrlEncoded
    @POST("vipproducts/page")
    Observable<BaseResponse<ListResponse<ProductListResp>>> getProducts(@FieldMap Map<String, String> params);

    /**
     * 创建VIP支付订单
     */
    @POST("customer/v1/cteateVipPayments")
    @FormUrlEncoded
    Observable<BaseResponse<WechatPayInfo>> vipPay(@FieldMap Map<String, String> params);

    /**
     * 兑换码
     */
    @POST("redemptioncode/redemption")
    @FormUrlEncoded
    Observable<BaseResponse<PaymentsResp>> redemption(@FieldMap Map<String, String> params);

}
