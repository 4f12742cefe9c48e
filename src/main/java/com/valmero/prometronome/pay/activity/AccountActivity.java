/*
 * Shows the signed-in user's account screen and turns view-model events into navigation, dialogs
 * and a countdown for a verification-code button. onCreate binds AccountViewModel, fills the view
 * from the cached user if one exists, then asks the view model for fresh user info and observes
 * its LiveData streams for back, pay, logout, web page and code-sending results. initView picks
 * one of three membership states (pro, expired, neither) and pushes the matching texts into the
 * view model's observable fields. Logging off takes two dialogs: a warning dialog, then a confirm
 * dialog whose verification button is kept in a field so the shared countdown Runnable can update
 * it.
 */
package com.valmero.prometronome.pay.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.valmero.prometronome.baselib.BaseVMActivity;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.RouterHelper;
import com.valmero.prometronome.baselib.WebViewActivity;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.baselib.util.ToastHelp;
import com.valmero.prometronome.baselib.util.UnitUtil;
import com.valmero.prometronome.baselib.util.UserCache;
import com.valmero.prometronome.login.WXUtil;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.pay.databinding.ActivityAccountBinding;
import com.valmero.prometronome.pay.vm.AccountViewModel;

public class AccountActivity extends BaseVMActivity {

    /**
     * Created in onCreate by DataBindingUtil; initView reads its views, so initView must not run
     * before setContentView.
     */
    ActivityAccountBinding binding;

    /**
     * Set in initViewModel and read in onCreate, where it is passed to the binding and observed,
     * so it must be set before onCreate's body runs.
     */
    AccountViewModel viewModel;

    /**
     * Runs timeTask on the thread that created the activity, so the button text can be changed
     * directly inside the Runnable.
     */
    Handler mHandler = new Handler();

    /**
     * Reassigned each time showLogoffConfirmDialog runs, so the countdown always writes to the
     * button of the most recent confirm dialog; it stays null until that dialog is first built.
     */
    Button getVeriCode;
    /**
     * Seconds left in the countdown. Starting from 60, the first tick one second after posting
     * shows 59 and the last shows 1; the tick that reaches 0 restores the button label and sets
     * this back to 60 without posting again, about 60 seconds after the start.
     */
    int remainTime = 60;

    // Verification code countdown, ticking once per second until it resets to 60
    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            remainTime--;
            if (remainTime == 0) {
                getVeriCode.setText(R.string.get_verification_code);
                remainTime = 60;
                return;
            }
            getVeriCode.setText(
                    String.format(ProMetronomeApplication.getInstance().getResString(R.string.veri_code_remain_time),remainTime));
            // Each run posts itself again, so the countdown continues only until the zero branch
            // returns early or onDestroy removes the callback.
            mHandler.postDelayed(timeTask, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with WeChat through WXUtil before any view is set up.
        WXUtil.getInstance().regToWx();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_account);
        binding.setAccountVM(viewModel);
        // The loading indicator stays on until userInfoLiveData emits, whether or not that
        // emission is true.
        viewModel.loadingVisible.set(true);
        // With no cached user, initView is skipped here and runs only if the later user-info
        // result is true; this avoids reading a null user's phone or VIP data.
        if (UserCache.getInstance().getUser() != null) {
            viewModel.phone.set(CommonUtil.maskPhone(UserCache.getInstance().getUser().getPhone()));
            initView();
        }
        // Always called, even when a cached user was shown, so the membership state is refreshed
        // and initView may run a second time.
        viewModel.getUserInfo();
        viewModel.backLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean)
                    finish();
            }
        });
        viewModel.payLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    startActivity(new Intent(AccountActivity.this, PayActivity.class));
                }
            }
        });
        viewModel.userInfoLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    initView();
                }
                viewModel.loadingVisible.set(false);
            }
        });

        // True opens the logout dialog; false opens the first of the two log-off dialogs.
        viewModel.showLogoutDialogLiveDate().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showLogout) {
                if (showLogout)
                    showLogoutDialog();
                else {
                    showLogoffDialog();
                }
            }
        });
        viewModel.getLogoutLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    RouterHelper.gotoMain();
                }
            }
        });
        viewModel.gotoWebViewLiveData().observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(String[] url) {
                // Expects an array with at least two entries: index 0 and index 1 are passed in
                // that order to WebViewActivity.show.
                WebViewActivity.show(AccountActivity.this, url[0], url[1]);
            }
        });

        viewModel.isSendingLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only a true value changes the label; false is ignored because the result arrives
                // separately through getVeriCodeLiveData.
                if (aBoolean) {
                    if (getVeriCode != null)
                        getVeriCode.setText(R.string.code_sending);
                }
            }
        });
        viewModel.getVeriCodeLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // An empty result means the code was sent; otherwise it is an error message
                if (TextUtils.isEmpty(s)) {
                    // Removing any pending tick first keeps two countdowns from running at once,
                    // which would subtract two seconds per second.
                    mHandler.removeCallbacks(timeTask);
                    remainTime = 60;
                    mHandler.postDelayed(timeTask, 1000);
                } else {
                    // Appending an empty string turns a null message into the text null instead of
                    // passing null to the toast.
                    ToastHelp.showShort(s + "");
                    if (getVeriCode != null)
                        getVeriCode.setText(R.string.get_verification_code);
                }
            }
        });
    }

    /**
     * Called from onCreate and again after a successful user-info load, so every branch sets or
     * clears the phone badge and the selected state explicitly; otherwise a badge set on the first
     * call would remain after the state changes.
     */
    public void initView() {
        if (UserCache.getInstance().isPro()) {
            Drawable drawable = ProMetronomeApplication.getInstance().getResources()
                    .getDrawable(R.drawable.iap_pro_badge);
            // Puts the pro badge on the right side of the phone text, with 8 dp converted to
            // pixels as the gap.
            binding.accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            binding.accountPhone.setCompoundDrawablePadding(UnitUtil.dp2px(8));
            viewModel.buyBtn.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_repay));
            viewModel.proTitleTxt.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_title_already));
            // Formats the VIP end date with the given pattern and inserts the result into the pro
            // description; this branch assumes the cached user has VIP data.
            String endDate = CommonUtil.dateConvert(UserCache.getInstance().getUser().getVip().getEndDate(), "yyyy年MM月dd日");
            String placeString = ProMetronomeApplication.getInstance().getResString(R.string.prop_desp_already);
            String descripeString = String.format(placeString, endDate);
            viewModel.proDescTxt.set(descripeString);
            binding.accountProLayout.setSelected(true);
        } else if (UserCache.getInstance().isExpire()) {
            binding.accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewModel.buyBtn.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_repay));
            viewModel.proTitleTxt.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_title_not));
            String endDate = CommonUtil.dateConvert(UserCache.getInstance().getUser().getVip().getEndDate(), "yyyy年MM月dd日");
            String placeString = ProMetronomeApplication.getInstance().getResString(R.string.prop_desp_expried);
            String descripeString = String.format(placeString, endDate);
            viewModel.proDescTxt.set(descripeString);
            binding.accountProLayout.setSelected(false);
        } else {
            binding.accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewModel.buyBtn.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_pay));
            viewModel.proTitleTxt.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_title_not));
            viewModel.proDescTxt.set(ProMetronomeApplication.getInstance().getResString(R.string.prop_desp_not));
            binding.accountProLayout.setSelected(false);
        }
    }

    @Override
    protected void initViewModel() {
        viewModel = getViewModelProvider().get(AccountViewModel.class);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick runs after the activity is gone.
        mHandler.removeCallbacks(timeTask);
        super.onDestroy();
    }

    /**
     * Builds the dialog by hand instead of with buildDialog because its height is WRAP_CONTENT
     * rather than a fixed dimension; like buildDialog, it can only be closed through its buttons.
     */
    private void showLogoutDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.logout_dialog, null, false);
        TextView titile = view.findViewById(R.id.logout_dialog_title);
        TextView desc = view.findViewById(R.id.logout_dialog_desc);
        TextView cancel = view.findViewById(R.id.logout_dialog_canel);
        TextView confirm = view.findViewById(R.id.logout_dialog_confrim);
        Dialog logoutDialog = new Dialog(this, R.style.Theme_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the view model to log out; the result arrives through getLogoutLiveData,
                // which returns to the main screen when true.
                viewModel.confirmLogoutAction();
                logoutDialog.dismiss();
            }
        });
        logoutDialog.setContentView(view);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setCancelable(false);
        Window window = logoutDialog.getWindow();
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout's own
        // background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        // The width is 80 percent of the screen width, truncated to int: on a 1080-pixel-wide
        // screen it is 864 pixels.
        window.setLayout((int) (UnitUtil.getScreenWidth() * 0.80),
                ActionBar.LayoutParams.WRAP_CONTENT);
        logoutDialog.show();
    }

    /**
     * First log-off step: shows a warning and moves on to the confirm dialog only through the
     * confirm button; the close icon and cancel both just dismiss it.
     */
    private void showLogoffDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.logoff_dialog, null, false);
        TextView desc = view.findViewById(R.id.logoff_dialog_desc);
        TextView cancel = view.findViewById(R.id.logoff_dialog_canel);
        TextView confirm = view.findViewById(R.id.logoff_dialog_confirm);
        ImageView close_icon = view.findViewById(R.id.dialog_close_icon);
        String descStr = ProMetronomeApplication.getInstance().getResString(R.string.logoff_dialog_desc);

        // Highlight the warning part of the description in red
        String proStr = ProMetronomeApplication.getInstance().getResString(R.string.logoff_dialog_desc_warn);
        int index = descStr.indexOf(proStr);
        // The span covers the warning substring inside the full description: if the warning starts
        // at index 10 and is 6 characters long, the red span runs from 10 to 16.
        int last = index + proStr.length();
        SpannableString spannableString = new SpannableString(descStr);
        spannableString.setSpan(new ForegroundColorSpan(ProMetronomeApplication.getInstance().getResColor(R.color.action_red_bg)), index, last, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        desc.setText(spannableString);
        Dialog logoffDialog = buildDialog(this, view, (int) (UnitUtil.getScreenWidth() * 0.80), ProMetronomeApplication.getInstance().getResDimen(R.dimen.logoff_dialog_height));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoffDialog.dismiss();
            }
        });

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoffDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the next dialog is shown so the two do not stack.
                logoffDialog.dismiss();
                showLogoffConfirmDialog();
            }
        });
        logoffDialog.show();
    }

    /**
     * Second log-off step: the user types a phone number and a verification code, and can request
     * a code from the button here, whose label is driven by timeTask and the sending observers.
     */
    private void showLogoffConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.logoff_confirm_dialog, null, false);
        TextView cancel = view.findViewById(R.id.logoff_dialog_canel);
        TextView confirm = view.findViewById(R.id.logoff_dialog_confirm);
        ImageView close_icon = view.findViewById(R.id.dialog_close_icon);
        EditText phoneExt = view.findViewById(R.id.phone);
        EditText codeExt = view.findViewById(R.id.code);
        getVeriCode = view.findViewById(R.id.get_verifityCode);
        Dialog logoffConfirmDialog = buildDialog(this, view, (int) (UnitUtil.getScreenWidth() * 0.80), ProMetronomeApplication.getInstance().getResDimen(R.dimen.logoff_confirm_dialog_height));
        // Starts disabled because both fields are empty; the two text watchers below enable it
        // only when both hold text.
        confirm.setEnabled(false);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoffConfirmDialog.dismiss();
            }
        });
        phoneExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both watchers run the same check because either field can change last, and
                // clearing either one must disable the button again.
                if (!TextUtils.isEmpty(codeExt.getText()) && !TextUtils.isEmpty(phoneExt.getText()))
                    confirm.setEnabled(true);
                else
                    confirm.setEnabled(false);
            }
        });

        codeExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(codeExt.getText()) && !TextUtils.isEmpty(phoneExt.getText()))
                    confirm.setEnabled(true);
                else
                    confirm.setEnabled(false);
            }
        });

        getVeriCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone field shows the phone hint and sends no request.
                if (TextUtils.isEmpty(phoneExt.getText())) {
                    ToastHelp.showShort(R.string.login_phone_hint);
                    return;
                }
                viewModel.getVeriCodeAction(phoneExt.getText().toString());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoffConfirmDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the typed number with the full cached phone, not the masked one shown
                // on screen, and without trimming; on a mismatch a warning is shown and the dialog
                // stays open.
                if (!UserCache.getInstance().getUser().getPhone().equals(phoneExt.getText().toString())) {
                    ToastHelp.showShort(R.string.logoff_phone_warn);
                    return;
                }
                // Sends the typed phone and code to the view model, then dismisses the dialog
                // without waiting for the result.
                viewModel.confirmLogoffAction(phoneExt.getText().toString(),codeExt.getText().toString());
                logoffConfirmDialog.dismiss();
            }
        });
        logoffConfirmDialog.show();
    }

    /**
     * Creates a centered, transparent-backed dialog of a fixed size in pixels that the back key
     * and outside touches do not close, so the caller must attach a dismiss action to one of its
     * views; it returns the dialog unshown.
     */
    public Dialog buildDialog(Context context, View view, int width, int height) {
        Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setLayout(width, height);
        return dialog;
    }

}
