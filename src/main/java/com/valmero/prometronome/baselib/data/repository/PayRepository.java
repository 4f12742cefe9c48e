/*
 * Sends the product-list, code-redemption and membership-payment requests through PayService. Each
 * result goes to its own LiveData. A request runs on the io scheduler, and its callback switches
 * to the main thread before it calls setValue. A caller has to obtain the matching LiveData first,
 * because every getter creates a fresh LiveData object and the callbacks write to whichever one
 * was created last.
 */
package com.valmero.prometronome.baselib.data.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.R;
import com.valmero.prometronome.baselib.data.net.RetrofitManager;
import com.valmero.prometronome.baselib.data.request.RequestParamUtil;
import com.valmero.prometronome.baselib.data.response.BaseResponse;
import com.valmero.prometronome.baselib.data.response.bean.ListResponse;
import com.valmero.prometronome.baselib.data.response.bean.PaymentsResp;
import com.valmero.prometronome.baselib.data.response.bean.ProductListResp;
import com.valmero.prometronome.baselib.data.response.bean.WechatPayInfo;
import com.valmero.prometronome.baselib.data.service.PayService;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.ToastHelp;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class PayRepository {
    private static volatile PayRepository instance = null;
    /**
     * These stay null until their getters are called. A result that arrives before then has no
     * LiveData to write to.
     */
    MutableLiveData<ListResponse<ProductListResp>> productsLiveData;
    MutableLiveData<BaseResponse<PaymentsResp>> redemptionLiveData;
    MutableLiveData<BaseResponse<WechatPayInfo>> payInfoLiveData;
    /**
     * Built once per repository through RetrofitManager and shared by all three requests.
     */
    PayService payService = RetrofitManager.getInstance().createService(PayService.class);
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each call replaces the stored LiveData. Observers of an older object stop receiving results,
     * so a screen should call this once and keep the object it gets back.
     */
    public MutableLiveData<ListResponse<ProductListResp>> getProductsLiveData() {
        productsLiveData = new MutableLiveData<>();
        return productsLiveData;
    }

    public MutableLiveData<BaseResponse<PaymentsResp>> getRedemptionLiveData() {
        redemptionLiveData = new MutableLiveData<>();
        return redemptionLiveData;
    }

    public MutableLiveData<BaseResponse<WechatPayInfo>> getPayInfoLiveData() {
        payInfoLiveData = new MutableLiveData<>();
        return payInfoLiveData;
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock make
     * concurrent first callers share one instance.
     */
    public static PayRepository getInstance() {
        if (instance == null) {
            synchronized (PayRepository.class) {
                if (instance == null) {
                    instance = new PayRepository();
                }
            }
        }
        return instance;
    }

    public void productList(int page, int size) {
        // Page and size are turned into strings and handed to RequestParamUtil as key/value pairs.
        Map<String, String> map = RequestParamUtil.createLocalParams(
                "page", String.valueOf(page),
                "size", String.valueOf(size)
        );
        payService.getProducts(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListResponse<ProductListResp>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListResponse<ProductListResp>> listBaseResponse) {
                        if (listBaseResponse != null) {
                            LogUtil.d("product list code::" + listBaseResponse);
                            // Only code 1000 delivers the list. For example, a response with code
                            // 1001 goes to the else branch and observers receive null.
                            if (listBaseResponse.getCode() == 1000) {
                                ListResponse<ProductListResp> productListResp = listBaseResponse.getData();
                                LogUtil.d("product list response::" + productListResp);
                                if (productListResp != null) {
                                    LogUtil.d("product list response is null");
                                    productsLiveData.setValue(productListResp);
                                } else {
                                    productsLiveData.setValue(null);
                                }
                            } else {
                                productsLiveData.setValue(null);
                            }
                        } else {
                            // A null response only writes a log line, so observers get no value at
                            // all in this case.
                            LogUtil.d("product list response is null");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse error also reaches observers as null, with no toast,
                        // so null is the only failure signal for the product list.
                        productsLiveData.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The single code is sent under the key "code".
     */
    public void redemption(String code) {
        Map<String, String> map = RequestParamUtil.createLocalParams("code", code);
        payService.redemption(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<PaymentsResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<PaymentsResp> paymentsRespBaseResponse) {
                        // The whole response is forwarded even when the code is not 1000, so the
                        // observer has to check the code itself.
                        redemptionLiveData.setValue(paymentsRespBaseResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure observers get null, and the user also sees the
                        // server-exception toast.
                        redemptionLiveData.setValue(null);
                        ToastHelp.showShort(ProMetronomeApplication.getInstance().getResString(R.string.server_exception));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the payment type and product id under "type" and "vipProductsId". The result is
     * expected as WechatPayInfo.
     */
    public void vipPay(String type, String pId) {
        Map<String, String> map = RequestParamUtil.createLocalParams(
                "type", type,
                "vipProductsId", pId
        );
        payService.vipPay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<WechatPayInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<WechatPayInfo> wechatPayInfoBaseResponse) {
                        // As with redemption, the response is passed on whatever its code, so the
                        // observer decides whether the payment info is usable.
                        payInfoLiveData.setValue(wechatPayInfoBaseResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception message is logged before observers receive null, so
                        // failures can be told apart in the log.
                        LogUtil.e("payinfo exception::"+e.getMessage());
                        payInfoLiveData.setValue(null);
                        ToastHelp.showShort(ProMetronomeApplication.getInstance().getResString(R.string.server_exception));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
