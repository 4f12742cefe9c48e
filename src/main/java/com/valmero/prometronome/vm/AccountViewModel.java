/*
 * Backs an account screen: phone and pro-status text fields plus a loading flag. Logout, logOff,
 * verification-code and user-info requests go to the UserRepository singleton. Navigation, dialog
 * and payment events travel through LiveData fields created by factory methods, which the view
 * must call before the matching action sets values on them. Result LiveData such as user info,
 * logout and verification code are owned by the repository, so every observer sees the same
 * values.
 */
package com.valmero.prometronome.vm;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valmero.prometronome.data.repository.UserRepository;
import com.valmero.prometronome.util.LogUtil;
import com.valmero.prometronome.util.UserCache;

public class AccountViewModel extends ViewModel {

    private UserRepository userRepository;

    private MutableLiveData<Boolean> backLiveData;

    private MutableLiveData<Boolean> logoutDialogLiveData;

    /**
     * Carries a two-element array: index 0 is the page title, index 1 the URL.
     */
    private MutableLiveData<String[]> gotoWebViewLiveData;

    private MutableLiveData<Boolean> payLiveData;

    public final ObservableField<String> phone = new ObservableField<>();

    public final ObservableField<String> proTitleTxt = new ObservableField<>();
    public final ObservableField<String> proDescTxt = new ObservableField<>();
    public final ObservableField<String> buyBtn = new ObservableField<>();
    public final ObservableBoolean loadingVisible = new ObservableBoolean();

    /**
     * Final and created with the instance, unlike the event fields, so it is usable without a
     * factory call.
     */
    public final MutableLiveData<Boolean> isSendingLiveData = new MutableLiveData<>();

    public AccountViewModel() {
        LogUtil.d("execute AccountViewModel:");
        userRepository = UserRepository.getInstance();
    }

    /**
     * Each factory call replaces the field, so only the most recently returned LiveData receives
     * events.
     */
    public MutableLiveData<Boolean> backLiveData() {
        backLiveData = new MutableLiveData<>();
        return backLiveData;
    }

    public MutableLiveData<Boolean> showLogoutDialogLiveDate() {
        logoutDialogLiveData = new MutableLiveData<>();
        return logoutDialogLiveData;
    }

    public MutableLiveData<String[]> gotoWebViewLiveData() {
        gotoWebViewLiveData = new MutableLiveData<>();
        return gotoWebViewLiveData;
    }

    public MutableLiveData<Boolean> payLiveData() {
        payLiveData = new MutableLiveData<>();
        return payLiveData;
    }

    public MutableLiveData<Boolean> userInfoLiveData() {
        return userRepository.getUserInfoLiveData();
    }

    /**
     * The flag is passed through unchanged, so the observer of the dialog event decides what true
     * and false show.
     */
    public void logoutAction(boolean isLogout){
        LogUtil.d("--execute logoutAction:" + UserCache.getInstance().getUser().getPhone() + ",isLogout::" + isLogout);
        logoutDialogLiveData.setValue(isLogout);
    }

    public void getVeriCodeAction(String phone) {
        LogUtil.d("account execute getVeriCodeAction:" + phone);
        isSendingLiveData.setValue(true);
        userRepository.getVeriCode(phone);
    }

    public void gotoWebViewAction(String title, String url){
        LogUtil.d("--execute gotoWebViewAction:" + title +",url::" + url);
        // Order matters: observers read the title from index 0 and the URL from index 1.
        String[] strs = {title, url};
        gotoWebViewLiveData.setValue(strs);
    }

    public void confirmLogoutAction() {
        LogUtil.d("--execute confirmLogoutAction:" + UserCache.getInstance().getUser().getPhone());
        // Only sends the request; the outcome arrives on getLogoutLiveData.
        userRepository.logout();
    }

    public void confirmLogoffAction(String phone,String vericode) {
        LogUtil.d("--execute confirmLogoffAction:" + UserCache.getInstance().getUser().getPhone());
        // Phone and code are passed as given, with no check here that they match the cached user.
        userRepository.logOff(phone,vericode);
    }

    public MutableLiveData<Boolean> getLogoutLiveData() {
        return userRepository.getLogoutLiveData();
    }

    public MutableLiveData<String> getVeriCodeLiveData() {
        return userRepository.getVeriCodeLiveData();
    }

    public void payAction() {
        payLiveData.setValue(true);
    }

    public void getUserInfo() {
        // Turned on before the request; clearing it is left to whoever observes the user-info
        // result.
        loadingVisible.set(true);
        LogUtil.d("execute getUserInfo:" + UserCache.getInstance().getUser().getPhone());
        userRepository.getUserInfo(false);
    }

    public void backAction() {
        backLiveData.setValue(true);
    }
}
