/*
 * Holds the state and actions for the pay screen, which the layout binding calls on clicks. The
 * chosen payment type lives in payTypeLiveData ("WeChat" or "Alipay"), and the chosen product id
 * lives in selectPid. payAction combines the two into a PayRepository request after checking
 * login. Each event LiveData is created by its accessor, and each call replaces the previous
 * instance. The accessors must therefore run before the click methods that set values on them.
 * Products, redemption and payment-info results come back through LiveData owned by the
 * repository.
 */
package com.valmero.prometronome.pay.vm;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valmero.prometronome.baselib.data.repository.PayRepository;
import com.valmero.prometronome.baselib.data.response.BaseResponse;
import com.valmero.prometronome.baselib.data.response.bean.ListResponse;
import com.valmero.prometronome.baselib.data.response.bean.PaymentsResp;
import com.valmero.prometronome.baselib.data.response.bean.ProductListResp;
import com.valmero.prometronome.baselib.data.response.bean.WechatPayInfo;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.ToastHelp;
import com.valmero.prometronome.baselib.util.UserCache;
import com.valmero.prometronome.pay.R;

public class PayViewModel extends ViewModel {

    private PayRepository payRepository = PayRepository.getInstance();
    private MutableLiveData<Boolean> backLiveData;
    private MutableLiveData<Boolean> needLoginLiveData;
    private MutableLiveData<Boolean> codeInputLiveData;
    private MutableLiveData<Boolean> vipServiceLiveData;
    private MutableLiveData<String> payTypeLiveData;

    public final ObservableBoolean loadingVisible = new ObservableBoolean();

    /**
     * Read by payAction as the product id to buy. Nothing in this class sets it.
     */
    public final ObservableField<String> selectPid = new ObservableField<>();

    public PayViewModel() {
        LogUtil.d("execute PayViewModel:");
        payRepository = PayRepository.getInstance();
    }

    public MutableLiveData<Boolean> backLiveData() {
        backLiveData = new MutableLiveData<>();
        return backLiveData;
    }
    public MutableLiveData<Boolean> needLoginLiveData() {
        needLoginLiveData = new MutableLiveData<>();
        return needLoginLiveData;
    }
    public MutableLiveData<Boolean> codeInputLiveData() {
        codeInputLiveData = new MutableLiveData<>();
        return codeInputLiveData;
    }
    public MutableLiveData<Boolean> vipServiceLiveData() {
        vipServiceLiveData = new MutableLiveData<>();
        return vipServiceLiveData;
    }

    /**
     * Replaces any earlier instance, which drops the current payment selection, since payAction
     * reads its value from this field.
     */
    public MutableLiveData<String> payTypeLiveData() {
        payTypeLiveData = new MutableLiveData<>();
        return payTypeLiveData;
    }


    public MutableLiveData<ListResponse<ProductListResp>> productsLiveData() {
        return payRepository.getProductsLiveData();
    }

    /**
     * For example: not logged in → needLoginLiveData becomes true; logged in with "WeChat" but
     * WeChat not installed → only a toast appears; logged in with "Alipay" and pid "p1" →
     * vipPay("Alipay", "p1"). With no selection yet, vipPay receives null as the type.
     */
    public void payAction() {
        LogUtil.d("--execute payAction:" + payTypeLiveData.getValue() + ",pid::" + selectPid.get());
        if (UserCache.getInstance().checkLogin()) {
            // The string is compared first, so the install check runs only when WeChat is
            // selected.
            if("WeChat".equals(payTypeLiveData.getValue())&&!CommonUtil.isWxInstall()){
                ToastHelp.showShort(R.string.wechat_not_installed);
            }else {
                payRepository.vipPay(payTypeLiveData.getValue(), selectPid.get());
            }
        } else {
            needLoginLiveData.setValue(true);
        }
    }

    /**
     * Sets the exact string that payAction compares against.
     */
    public void wechatSelect() {
        LogUtil.d("--execute wechatSelect:");
        payTypeLiveData.setValue("WeChat");
    }

    public void alipaySelect() {
        LogUtil.d("--execute alipaySelect:");
        payTypeLiveData.setValue("Alipay");

    }

    /**
     * The input screen event fires only for a logged-in user. Otherwise the view is asked to start
     * login.
     */
    public void codeInputAction() {
        if (UserCache.getInstance().checkLogin()) {
            codeInputLiveData.setValue(true);
        } else {
            needLoginLiveData.setValue(true);
        }
    }

    /**
     * Like payAction, this falls back to needLoginLiveData when not logged in. The result arrives
     * through getRedemptionLiveData.
     */
    public void redemptionAction(String code) {
        if (UserCache.getInstance().checkLogin()) {
            payRepository.redemption(code);
        } else {
            needLoginLiveData.setValue(true);
        }

    }

    public void gotoVipServiceAction() {
        vipServiceLiveData.setValue(true);
    }

    /**
     * Passes the paging window unchanged. The list arrives later through productsLiveData.
     */
    public void getProducts(int start, int count) {
        payRepository.productList(start, count);
    }

    public void backAction() {
        backLiveData.setValue(true);
    }

    public MutableLiveData<BaseResponse<PaymentsResp>> getRedemptionLiveData() {
        return payRepository.getRedemptionLiveData();
    }

    /**
     * Returns the repository's LiveData as-is, so observers see each payment-info response the
     * repository posts.
     */
    public MutableLiveData<BaseResponse<WechatPayInfo>> getPayInfoLiveData() {
        return payRepository.getPayInfoLiveData();
    }
}
