/*
 * Runs a login screen that observes a view model's LiveData and reacts to each event: it closes on
 * success or back, switches to a one-key login screen, shows a warning dialog whose continue
 * button calls confrimLogin, and runs a verification-code countdown. The countdown is a Runnable
 * on a Handler that re-posts itself every second and updates the button text until remainTime
 * reaches zero, then clears the view model's sending flags. The sendingLiveData observer then
 * restores the button and resets remainTime to 60. Two phrases in the login tip become clickable
 * spans that open the agreement or privacy page in WebViewActivity.
 */
package com.valmero.prometronome.login.activity;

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

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.valmero.prometronome.baselib.BaseVMActivity;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.WebViewActivity;
import com.valmero.prometronome.baselib.util.ToastHelp;
import com.valmero.prometronome.baselib.util.UnitUtil;
import com.valmero.prometronome.login.R;
import com.valmero.prometronome.login.databinding.ActivityLoginBinding;
import com.valmero.prometronome.login.vm.LoginViewModel;

public class LoginActivity extends BaseVMActivity {
    ActivityLoginBinding binding;
    LoginViewModel viewModel;
    /**
     * Created on the thread that builds the activity, so timeTask runs on that thread's looper and
     * can update the views directly.
     */
    Handler mHandler = new Handler();
    /**
     * Seconds left in the countdown. It is decremented before it is shown, so the first visible
     * value is 59.
     */
    int remainTime = 60;
    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            // Starting at 60, the first tick shows 59. The sixtieth tick reaches 0 and stops
            // without re-posting, which leaves the label for the sendingLiveData observer to
            // restore.
            remainTime --;
            if (remainTime == 0) {
                viewModel.sendingLiveData.setValue(false);
                viewModel.isSending.set(false);
                return;
            }
            binding.getVerifityCode.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.veri_code_remain_time), remainTime));
            // The task re-posts itself once a second; onDestroy removes any pending post.
            mHandler.postDelayed(this, 1000);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        // Relies on initViewModel having assigned viewModel before this line, since the binding
        // and every observer below use it.
        binding.setLoginVM(viewModel);
        initSpan();
        // An empty or null message means success, so the screen shows a toast and closes; any
        // other text is shown as an error. The loading indicator is hidden in both cases.
        viewModel.getLoginLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                viewModel.loadingVisible.set(false);
                if (TextUtils.isEmpty(msg)) {
                    ToastHelp.showShort(R.string.login_success);
                    finish();
                } else {
                    ToastHelp.showShort(msg + "!!!!!");
                }
            }
        });
        viewModel.sendingLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sending) {
                // While a code is being sent, the button is disabled and shows the sending text.
                // When sending turns false, the label comes back, the button is re-enabled and
                // remainTime is reset so the next countdown starts from 60 again.
                if (sending) {
                    viewModel.getCodeEnable.set(false);
                    binding.getVerifityCode.setText(R.string.code_sending);
                } else {
                    binding.getVerifityCode.setText(R.string.get_verification_code);
                    viewModel.getCodeEnable.set(true);
                    remainTime = 60;
                }
            }
        });
        viewModel.warnDialogLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showDialog) {
               // The emitted value is ignored, and every emission builds and shows a new dialog.
               showWarnDialog();
            }
        });

        viewModel.getVeriCodeLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String response) {
                // An empty response means the code was sent, so the first countdown tick is
                // scheduled one second later. Any other text is an error: clearing the sending
                // flags here also fires the reset in the sendingLiveData observer.
                if (TextUtils.isEmpty(response)) {
                    mHandler.postDelayed(timeTask, 1000);
                } else {
                    viewModel.sendingLiveData.setValue(false);
                    viewModel.isSending.set(false);
                    ToastHelp.showShort(response + "");
                }
            }
        });
        viewModel.switchLoginLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean switchLogin) {
                if (switchLogin) {
                    // The screen finishes after starting the other one, so back does not return
                    // here.
                    startActivity(new Intent(LoginActivity.this, OneKeyLoginActivity.class));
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
    }

    @Override
    protected void initViewModel() {
        viewModel = getViewModelProvider().get(LoginViewModel.class);
    }

    @Override
    protected void onDestroy() {
        // The pending tick is removed first so it cannot fire after the state below is reset.
        mHandler.removeCallbacks(timeTask);
        // The countdown ends with this screen, so the shared sending state is cleared for the next
        // one.
        viewModel.sendingLiveData.setValue(false);
        viewModel.isSending.set(false);
        super.onDestroy();
    }

    public void initSpan() {
        TextView view = binding.loginTip;
        // The spannable copies the tip's current text, so the offsets that buildSpan finds with
        // indexOf line up with it.
        SpannableString spannableString = new SpannableString(view.getText());

        String agreement;
        String privacy;
        {
            agreement = ProMetronomeApplication.getInstance().getResString(R.string.login_agreement_click);
            privacy = ProMetronomeApplication.getInstance().getResString(R.string.login_privacy_click);
        }
        // The type values 1 and 2 choose between the agreement page and the privacy page in
        // gotoWebView.
        buildSpan(view, spannableString, agreement, 1);
        buildSpan(view, spannableString, privacy, 2);
        view.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public SpannableString buildSpan(TextView view, SpannableString spannableString, String str, final int type) {
        // Only the first match of str is linked, and end is exclusive. For example, "X" in "Agree
        // to X and Y" gives start 9 and end 10.
        int start = view.getText().toString().indexOf(str);
        int end = start + str.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                avoidHintColor(view);
                gotoWebView(type);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links are drawn in the enabled-button color, with no underline and no shadow.
                ds.setColor(getResources().getColor(R.color.login_btn_enable_bg));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void avoidHintColor(View view) {
        // A transparent highlight hides the background that LinkMovementMethod paints behind a
        // pressed link.
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }

    private void gotoWebView(int type) {
        Intent intent = new Intent(this, WebViewActivity.class);
        String title = "";
        String url = "";
        // A type other than 1 or 2 leaves the title and URL as empty strings.
        switch (type) {
            case 1: {
                title = ProMetronomeApplication.getInstance().getResources().getString(R.string.agreement_click);
                url = "https://www.app.example/terms_of_service_cn.html";
                break;
            }
            case 2: {
                title = ProMetronomeApplication.getInstance().getResources().getString(R.string.privacy_click);
                url = "https://www.app.example/privacy_cn.html";
                break;
            }
        }

        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    private void showWarnDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.login_warn_dialog, null, false);
        TextView warnAgreement = view.findViewById(R.id.warn_dialog_agreement);
        TextView warnPrivacy = view.findViewById(R.id.warn_dialog_privacy);
        ImageView close = view.findViewById(R.id.dialog_close_icon);
        TextView tvGoOn = view.findViewById(R.id.warn_dialog_go_on);

        // The dialog is 80% of the screen width, so 1080 px becomes 864; the height comes from a
        // dimension resource.
        final Dialog warnDialog = buildDialog(this, view, (int) (UnitUtil.getScreenWidth() * 0.8),
                ProMetronomeApplication.getInstance().getResDimen(R.dimen.logoff_dialog_height));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
            }
        });
        warnAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.show(LoginActivity.this, ProMetronomeApplication.getInstance().getResString(R.string.agreement_click),
                        "https://www.app.example/terms_of_service_cn.html");
            }
        });

        warnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.show(LoginActivity.this, ProMetronomeApplication.getInstance().getResString(R.string.privacy_click),
                        "https://www.app.example/privacy_cn.html");
            }
        });

        tvGoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                // Login continues only through this button; the close icon just dismisses the
                // dialog.
                viewModel.confrimLogin();
            }
        });

        warnDialog.show();
    }

    public Dialog buildDialog(Context context, View inflate, int width, int height) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(inflate);
        // Neither a touch outside nor the back key cancels the dialog, so it can only be left
        // through the close or continue buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        // Color 0 makes the window background transparent so only the inflated layout shows. The
        // dialog is centered at the requested size, which is applied after setContentView.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(width, height);
        return dialog;
    }
}
