/*
 * Declares Retrofit endpoints for login, token refresh, mobile lookup, update checks, user info,
 * verification codes and account logoff, each wrapped as an RxJava Observable of BaseResponse. The
 * GET methods send their map as URL query parameters through @QueryMap. checkUpdate and logOff are
 * form-encoded POSTs that send theirs as body fields through @FieldMap.
 */
package com.valmero.prometronome.baselib.data.service;

import com.valmero.prometronome.baselib.data.db.entity.User;
import com.valmero.prometronome.baselib.data.response.BaseResponse;
import com.valmero.prometronome.baselib.data.response.bean.PackageInfoResp;
import com.valmero.prometronome.baselib.data.response.bean.VeriCodeResp;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Five methods, login, getUserInfo, refreshToken, getMobile and oneKeylogin, share the
 * BaseResponse<User> return type, so one handler can read the user from any of them; logOff
 * instead returns a bare String payload.
 */
public interface UserService {


    /**
     * 登录
     */
    @GET("customer/login/login")
    Observable<BaseResponse<User>> login(@QueryMap  Map<String, String> params);

    /**
     * 检测更新
     */
    @POST("customer/login/apppackage")
    @FormUrlEncoded
    Observable<BaseResponse<PackageInfoResp>> checkUpdate(@FieldMap Map<String, String> params);

    /**
     * 获取用户信息
     */
    @GET("customer/v1/person")
    Observable<BaseResponse<User>> getUserInfo(@QueryMap() Map<String, String> params);

    /**
     * 获取验证码
     */
    @GET("customer/login/getverificationcode")
    Observable<BaseResponse<VeriCodeResp>> getVeriCode(@QueryMap() Map<String, String> params);

    /**
     * 注销账号
     */
    @POST("customer/v1/logoffuser")
    @FormUrlEncoded
    Observable<BaseResponse<String>> logOff(@FieldMap() Map<String, String> params);

    /**
     * 刷新令牌
     */
    @GET("customer/login/refreshToken")
    Observable<BaseResponse<User>> refreshToken(@QueryMap() Map<String, String> params);

    /**
     * 微信登录获取手机号
     */
    @GET("customer/login/getMobile")
    Observable<BaseResponse<User>> getMobile(@QueryMap Map<String, String> params);

    /**
     * 一键登录
     */
    @GET("customer/login/verifyMobile")
    Observable<BaseResponse<User>> oneKeylogin(@QueryMap Map<String, String> params);
}
