/*
 * Backs a purchase screen: it loads the product list, lets the user pick WeChat or Alipay and a
 * product id, and starts payment or code redemption through the PayRepository singleton.
 * payAction, codeInputAction and redemptionAction first ask UserCache.checkLogin. If the login
 * isn't valid, they post a need-login event instead of acting. Results come back on the
 * repository's products, pay-info and redemption LiveData. The event fields, including the
 * selected pay type, are created by factory methods that the view must call before the actions
 * that read or set them.
 */
package com.valmero.prometronome.vm;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valmero.android.prometronome.R;
import com.valmero.android.prometronome.wxapi.WechatPayInfo;
import com.valmero.prometronome.data.repository.PayRepository;
import com.valmero.prometronome.data.response.BaseResponse;
import com.valmero.prometronome.data.response.bean.ListResponse;
import com.valmero.prometronome.data.response.bean.PaymentsResp;
import com.valmero.prometronome.data.response.bean.ProductListResp;
import com.valmero.prometronome.util.CommonUtil;
import com.valmero.prometronome.util.LogUtil;
import com.valmero.prometronome.util.ToastHelp;
import com.valmero.prometronome.util.UserCache;

public class PayViewModel extends ViewModel {

    private PayRepository payRepository;

    private MutableLiveData<Boolean> backLiveData;

    private MutableLiveData<Boolean> needLoginLiveData;

    private MutableLiveData<Boolean> codeInputLiveData;

    private MutableLiveData<Boolean> vipServiceLiveData;

    /**
     * Holds the chosen pay type, "WeChat" or "Alipay", from the select methods; it is null until
     * one is chosen and is passed as-is to vipPay.
     */
    private MutableLiveData<String> payTypeLiveData;

    public final ObservableBoolean loadingVisible = new ObservableBoolean();

    /**
     * Product id bound from the view and sent with the pay request.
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

    public MutableLiveData<ListResponse<ProductListResp>> productsLiveData() {
        return payRepository.getProductsLiveData();
    }

    /**
     * Calling this again replaces the field, which drops any pay type already selected.
     */
    public MutableLiveData<String> payTypeLiveData() {
        payTypeLiveData = new MutableLiveData<>();
        return payTypeLiveData;
    }

    /**
     * Page and size go straight to the repository; the list arrives on productsLiveData.
     */
    public void getProducts(int page, int pageSize) {
        payRepository.productList(page, pageSize);
    }

    public MutableLiveData<BaseResponse<WechatPayInfo>> getPayInfoLiveData() {
        return payRepository.getPayInfoLiveData();
    }

    public MutableLiveData<BaseResponse<PaymentsResp>> getRedemptionLiveData(){
        return payRepository.getRedemptionLiveData();
    }

    public void payAction() {
        LogUtil.d("--execute payAction:" + payTypeLiveData.getValue() + ",pid::" + selectPid.get());
        // checkLogin tests token expiry without triggering a refresh.
        if (UserCache.getInstance().checkLogin()) {
            // Constant-first equals avoids a null dereference; e.g. "WeChat" with WeChat not
            // installed shows a toast and stops, while "Alipay" or null goes straight to vipPay.
            if (("WeChat").equals(payTypeLiveData.getValue())
                    && !CommonUtil.isWxInstall()) {
                ToastHelp.showShort(R.string.wechat_not_installed);
                return;
            }
            payRepository.vipPay(payTypeLiveData.getValue(), selectPid.get());
        } else {
            needLoginLiveData.setValue(true);
        }
    }

    public void wechatSelect() {
        LogUtil.d("--execute wechatSelect:" );
        payTypeLiveData.setValue("WeChat");
    }

    public void alipaySelect() {
        LogUtil.d("--execute alipaySelect:" );
        payTypeLiveData.setValue("Alipay");
    }

    /**
     * Opens the code input only for a valid login, otherwise asks the view to send the user to
     * login.
     */
    public void codeInputAction() {
        boolean isLogin = UserCache.getInstance().checkLogin();
        if (isLogin) {
            codeInputLiveData.setValue(true);
        } else {
            needLoginLiveData.setValue(true);
        }
    }

    public void redemptionAction(String code) {
        boolean isLogin = UserCache.getInstance().checkLogin();
        if (isLogin) {
            // The code is passed as given; the outcome arrives on getRedemptionLiveData.
            payRepository.redemption(code);
        } else {
            needLoginLiveData.setValue(true);
        }
    }

    /**
     * Unlike the pay and code actions, this needs no login.
     */
    public void gotoVipServiceAction() {
        vipServiceLiveData.setValue(true);
    }

    public void backAction() {
        backLiveData.setValue(true);
    }

}
