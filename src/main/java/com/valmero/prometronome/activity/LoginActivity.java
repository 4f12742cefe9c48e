/*
 * Runs the phone-and-code login screen on top of a LoginViewModel. onCreate binds the view model,
 * makes the agreement and privacy phrases in the tip text clickable, and observes view-model
 * events for login results, code sending, the consent warning and screen switches. The resend
 * countdown is split between the instance fields mHandler, remainTime and timeTask and the static
 * LoginViewModel.sendingLiveData. Its false value is what re-enables the code button and resets
 * the countdown.
 */
package com.valmero.prometronome.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.valmero.android.prometronome.R;
import com.valmero.android.prometronome.databinding.ActivityLoginBinding;
import com.valmero.prometronome.ProMetronomeApplication;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.util.ToastHelp;
import com.valmero.prometronome.vm.LoginViewModel;

public class LoginActivity extends BaseVMActivity {
    LoginViewModel viewModel;
    ActivityLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs initViewModel, so viewModel exists before the binding receives it.
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        binding.setLoginVM(viewModel);
        initSpan();
        // An empty or null message means success: a toast, then the screen closes. Any other text
        // is an error shown with the suffix appended. The loading indicator is hidden in both
        // cases.
        viewModel.getLoginLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                viewModel.loadingVisible.set(false);
                if(TextUtils.isEmpty(s)){
                    ToastHelp.showShort(R.string.login_success);
                    finish();
                }else {
                    ToastHelp.showShort(s+"!!!!!");
                }
            }
        });
        // sendingLiveData is static, so this observer sees changes made by any screen. The false
        // case is the one place that restores the label, re-enables the button and resets
        // remainTime to 60.
        LoginViewModel.sendingLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    viewModel.getCodeEnable.set(false);
                    binding.getVerifityCode.setText(R.string.code_sending);
                } else {
                    binding.getVerifityCode.setText(R.string.get_verification_code);
                    viewModel.getCodeEnable.set(true);
                    remainTime = 60;
                }
            }
        });
        // The dialog opens for any emitted value, true or false.
        viewModel.warnDialogLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                showWarnDialog();
            }
        });
        viewModel.getVeriCodeLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Empty means the code was sent and the countdown begins; its first tick after one
                // second shows 59.
                if (TextUtils.isEmpty(s)) {
                    mHandler.postDelayed(timeTask, 1000);
                } else {
                    // An error ends the sending state, which through the observer above restores
                    // and re-enables the button.
                    LoginViewModel.sendingLiveData.setValue(false);
                    viewModel.isSending.set(false);
                    ToastHelp.showShort(s+"");
                }
            }
        });

        // Switching to one-key login replaces this screen instead of stacking on top of it.
        viewModel.switchLoginLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(aBoolean){
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, OneKeyLoginActivity.class));
                    finish();
                }
            }
        });

        viewModel.backLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean s) {
                if(s){
                    finish();
                }
            }
        });
    }


    @Override
    protected void initViewModel() {
        viewModel = getViewModelProvider().get(LoginViewModel.class);
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are dropped so timeTask never runs after the screen is gone.
        mHandler.removeCallbacks(timeTask);
        // The countdown ends with this screen, so the shared sending state is cleared for the next
        // one.
        LoginViewModel.sendingLiveData.setValue(false);
        viewModel.isSending.set(false);
        super.onDestroy();
    }


    /**
     * Turns the agreement and privacy phrases of loginTip into links: type 1 opens the agreement
     * page and type 2 the privacy page. Both spans go onto the same SpannableString before it is
     * set, and LinkMovementMethod is what lets a ClickableSpan receive taps.
     */
    public void initSpan() {
        TextView loginTip = binding.loginTip;
        SpannableString spannableString = new SpannableString(loginTip.getText());
        String agreementString = ProMetronomeApplication.getInstance().getResString(R.string.login_agreement_click);
        String privacyString = ProMetronomeApplication.getInstance().getResString(R.string.login_privacy_click);
        buildSpan(loginTip, spannableString, agreementString, 1);
        buildSpan(loginTip, spannableString, privacyString, 2);
        loginTip.setText(spannableString);
        loginTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The position is found in the TextView's current text, which must still be the text the
     * SpannableString was made from; initSpan keeps that true by setting the text only after both
     * calls. The phrase must occur in that text. The passed SpannableString is changed in place
     * and also returned.
     */
    public SpannableString buildSpan(TextView tipTxt, SpannableString spannableString, String spanTxt, int type) {
        int start = tipTxt.getText().toString().indexOf(spanTxt);
        int end = start + spanTxt.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                avoidHintColor(widget);
                gotoWebView(type);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links use the enabled-login-button color, with no underline or shadow.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.login_btn_enable_bg));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    //点击后去掉背景色
    private void avoidHintColor(View view) {
        if (view instanceof TextView)
            ((TextView) view).setHighlightColor(getResources().getColor(android.R.color.transparent));
    }



    /**
     * Maps 1 to the agreement page and 2 to the privacy page, passed to WebViewActivity as the
     * title and url extras. Any other type leaves both empty.
     */
    private void gotoWebView(int type) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        String title = "";
        String url = "";
        switch (type) {
            case 1:
                title = ProMetronomeApplication.getInstance().getResources().getString(R.string.agreement_click);
                url = "https://www.vendor.example/terms_of_service_cn.html";
                break;
            case 2:
                title = ProMetronomeApplication.getInstance().getResources().getString(R.string.privacy_click);
                url = "https://www.vendor.example/privacy_cn.html";
                break;
        }
        webViewIntent.putExtra("title", title);
        webViewIntent.putExtra("url", url);
        startActivity(webViewIntent);
    }

    /**
     * Consent warning: the two links open their pages while the dialog stays up, the close icon
     * dismisses it, and go-on dismisses it before calling confrimLogin.
     */
    private void showWarnDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.login_warn_dialog, null, false);
        TextView aTxt = dialogView.findViewById(R.id.warn_dialog_agreement);
        TextView pTxt = dialogView.findViewById(R.id.warn_dialog_privacy);
        ImageView closeIcon = dialogView.findViewById(R.id.dialog_close_icon);
        TextView goOnTxt = dialogView.findViewById(R.id.warn_dialog_go_on);
        // The height reuses the logoff dialog dimension.
        Dialog dialog = buildDialog(this, dialogView, (int) (L.screenWidthPx() * 0.8), ProMetronomeApplication.getInstance().getResDimen(R.dimen.logoff_dialog_height));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        aTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.show(LoginActivity.this, ProMetronomeApplication.getInstance().getResString(R.string.agreement_click),"https://www.vendor.example/terms_of_service_cn.html");
            }
        });
        pTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.show(LoginActivity.this, ProMetronomeApplication.getInstance().getResString(R.string.privacy_click),"https://www.vendor.example/privacy_cn.html");
            }
        });

        goOnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                viewModel.confrimLogin();

            }
        });
        dialog.show();
    }

    Handler mHandler = new Handler();
    int remainTime = 60;
    /**
     * Countdown tick: from 60 the label reads 59 down to 1, and on the 60th tick the sending state
     * is set false. The sendingLiveData observer then restores the label, re-enables the button
     * and resets remainTime, so this branch does not reset it itself.
     */
    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            remainTime--;
            if (remainTime == 0) {
                LoginViewModel.sendingLiveData.setValue(false);
                viewModel.isSending.set(false);
            } else {
                binding.getVerifityCode.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.veri_code_remain_time), remainTime));
                mHandler.postDelayed(timeTask, 1000);
            }
        }
    };


    /**
     * Same construction as in AccountActivity: centered, transparent background, fixed size, not
     * dismissible by back or an outside tap, returned unshown.
     */
    public Dialog buildDialog(Context context, View contentView, int width, int height) {
        Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setLayout(width, height);
        return dialog;
    }
}
