/*
 * Shows the signed-in user's account screen and drives the logout and account-deletion flows from
 * an AccountViewModel. onCreate binds the view model, fills the Pro membership area from the
 * cached user, requests fresh user info, and registers observers that turn view-model events into
 * navigation, dialogs and countdown updates. Deletion runs through two dialogs: a warning first,
 * then a form that asks for phone and verification code. The getVeriCode field, mHandler and
 * remainTime are shared between that form, the code observers and timeTask, which ticks the resend
 * countdown once per second.
 */
package com.valmero.prometronome.activity;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.valmero.android.prometronome.R;
import com.valmero.android.prometronome.databinding.ActivityAccountBinding;
import com.valmero.prometronome.ProMetronomeApplication;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.util.CommonUtil;
import com.valmero.prometronome.util.ToastHelp;
import com.valmero.prometronome.util.UnitUtil;
import com.valmero.prometronome.util.UserCache;
import com.valmero.prometronome.vm.AccountViewModel;

public class AccountActivity extends BaseVMActivity {
    AccountViewModel viewModel;
    ActivityAccountBinding binding;
    /**
     * Resend-code button of the deletion form. It is null until showLogoffConfirmDialog runs, then
     * points at that dialog's button so the observers below and timeTask can relabel it.
     */
    Button getVeriCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run initViewModel through BaseVMActivity, so viewModel is set
        // before it is handed to the binding here.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_account);
        binding.setAccountVM(viewModel);
        // The loading indicator stays on until userInfoLiveData reports, whether the refresh
        // succeeded or not.
        viewModel.loadingVisible.set(true);
        // A cached user lets the screen render at once with a masked phone. getUserInfo below then
        // refreshes it, and initView runs again on success.
        if (UserCache.getInstance().getUser() != null) {
            viewModel.phone.set(CommonUtil.maskPhone(UserCache.getInstance().getUser().getPhone()));
            initView();
        }
        viewModel.getUserInfo();
        viewModel.backLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean s) {
                if (s) {
                    finish();
                }
            }
        });

        viewModel.payLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean s) {
                if (s) {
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

        // true opens the logout dialog, false starts the two-step account-deletion dialogs.
        viewModel.showLogoutDialogLiveDate().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean s) {
                if (s) {
                    showLogoutDialog();
                } else {
                    showLogoffDialog();
                }

            }
        });

        // Fires after confirmLogoutAction from the logout dialog; a true result returns to the
        // main screen.
        viewModel.getLogoutLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    MainActivity.gotoMain(AccountActivity.this);
                }
            }
        });

        // The array carries the page title at index 0 and the URL at index 1, so it needs at least
        // two entries.
        viewModel.gotoWebViewLiveData().observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(String[] strings) {
                WebViewActivity.show(AccountActivity.this, strings[0], strings[1]);
            }
        });

        // Only the true case is handled here; the normal label comes back through the
        // verification-code observer or timeTask.
        viewModel.isSendingLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    // The button exists only once the deletion form has been shown.
                    if (getVeriCode != null) {
                        getVeriCode.setText(R.string.code_sending);
                    }
                }
            }
        });

        viewModel.getVeriCodeLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // An empty or null message means the code was sent. Pending ticks are removed
                // first so repeated successes never run two countdowns at once, and with
                // remainTime back at 60 the first tick after one second shows 59.
                if (TextUtils.isEmpty(s)) {
                    mHandler.removeCallbacks(timeTask);
                    remainTime = 60;
                    mHandler.postDelayed(timeTask, 1000);
                } else {
                    ToastHelp.showShort(s + "");
                    if (getVeriCode != null) {
                        getVeriCode.setText(R.string.get_verification_code);
                    }
                }
            }
        });
    }

    /**
     * Fills the Pro membership area in one of three states, checked in order: active Pro, expired,
     * never bought. isPro wins over isExpire when both hold. The first two states read the end
     * date from the cached user's VIP record, so they need a cached user with VIP data; the last
     * uses fixed strings only. Every branch sets badge, button, title, description and the
     * selected state of accountProLayout, so a rerun after a refresh fully replaces the previous
     * state.
     */
    public void initView() {
        if (UserCache.getInstance().isPro()) {
            Drawable nav_up = ProMetronomeApplication.getInstance().getResources().getDrawable(R.drawable.iap_pro_badge);
            // Active members get the badge drawn to the right of the phone number, 8 dp from the
            // text.
            binding.accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
            binding.accountPhone.setCompoundDrawablePadding(UnitUtil.dp2px(8));

            viewModel.buyBtn.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_repay));
            viewModel.proTitleTxt.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_title_already));
            String date = CommonUtil.dateConvert(UserCache.getInstance().getUser().getVip().getEndDate(), "yyyy年MM月dd日");
            // The formatted end date is substituted into the already-Pro description string.
            String des = String.format(ProMetronomeApplication.getInstance().getResString(R.string.prop_desp_already), date);
            viewModel.proDescTxt.set(des);
            binding.accountProLayout.setSelected(true);

        } else if (UserCache.getInstance().isExpire()) {
            // The badge is cleared explicitly because initView can run again after the membership
            // state changed.
            binding.accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewModel.buyBtn.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_repay));
            viewModel.proTitleTxt.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_title_not));
            String date = CommonUtil.dateConvert(UserCache.getInstance().getUser().getVip().getEndDate(), "yyyy年MM月dd日");
            String des = String.format(ProMetronomeApplication.getInstance().getResString(R.string.prop_desp_expried), date);
            viewModel.proDescTxt.set(des);

            binding.accountProLayout.setSelected(false);
        } else {
            binding.accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewModel.buyBtn.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_pay));
            viewModel.proTitleTxt.set(ProMetronomeApplication.getInstance().getResString(R.string.pro_title_not));
            viewModel.proDescTxt.set(ProMetronomeApplication.getInstance().getResString(R.string.prop_desp_not));
            binding.accountProLayout.setSelected(false);

        }
    }


    /**
     * Called from BaseVMActivity.onCreate. The provider is scoped to this activity, so the same
     * AccountViewModel comes back across configuration changes.
     */
    @Override
    protected void initViewModel() {
        viewModel = getViewModelProvider().get(AccountViewModel.class);
    }

    /**
     * Logout confirmation that neither back nor an outside tap closes; only cancel or confirm do.
     * Confirm asks the view model to log out, and the result arrives through getLogoutLiveData.
     */
    private void showLogoutDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.logout_dialog, null, false);
        TextView title = dialogView.findViewById(R.id.logout_dialog_title);
        TextView desc = dialogView.findViewById(R.id.logout_dialog_desc);
        TextView cancel = dialogView.findViewById(R.id.logout_dialog_canel);
        TextView confrim = dialogView.findViewById(R.id.logout_dialog_confrim);
        Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.confirmLogoutAction();
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        // The width is 80% of L.screenWidthPx() and the height wraps the content, unlike
        // buildDialog, which takes a fixed height.
        window.setLayout((int) (L.screenWidthPx() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * First deletion step: a warning whose highlighted part is painted red. Cancel and the close
     * icon only dismiss it; confirm dismisses it and opens the form in showLogoffConfirmDialog.
     */
    private void showLogoffDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.logoff_dialog, null, false);
        TextView desc = dialogView.findViewById(R.id.logoff_dialog_desc);
        TextView cancel = dialogView.findViewById(R.id.logoff_dialog_canel);
        TextView confrim = dialogView.findViewById(R.id.logoff_dialog_confirm);
        ImageView closeIcon = dialogView.findViewById(R.id.dialog_close_icon);

        String txt = ProMetronomeApplication.getInstance().getResString(R.string.logoff_dialog_desc);
        String warnTxt = ProMetronomeApplication.getInstance().getResString(R.string.logoff_dialog_desc_warn);
        // The warning string has to occur inside the description, since its indexOf position is
        // the span start. For example, a 10-character warning found at index 12 gives end 22 and
        // colors characters 12 to 21.
        int start = txt.indexOf(warnTxt);
        int end = start + warnTxt.length();
        SpannableString spannableString = new SpannableString(txt);
        spannableString.setSpan(new ForegroundColorSpan(ProMetronomeApplication.getInstance().getResColor(R.color.action_red_bg)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        desc.setText(spannableString);
        Dialog dialog = buildDialog(this, dialogView, (int) (L.screenWidthPx() * 0.8), ProMetronomeApplication.getInstance().getResDimen(R.dimen.logoff_dialog_height));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLogoffConfirmDialog();

            }
        });

        dialog.show();
    }

    /**
     * Second deletion step: a form with phone, code and a resend button. The button is stored in
     * the getVeriCode field so the code observers and timeTask relabel this dialog's button.
     * Confirm starts disabled and is enabled only while both fields hold text.
     */
    private void showLogoffConfirmDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.logoff_confirm_dialog, null, false);
        TextView cancel = dialogView.findViewById(R.id.logoff_dialog_canel);
        TextView confrim = dialogView.findViewById(R.id.logoff_dialog_confirm);
        ImageView closeIcon = dialogView.findViewById(R.id.dialog_close_icon);
        EditText phoneExt = dialogView.findViewById(R.id.phone);
        EditText codeExt = dialogView.findViewById(R.id.code);
        getVeriCode = dialogView.findViewById(R.id.get_verifityCode);
        Dialog dialog = buildDialog(this, dialogView, (int) (L.screenWidthPx() * 0.8), ProMetronomeApplication.getInstance().getResDimen(R.dimen.logoff_confirm_dialog_height));
        confrim.setEnabled(false);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Both watchers apply the same check, so editing either field re-evaluates the pair.
        phoneExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(codeExt.getText()) || TextUtils.isEmpty(phoneExt.getText())) {
                    confrim.setEnabled(false);
                } else {
                    confrim.setEnabled(true);
                }
            }
        });

        codeExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(codeExt.getText()) || TextUtils.isEmpty(phoneExt.getText())) {
                    confrim.setEnabled(false);
                } else {
                    confrim.setEnabled(true);
                }
            }
        });

        getVeriCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone only shows the hint toast. Otherwise the typed number goes to the
                // view model, and the outcome arrives through isSendingLiveData and
                // getVeriCodeLiveData.
                if (TextUtils.isEmpty(phoneExt.getText())) {
                    ToastHelp.showShort(R.string.login_phone_hint);
                } else {
                    viewModel.getVeriCodeAction(phoneExt.getText().toString());
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed number is compared with the full phone in the user cache, not the
                // masked one on screen, and must match exactly. On a mismatch a warning is shown
                // and the form stays open.
                if (UserCache.getInstance().getUser().getPhone().equals(phoneExt.getText().toString())) {
                    viewModel.confirmLogoffAction(phoneExt.getText().toString(), codeExt.getText().toString());
                    dialog.dismiss();
                } else {
                    ToastHelp.showShort(R.string.logoff_phone_warn);
                }
            }
        });
        dialog.show();
    }


    /**
     * Created together with the activity, so ticks run on the thread that built it.
     */
    Handler mHandler = new Handler();
    /**
     * Seconds left in the resend countdown; it is set back to 60 when the countdown finishes or
     * restarts.
     */
    int remainTime = 60;
    /**
     * Countdown tick: decrement, then either show the remaining seconds and post itself again in
     * one second, or at zero restore the button label and stop. Starting from 60 the label reads
     * 59, 58 down to 1, and the label resets on the 60th tick, about a minute after the code was
     * sent.
     */
    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            remainTime--;
            if (remainTime == 0) {
                getVeriCode.setText(R.string.get_verification_code);
                remainTime = 60;
            } else {
                getVeriCode.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.veri_code_remain_time), remainTime));
                mHandler.postDelayed(timeTask, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pending ticks are dropped so timeTask never touches the button after the screen is gone.
        mHandler.removeCallbacks(timeTask);
        super.onDestroy();
    }

    /**
     * Builds a centered, transparent-backed dialog of the given size that neither back nor an
     * outside tap can dismiss. It is returned unshown so callers can attach listeners before
     * calling show.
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
