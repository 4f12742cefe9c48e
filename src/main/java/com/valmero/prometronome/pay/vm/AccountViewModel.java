/*
 * Holds the state and actions for an account screen. It hands user requests to UserRepository and
 * reports one-shot UI events through LiveData fields. Each event field is created only when its
 * accessor is called, and each call replaces the previous instance. That means an accessor must
 * run before its action method, and only the most recently returned LiveData receives values.
 * Results from the repository, such as user info, logout and verification code, come back through
 * LiveData owned by the repository.
 */
package com.valmero.prometronome.pay.vm;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valmero.prometronome.baselib.data.repository.UserRepository;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.UserCache;

public class AccountViewModel extends ViewModel {
    private UserRepository userRepository = UserRepository.getInstance();
    private MutableLiveData<Boolean> backLiveData;
    private MutableLiveData<Boolean> logoutDialogLiveData;
    private MutableLiveData<Boolean> payLiveData;

    public final ObservableField<String> phone = new ObservableField<>();

    public final ObservableField<String> proTitleTxt = new ObservableField<>();
    public final ObservableField<String> proDescTxt = new ObservableField<>();
    public final ObservableField<String> buyBtn = new ObservableField<>();

    public final ObservableBoolean loadingVisible = new ObservableBoolean();

    public final MutableLiveData<Boolean> isSendingLiveData = new MutableLiveData<>();
    private MutableLiveData<String[]> gotoWebViewLiveData;

    public AccountViewModel() {
        LogUtil.d("execute AccountViewModel:");
        userRepository = UserRepository.getInstance();
    }

    /**
     * Each call replaces backLiveData, so an observer on an earlier instance stops getting events.
     * backAction depends on this method having been called first.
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
    
    /**
     * Returns the repository's LiveData as-is, so every holder of it sees the same updates.
     */
    public MutableLiveData<Boolean> userInfoLiveData() {
        return userRepository.getUserInfoLiveData();
    }

    /**
     * Needs showLogoutDialogLiveDate to have been called, since logoutDialogLiveData is only
     * assigned there. The log line also reads the cached user's phone.
     */
    public void logoutAction(boolean isLogout) {
        LogUtil.d("--execute logoutAction:" + UserCache.getInstance().getUser().getPhone() + ",isLogout::" + isLogout);
        logoutDialogLiveData.setValue(isLogout);
    }

    /**
     * Sets isSendingLiveData to true before the request starts. The returned code arrives later
     * through getVeriCodeLiveData.
     */
    public void getVeriCodeAction(String phone) {
        LogUtil.d("account execute getVeriCodeAction:" + phone);
        isSendingLiveData.setValue(true);
        this.userRepository.getVeriCode(phone);
    }

    public void gotoWebViewAction(String title, String url) {
        LogUtil.d("--execute gotoWebViewAction:" + title + ",url::" + url);
        // Observers receive the title at index 0 and the url at index 1.
        String[] args = new String[]{title, url};
        gotoWebViewLiveData.setValue(args);
    }

    public void confirmLogoutAction() {
        LogUtil.d("--execute confirmLogoutAction:" + UserCache.getInstance().getUser().getPhone());
        this.userRepository.logout();
    }

    public void confirmLogoffAction(String phone, String veriCode) {
        LogUtil.d("--execute confirmLogoffAction:" + UserCache.getInstance().getUser().getPhone());
        this.userRepository.logOff(phone, veriCode);
    }

    public MutableLiveData<Boolean> getLogoutLiveData() {
        return this.userRepository.getLogoutLiveData();
    }

    /**
     * Needs payLiveData() to have been called first. It only signals the view and makes no payment
     * request itself.
     */
    public void payAction() {
        this.payLiveData.setValue(true);
    }

    public void getUserInfo() {
        // Turns loading on before the repository call. Nothing in this class turns it off again.
        this.loadingVisible.set(true);
        LogUtil.d("execute getUserInfo:" + UserCache.getInstance().getUser().getPhone());
        this.userRepository.getUserInfo(false);
    }

    public void backAction() {
        backLiveData.setValue(true);
    }


    public MutableLiveData<String> getVeriCodeLiveData() {
        return this.userRepository.getVeriCodeLiveData();
    }
}
