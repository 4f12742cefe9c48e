/*
 * Backs a data-bound login screen: phone and code fields, flags that enable buttons, and LiveData
 * events for navigation and dialogs. Login, phone-number and verification-code requests go to the
 * UserRepository singleton, and the view observes that repository's LiveData for results. The
 * event LiveData fields are created only by their factory methods. The view must call
 * switchLoginLiveData, backLiveData and warnDialogLiveData before the matching action methods set
 * values on them.
 */
package com.valmero.prometronome.login.vm;

import android.text.Editable;
import android.text.TextUtils;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valmero.prometronome.baselib.data.repository.UserRepository;
import com.valmero.prometronome.baselib.util.LogUtil;

public class LoginViewModel extends ViewModel {

    private UserRepository userRepository;

    public MutableLiveData<Boolean> switchLoginLiveData;

    private MutableLiveData<Boolean> backLiveData;

    private MutableLiveData<Boolean> warnDialogLiveData;

    /**
     * Static, so every instance and any other class reading it shares the same sending state.
     */
    public static MutableLiveData<Boolean> sendingLiveData = new MutableLiveData<>();

    public final ObservableField<String> phone = new ObservableField<>();
    public final ObservableField<String> code = new ObservableField<>();
    public final ObservableBoolean loadingVisible = new ObservableBoolean();
    public final ObservableBoolean loginEnable = new ObservableBoolean();
    public final ObservableBoolean isSending = new ObservableBoolean();
    public final ObservableBoolean getCodeEnable = new ObservableBoolean();
    public final ObservableBoolean agreeChecked = new ObservableBoolean();

    public LoginViewModel() {
        LogUtil.d("execute LoginViewModel:");
        userRepository = UserRepository.getInstance();
    }

    /**
     * Each call replaces the field with a fresh LiveData, so only the most recently returned one
     * receives events.
     */
    public MutableLiveData<Boolean> switchLoginLiveData() {
        switchLoginLiveData = new MutableLiveData<>();
        return switchLoginLiveData;
    }

    public MutableLiveData<Boolean> backLiveData() {
        backLiveData = new MutableLiveData<>();
        return backLiveData;
    }

    public MutableLiveData<Boolean> warnDialogLiveData() {
        warnDialogLiveData = new MutableLiveData<>();
        return warnDialogLiveData;
    }

    public MutableLiveData<String> getLoginLiveData() {
        return userRepository.getLoginLiveData();
    }

    public MutableLiveData<String> getVeriCodeLiveData() {
        return userRepository.getVeriCodeLiveData();
    }

    public void loginAction() {
        LogUtil.d("execute loginAction:" + phone.get());
        // Without the agreement ticked, the warning dialog event is posted instead of logging in.
        if (!agreeChecked.get()) {
            warnDialogLiveData.setValue(true);
        } else {
            confrimLogin();
        }
    }

    public void confrimLogin() {
        // Set before the request; nothing in this class clears it again.
        loadingVisible.set(true);
        userRepository.login(phone.get(), code.get());
    }

    public void backAction() {
        backLiveData.setValue(true);
    }

    public void getPhoneNumberAction(String token) {
        LogUtil.d("execute getPhoneNumberAction:" + token);
        userRepository.getPhoneNumber(token);
    }

    public void getVeriCodeAction() {
        LogUtil.d("execute getVeriCodeAction:" + phone.get());
        // Marks sending in both the shared static LiveData and the local flag that
        // afterTextChanged reads.
        sendingLiveData.setValue(true);
        isSending.set(true);
        userRepository.getVeriCode(phone.get());
    }

    public void afterTextChanged(Editable s) {
        LogUtil.d("afterTextChanged::" + s.toString());
        LogUtil.d("afterTextChanged phone::" + phone.get());
        LogUtil.d("afterTextChanged code::" + code.get());
        // Example: empty phone disables both buttons; phone filled with empty code enables only
        // the code button (unless sending); phone and code filled enable login too.
        if (TextUtils.isEmpty(phone.get())) {
            getCodeEnable.set(false);
            loginEnable.set(false);
        } else {
            // Keeps the code button off while a code is being sent, even as the phone text
            // changes.
            if (!isSending.get()) {
                getCodeEnable.set(true);
            }
            if (TextUtils.isEmpty(code.get())) {
                loginEnable.set(false);
            } else {
                loginEnable.set(true);
            }
        }
    }

    public void agreeCheckAction() {
        // Flips the current state, so each tap alternates agreed and not agreed.
        agreeChecked.set(!agreeChecked.get());
    }

    public void switchLoginAction() {
        switchLoginLiveData.setValue(true);
    }

}
