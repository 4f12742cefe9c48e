/*
 * Runs the one-key sign-in screen. onCreate binds the layout to a LoginViewModel and watches three
 * LiveData streams: a login message, a switch request and a back request. A successful login, a
 * switch or a back request ends the screen, and an error message is only toasted. Only after that
 * does it open a choice dialog. The dialog's positive button asks the sign-in SDK for a token and
 * passes it to the view model; its negative button asks for the SMS-code screen, and cancelling it
 * leaves.
 */
package com.valmero.prometronome.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.mobile.auth.AuthnHelper;
import com.valmero.prometronome.baselib.BaseVMActivity;
import com.valmero.prometronome.baselib.util.ToastHelp;
import com.valmero.prometronome.login.R;
import com.valmero.prometronome.login.databinding.ActivityOneKeyLoginBinding;
import com.valmero.prometronome.login.vm.LoginViewModel;

/**
 * One-key login: the sign-in SDK answers a carrier token for this phone's number, and the server
 * turns it into a login. The user may switch to the phone + SMS code login instead.
 */
public class OneKeyLoginActivity extends BaseVMActivity {
    ActivityOneKeyLoginBinding binding;
    LoginViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_one_key_login);
        // viewModel must already have been set by initViewModel at this point; if not, the layout
        // gets null and the observe calls below throw.
        binding.setLoginVM(viewModel);
        // The observers are tied to this activity's lifecycle, so they receive values only while
        // it is started and are dropped when it is destroyed.
        viewModel.getLoginLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                // An empty message means the login succeeded.
                if (TextUtils.isEmpty(msg)) {
                    ToastHelp.showShort(R.string.login_success);
                    finish();
                } else {
                    ToastHelp.showShort(msg);
                }
            }
        });
        viewModel.switchLoginLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean switchLogin) {
                // Only true acts, and false is ignored; finishing after the start keeps this
                // screen off the back stack behind the code login.
                if (switchLogin) {
                    startActivity(new Intent(OneKeyLoginActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
        viewModel.backLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean back) {
                if (back) {
                    finish();
                }
            }
        });
        // The dialog opens only after the observers are attached, so the first login result is
        // never missed.
        showAuthPage();
    }

    @Override
    protected void initViewModel() {
        // Fills the field that onCreate binds to the layout and observes.
        viewModel = getViewModelProvider().get(LoginViewModel.class);
    }

    /**
     * Stands for the SDK's authorisation page: log in with this phone's number, or switch to the
     * code login.
     */
    private void showAuthPage() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.one_key_login_ask)
                .setPositiveButton(R.string.one_key_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The SDK answers through the listener. Its token goes to the view model,
                        // and the outcome comes back through the login LiveData observed in
                        // onCreate.
                        AuthnHelper.getInstance(OneKeyLoginActivity.this).loginAuth(new AuthnHelper.TokenListener() {
                            @Override
                            public void onGetTokenComplete(String token) {
                                viewModel.getPhoneNumberAction(token);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.sms_code_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.switchLoginAction();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, for example with the back key, leaves the screen,
                        // because nothing else is shown on it.
                        finish();
                    }
                })
                .show();
    }
}
