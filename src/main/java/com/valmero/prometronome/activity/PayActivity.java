/*
 * Shows the Pro purchase screen. It has a pager of feature images with a matching title and
 * description, a row of product tiles built from the view model's product list, a WeChat/Alipay
 * toggle and a redemption-code dialog. onCreate connects each view model LiveData stream to an
 * observer, so products, pay type, login prompts, redemption replies and order info all arrive as
 * callbacks. Alipay results come back through payHandler and are reposted on EventBus as a
 * PayResultEvent. For a signed-in user, a socket listener also receives the server's payment
 * notice and opens a result dialog. onDestroy removes the socket listeners, the EventBus
 * registration and pending handler work.
 */
package com.valmero.prometronome.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.valmero.android.prometronome.R;
import com.valmero.android.prometronome.databinding.ActivityPayBinding;
import com.valmero.android.prometronome.wxapi.WechatPayInfo;
import com.valmero.prometronome.ProMetronomeApplication;
import com.valmero.prometronome.data.repository.UserRepository;
import com.valmero.prometronome.data.response.BaseResponse;
import com.valmero.prometronome.data.response.bean.ListResponse;
import com.valmero.prometronome.data.response.bean.PayResult;
import com.valmero.prometronome.data.response.bean.PaymentsResp;
import com.valmero.prometronome.data.response.bean.ProductListResp;
import com.valmero.prometronome.event.PayResultEvent;
import com.valmero.prometronome.event.UpdateUserInfoEvent;
import com.valmero.prometronome.ui.IapFragment;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.util.AliPayUtil;
import com.valmero.prometronome.util.CONSTANT;
import com.valmero.prometronome.util.CommonUtil;
import com.valmero.prometronome.util.LogUtil;
import com.valmero.prometronome.util.ToastHelp;
import com.valmero.prometronome.util.UnitUtil;
import com.valmero.prometronome.util.UserCache;
import com.valmero.prometronome.util.WXUtil;
import com.valmero.prometronome.vm.PayViewModel;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseVMActivity implements ViewPager.OnPageChangeListener {



    /**
     * Assigned only in initViewModel. onCreate uses it right after super.onCreate with no null
     * check.
     */
    PayViewModel viewModel;

    ActivityPayBinding binding;

    /**
     * The application's shared socket, kept so disConnect can remove the same listeners
     * connectSocket added. It stays null unless connectSocket ran, which happens only for a
     * logged-in user.
     */
    Socket mSocket;

    /**
     * Written only on the UI thread by the connect and disconnect listeners. Nothing in this class
     * reads it except onConnect's own guard.
     */
    boolean isConnected;

    /**
     * A new dialog is created on every showCodeInputDialog call. The redemption observer dismisses
     * it on a 1002 reply when it exists.
     */
    Dialog codeInputDialog;

    ///codeInputDialog views

    TextView titleTxt;

    EditText inputExt;

    TextView confirm;

    /**
     * Its visibility doubles as the redemption-succeeded flag: the dialog's close button finishes
     * the activity only when this view is visible.
     */
    TextView successTxt;

    TextView failedTxt;

    TextView vipExpire;

    /**
     * Carries the delayed afterVip call after a payment event. onDestroy clears its queue so that
     * call cannot run after the screen is gone.
     */
    Handler mHandler = new Handler();

    /**
     * Passed to AliPayUtil. Only messages with what == 1 are handled, and their obj is read as a
     * map of result fields and wrapped in a PayResult.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Success is reported through EventBus instead of updating the UI here, so
                    // onMessageEvent(PayResultEvent) handles it. There, a result of 0 means
                    // success.
                    EventBus.getDefault().post(new PayResultEvent("Alipay", 0));
                } else {
                    // Any other status only shows the memo text. No PayResultEvent is posted, so
                    // the failure toast in onMessageEvent does not fire for this case.
                    ToastHelp.showLong(payResult.getMemo());
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts the screen with the drawable id of the feature image to open on. initView looks this
     * id up in CONSTANT.FEATURE_IMAGES.
     */
    public static void show(Context context,int initResId) {
        Intent intent = new Intent(context, PayActivity.class);
        LogUtil.d("payActivity show initResId:" + initResId);
        intent.putExtra("show_res_id",initResId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so PayResultEvent and UpdateUserInfoEvent
        // reach this activity only while it exists.
        EventBus.getDefault().register(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pay);
        binding.setPayVM(viewModel);
        // Requests products with the arguments 1 and 20. The reply arrives through
        // productsLiveData, whose observer builds the tiles and clears the loading flag.
        viewModel.getProducts(1, 20);
        initView();
        // The socket is connected only for a logged-in user. Otherwise mSocket stays null and
        // disConnect skips all its work.
        if (UserCache.getInstance().checkLogin()) {
            connectSocket();
        }

        viewModel.backLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean back) {
                // The Boolean is unboxed here, so the view model must post only non-null values on
                // this stream.
                if (back)
                    finish();
            }
        });

        viewModel.payTypeLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String type) {
                // Only the two exact strings change the indicators. Any other value leaves both as
                // they were.
                if (type.equals("WeChat")) {
                    binding.payAlipayChecked.setSelected(false);
                    binding.payWechatChecked.setSelected(true);
                } else if (type.equals("Alipay")) {
                    binding.payAlipayChecked.setSelected(true);
                    binding.payWechatChecked.setSelected(false);
                }
            }
        });

        viewModel.productsLiveData().observe(this, new Observer<ListResponse<ProductListResp>>() {
            @Override
            public void onChanged(ListResponse<ProductListResp> productListResps) {
                if (productListResps != null) {
                    LogUtil.d("product list size::" + productListResps.getList().size());
                    setProductLayout(productListResps.getList());
                } else {
                    LogUtil.e("no product list");
                }
                // The loading flag is cleared on both branches, so a null reply still ends the
                // loading state.
                viewModel.loadingVisible.set(false);
            }
        });

        viewModel.vipServiceLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean vipService) {
                if (vipService) {
                    String title = ProMetronomeApplication.getInstance().getResString(R.string.vip_service);
                    WebViewActivity.show(PayActivity.this,title,"https://www.vendor.example/pro_user_conditions_cn.html");
                }
            }
        });

        viewModel.codeInputLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show) {
                    // Each true value builds a fresh dialog and rebinds the dialog view fields to
                    // that new dialog.
                    showCodeInputDialog();
                }
            }
        });

        viewModel.needLoginLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean needLogin) {
                if (needLogin) {
                    Intent intent = new Intent(PayActivity.this,OneKeyLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        viewModel.getRedemptionLiveData().observe(this, new Observer<BaseResponse<PaymentsResp>>() {
            @Override
            public void onChanged(BaseResponse<PaymentsResp> response) {
                // Code 1000 with data means the code was redeemed: the dialog switches to its
                // success state and the Pro title and user info are refreshed. Code 1000 without
                // data, and any code other than 1002, keep the dialog open with the server
                // message. Code 1002 logs the user out and returns to the main screen.
                if (response != null) {
                    if (response.getCode() == 1000) {
                        PaymentsResp resp = response.getData();
                        if (resp != null) {
                            updateSuccessView(resp);
                            afterVip();
                        } else {
                            updateFailedView(response.getMessage());
                        }
                    } else  if (response.getCode() == 1002){
                        ToastHelp.showShort(response.getMessage());
                        if (codeInputDialog != null) {
                            codeInputDialog.dismiss();
                        }
                        UserRepository.getInstance().logout();
                        MainActivity.gotoMain(PayActivity.this);
                    } else {
                        updateFailedView(response.getMessage());
                    }
                }
            }
        });

        viewModel.getPayInfoLiveData().observe(this, new Observer<BaseResponse<WechatPayInfo>>() {
            @Override
            public void onChanged(BaseResponse<WechatPayInfo> response) {
                LogUtil.d("getPayInfoLiveData onChanged::" + response);
                if (response != null) {
                    if (response.getData() == null) {
                        ToastHelp.showShort(R.string.get_order_info_failed);
                        return ;
                    }

                    // A missing orderinfo string is taken as a WeChat order, and the whole data
                    // object goes to WXUtil without checking the response code. Only when
                    // orderinfo is present are the codes checked, and 1000 starts Alipay with that
                    // string.
                    if (response.getData().orderinfo == null) {
                        WXUtil.getInstance().pay(response.getData());
                        LogUtil.d("getPayInfoLiveData onChanged wechat::");
                    } else if (response.getCode() == 1000){
                        // payHandler is passed in so the Alipay result is delivered to this
                        // activity's handler.
                        AliPayUtil aliPayUtil = new AliPayUtil(PayActivity.this,payHandler);
                        aliPayUtil.pay(response.getData().orderinfo);
                    } else if (response.getCode() == 1002) {
                        ToastHelp.showShort(response.getMessage());
                        UserRepository.getInstance().logout();
                        MainActivity.gotoMain(PayActivity.this);
                    } else {
                        ToastHelp.showShort(response.getMessage());
                    }
                }
            }
        });

        // WeChat is the starting payment type. The indicator is selected directly and the view
        // model is told, so its pay type matches what is shown.
        binding.payWechatChecked.setSelected(true);
        viewModel.wechatSelect();
    }

    /**
     * Inflates the code dialog and stores its views in the fields that updateSuccessView,
     * updateFailedView and updateRedemptionIngView read. Those methods therefore work only after
     * this has run. Each call replaces the fields and codeInputDialog, so later updates go to the
     * newest dialog. Back press and outside touches cannot dismiss it; only the close button does.
     */
    private void showCodeInputDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.code_input_dialog,null,false);
        ImageView closeBtn = dialogView.findViewById(R.id.code_input_close);
        titleTxt = dialogView.findViewById(R.id.code_input_dialog_title);
        inputExt = dialogView.findViewById(R.id.code_input_ext);
        confirm = dialogView.findViewById(R.id.code_input_confirm);
        successTxt = dialogView.findViewById(R.id.redemption_success);
        failedTxt = dialogView.findViewById(R.id.redemption_failed);
        vipExpire = dialogView.findViewById(R.id.vip_exprie);

        codeInputDialog = new Dialog(this, R.style.Theme_dialog);
        // Upper-cases typed or pasted text. If any character in the inserted range is lower case,
        // the whole range is returned upper-cased, e.g. inserting "ab1" gives "AB1". Returning
        // null keeps the inserted text unchanged when nothing in it is lower case.
        InputFilter codeFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++){
                    if (Character.isLowerCase(source.charAt(i))){
                        char[] v = new char[end - start];
                        TextUtils.getChars(source, start, end, v, 0);
                        String s = new String(v).toUpperCase();
                        return s;
                    }
                }
                return null;
            }
        };

        // setFilters replaces any filters set by the layout, such as a length limit, with this
        // single one.
        inputExt.setFilters(new InputFilter[]{codeFilter});

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInputDialog.dismiss();
                // A visible success text means the code was redeemed, so closing the dialog also
                // leaves the pay screen. Before a reply, or after a failure, only the dialog
                // closes.
                if (successTxt != null && successTxt.getVisibility() == View.VISIBLE) {
                    finish();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request is sent. updateFailedView enables it
                // again, while updateSuccessView hides it.
                updateRedemptionIngView();
                viewModel.redemptionAction(inputExt.getText().toString());
            }
        });

        codeInputDialog.setContentView(dialogView);
        codeInputDialog.setCanceledOnTouchOutside(false);
        codeInputDialog.setCancelable(false);
        Window window = codeInputDialog.getWindow();
        // A transparent window background leaves only the layout's own drawing visible. The dialog
        // is anchored to the bottom and slides with the AnimBottom style.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.AnimBottom);
        // The width is 90% of the screen, e.g. (int) (1080 * 0.9) = 972 px on a 1080 px screen;
        // the height is fixed at 240 dp.
        window.setLayout((int) (L.screenWidthPx() * (0.9)), UnitUtil.dp2px(240));
        codeInputDialog.show();
    }

    /**
     * Attaches four listeners to the shared socket and connects. Each listener is held in a field
     * so disConnect can remove exactly these instances. Messages on the "message" event carry the
     * server's payment notice, which onPayResult parses.
     */
    public void connectSocket() {
        mSocket = ProMetronomeApplication.getInstance().getSocket();
        LogUtil.d("--execute socket connect::" + mSocket);
        if (mSocket != null) {
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on("message",onPayResult);
            mSocket.connect();
        }
    }

    /**
     * Disconnects, then removes only this activity's four listeners, so the shared socket holds no
     * reference to a destroyed activity. A null socket, as for a user who was not logged in, is
     * skipped.
     */
    public void disConnect() {
        LogUtil.d("--execute socket disConnect::" + mSocket);
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.off("message",onPayResult);
        }
    }

    /**
     * Sets the Pro title at once and asks the repository to refresh user info.
     * onMessageEvent(UpdateUserInfoEvent) sets the same title whenever the cached user is Pro.
     */
    public void afterVip() {
        binding.payTitlePrefix.setText(R.string.pay_title_prefix_pro);
        UserRepository.getInstance().getUserInfo(false);
    }

    /**
     * Reuses the code dialog layout as a read-only receipt: input and confirm are hidden, and the
     * success and expiry lines are filled from the socket payload. Its views are locals, so the
     * code dialog fields are untouched. Closing it always finishes the activity.
     */
    private void showPayResultDialog(String exprieData,int time) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.code_input_dialog,null,false);
        ImageView closeBtn = dialogView.findViewById(R.id.code_input_close);
        TextView titleView = dialogView.findViewById(R.id.code_input_dialog_title);
        EditText inputView = dialogView.findViewById(R.id.code_input_ext);
        TextView confirm = dialogView.findViewById(R.id.code_input_confirm);
        TextView successView = dialogView.findViewById(R.id.redemption_success);
        TextView failedView = dialogView.findViewById(R.id.redemption_failed);
        TextView vipExprie = dialogView.findViewById(R.id.vip_exprie);

        inputView.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        // time is the VipPayments value from the payload, or 0 when that object was absent.
        String successTxt = String.format(ProMetronomeApplication.getInstance().getResString(R.string.vip_success_tip),Integer.valueOf(time));
        successView.setText(successTxt);
        vipExprie.setVisibility(View.VISIBLE);
        // The raw endDate string from the socket is inserted as received, unlike
        // updateSuccessView, which converts its date first. It is an empty string when CustomerVip
        // was absent.
        String expireDateTxt = String.format(ProMetronomeApplication.getInstance().getResString(R.string.vip_exprie),exprieData);
        vipExprie.setText(expireDateTxt);
        failedView.setVisibility(View.GONE);
        titleView.setText(R.string.pay_success);

        Dialog payResultDialog;
        payResultDialog = new Dialog(this, R.style.Theme_dialog);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payResultDialog.dismiss();
                finish();
            }
        });

        payResultDialog.setContentView(dialogView);
        payResultDialog.setCanceledOnTouchOutside(false);
        payResultDialog.setCancelable(false);
        Window window = payResultDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);

        window.setLayout((int) (L.screenWidthPx() * (0.9)), UnitUtil.dp2px(240));
        payResultDialog.show();
    }

    /**
     * Switches the open code dialog to its success state. Each line's text is replaced only when
     * its part of the reply is present; otherwise the layout's own text stays.
     */
    public void updateSuccessView(PaymentsResp resp) {
        titleTxt.setText(R.string.redemption_success);
        inputExt.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        successTxt.setVisibility(View.VISIBLE);
        vipExpire.setVisibility(View.VISIBLE);
        failedTxt.setVisibility(View.GONE);
        if (resp.getRedemptionCode() != null) {
            String successTip = String.format(ProMetronomeApplication.getInstance().getResString(R.string.vip_success_tip),resp.getRedemptionCode().getTime());
            successTxt.setText(successTip);
        }

        if (resp.getCustomerVip() != null) {
            // The end date is converted to a year, month, day pattern with Chinese unit characters
            // before it goes into the expiry template.
            String exprieDate = CommonUtil.dateConvert(resp.getCustomerVip().getEndDate(),"yyyy年MM月dd日");
            String exprieTip = String.format(ProMetronomeApplication.getInstance().getResString(R.string.vip_exprie),exprieDate);
            vipExpire.setText(exprieTip);
        }
    }

    /**
     * Shows the server message in the failed line and restores the confirm button's label and
     * enabled state so the user can retry. The input field stays visible.
     */
    public void updateFailedView(String failedMsg) {
        failedTxt.setVisibility(View.VISIBLE);
        String messageTXT = String.format(ProMetronomeApplication.getInstance().getResString(R.string.redemption_failed),failedMsg);
        failedTxt.setText(messageTXT);
        confirm.setText(R.string.code_input_confrim);
        confirm.setEnabled(true);
    }

    /**
     * Paired with updateFailedView, which undoes both of these changes.
     */
    public void updateRedemptionIngView() {
        confirm.setEnabled(false);
        confirm.setText(R.string.redemption_ing);
    }

    /**
     * Sizes the pager to a 640:450 ratio of the screen width with integer division, e.g. a 1080 px
     * screen gives 1080 * 450 / 640 = 759 px. It then attaches the image adapter and the
     * indicator.
     */
    public void initView() {
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/EUMIcons_Regular.ttf");
        binding.backBtn.setTypeface(iconfont);
        int width = UnitUtil.getScreenWidth();
        int height = width * 450 / 640;
        binding.viewPager.getLayoutParams().height = height;
        binding.viewPager.setAdapter(new PagerAdapter());
        binding.pageIndicator.setViewPager(binding.viewPager);
        // Page changes reach this activity through the indicator's listener, and onPageSelected
        // updates the feature texts.
        binding.pageIndicator.setOnPageChangeListener(this);

        // A user who is already Pro sees the Pro title and a renew label on the pay button.
        if (UserCache.getInstance() != null && UserCache.getInstance().isPro()) {
            binding.payTitlePrefix.setText(R.string.pay_title_prefix_pro);
            binding.payAction.setText(R.string.pro_repay);
        }

        int initPos = 0;
        if (getIntent() != null ) {
            // Finds the pager position of the requested drawable id, with iap_flash_vibrate as the
            // default when no extra was given. An id not in the array gives -1.
            initPos = Arrays.asList(CONSTANT.FEATURE_IMAGES).indexOf(getIntent().getIntExtra("show_res_id",R.drawable.iap_flash_vibrate));
            LogUtil.d("--payActivity initPos::" + initPos + ",id::" + getIntent().getIntExtra("show_res_id",R.drawable.iap_flash_vibrate));
        }
        binding.pageIndicator.setCurrentItem(initPos);
        // Only position 0 has its texts set here. Every other start position relies on
        // onPageSelected for its title and description.
        if (initPos == 0) {
            binding.featureTitle.setText(R.string.iap_flash_and_vibrate_title);
            binding.featureDescription.setText(R.string.iap_flash_and_vibrate_description);
        }
    }

    /**
     * Runs on the main thread because it touches the binding. It only sets the Pro title and never
     * sets it back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUserInfoEvent event) {
        LogUtil.d("--execute payActivity onMessageEvent " + event);
        if (UserCache.getInstance() != null && UserCache.getInstance().isPro()) {
            binding.payTitlePrefix.setText(R.string.pay_title_prefix_pro);
        }
    }

    /**
     * Handles payment results posted on EventBus. Result 0 shows a success toast and runs afterVip
     * 2000 ms later through mHandler, which onDestroy clears. Any other result shows a failure
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayResultEvent event) {
        if (event.result == 0) {
            ToastHelp.showShort(R.string.pay_success);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterVip();
                }
            },2000);
        } else {
            ToastHelp.showShort(R.string.pay_failed);
        }
        LogUtil.d("--execute payActivity onMessageEvent " + event);
    }

    /**
     * Rebuilds the product row from scratch, one 85 dp square tile per product with a 25 dp left
     * margin. The first tile starts selected and its id goes into selectPid, so a product is
     * chosen even without a tap. An empty list leaves the row empty and selectPid unchanged.
     */
    public void setProductLayout(List<ProductListResp> products) {
        binding.productsLayout.removeAllViews();
        for (int i = 0; i < products.size();i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.product_item,null);
            ProductListResp bean = products.get(i);

            TextView nameTxt = view.findViewById(R.id.product_item_name);
            TextView priceTxt = view.findViewById(R.id.product_item_price);
            TextView originalPriceTxt = view.findViewById(R.id.product_item_original_price);

            nameTxt.setText(bean.getName());

            String priceUnit = ProMetronomeApplication.getInstance().getResString(R.string.price_unit);
            String priceTxtStr = CommonUtil.doubleFormat(bean.getPrice()) + priceUnit;
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(UnitUtil.sp2px(8));
            SpannableString spannableString = new SpannableString(priceTxtStr);
            LogUtil.d("--execute setPriceLayout::" + priceTxtStr.length() + "@@@" + priceTxtStr);
            // The span shrinks only the last character, the end of the price unit, to 8 sp. For
            // example, "12" plus a one-character unit puts the span over index 2 to 3.
            spannableString.setSpan(span,priceTxtStr.length() - 1,priceTxtStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            priceTxt.setText(spannableString);

            // The struck-through original price appears only when offer is greater than price.
            // Price 18 with offer 30 shows 30 crossed out; price 30 with offer 30 hides the line.
            if (bean.getPrice() >= bean.getOffer()) {
                originalPriceTxt.setVisibility(View.GONE);
            } else {
                String originPriceStr = CommonUtil.doubleFormat(bean.getOffer());
                String originDesTxt = String.format(ProMetronomeApplication.getInstance().getResString(R.string.original_price),originPriceStr) ;
                SpannableString stringAfter = new SpannableString(originDesTxt);
                StrikethroughSpan span1 = new StrikethroughSpan();
                // The strike starts at the first occurrence of the formatted number in the text
                // and runs to the end, so template words before the number stay plain.
                stringAfter.setSpan(span1, originDesTxt.indexOf(originPriceStr), originDesTxt.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                originalPriceTxt.setText(stringAfter);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtil.dp2px(85),UnitUtil.dp2px(85));
            params.setMargins(UnitUtil.dp2px(25),0,0,0);
            binding.productsLayout.addView(view,params);
            if (i == 0) {
                view.setSelected(true);
                viewModel.selectPid.set(String.valueOf(bean.getId()));
            }
            // Copied into an effectively final local so each click listener captures its own tile
            // index.
            int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectPid holds the product id as a string. A tap updates it before the
                    // tiles' selected state is redrawn.
                    viewModel.selectPid.set(String.valueOf(bean.getId()));
                    changeView(position);
                }
            });
        }
    }

    /**
     * Marks only the child at pos as selected and clears all others. A pos outside 0 to count - 1
     * leaves every tile unselected.
     */
    public void changeView(int pos) {
        int count = binding.productsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = binding.productsLayout.getChildAt(i);
            child.setSelected(i == pos);
        }
    }

    @Override
    protected void initViewModel() {
        viewModel = (PayViewModel) getViewModelProvider().get(PayViewModel.class);
    }

    /**
     * Provides one page per entry of CONSTANT.FEATURE_IMAGES, each a fragment created from that
     * drawable id. The state adapter may drop off-screen fragments and recreate them from their
     * arguments.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return IapImageFragment.newInstance(CONSTANT.FEATURE_IMAGES[position]);
        }

        @Override
        public int getCount() {
            return CONSTANT.FEATURE_IMAGES.length;
        }
    }

    public static class IapImageFragment extends Fragment {
        static IapFragment.IapImageFragment newInstance(int resId) {
            IapFragment.IapImageFragment iapImageFragment = new IapFragment.IapImageFragment();
            Bundle arg = new Bundle();
            arg.putInt("resId", resId);
            iapImageFragment.setArguments(arg);
            return iapImageFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout's first child must be an ImageView. The image comes from the resId
            // argument, or the first feature image when that argument is missing.
            ViewGroup vGroup = (ViewGroup) inflater.inflate(R.layout.iap_image_fragment, container, false);
            ((ImageView) vGroup.getChildAt(0)).setImageResource(getArguments().getInt("resId", CONSTANT.FEATURE_IMAGES[0]));
            return vGroup;
        }
    }



    /**
     * Socket callbacks can arrive off the UI thread, so each listener moves its work into
     * runOnUiThread. That keeps all writes to isConnected on one thread.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isConnected) {
                        LogUtil.d("socket connected");
                        isConnected = true;
                    }
                }
            });

        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("socket diconnected:length:" + args.length + "," + args[0]);
                    isConnected = false;
                }
            });
        }
    };

    /**
     * Logs the first error argument when there is one and shows a short toast. No retry is started
     * here.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("socket Error connecting：" + args.length);
                    if (args.length > 0) {
                        LogUtil.e("socket Error::" + args[0]);
                    }
                    ToastHelp.showShort("connect error");
                }
            });
        }
    };

    /**
     * Parses the first argument of a "message" event as JSON. Only state "payments" with the paid
     * status string in VipPayments opens the result dialog and refreshes Pro state. Another status
     * is shown as a toast, and any other state is only logged.
     */
    private Emitter.Listener onPayResult = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("socket pay result::" + args.length);
                    if (args.length > 0) {
                        LogUtil.d("socket pay result str::" + args[0].toString());
                        try {
                            // Every field is read before state is checked. A missing data object
                            // leaves its fields at empty defaults.
                            JSONObject jsonObject = new JSONObject(args[0].toString());
                            // opt returns null when state is missing, which then fails the
                            // "payments" check and is only logged.
                            String state = (String) jsonObject.opt("state");
                            LogUtil.d("socket pay result state1::" + state);
                            JSONObject dataJsonObj = jsonObject.optJSONObject("data");
                            JSONObject customerVipJsonObj = dataJsonObj == null ? null : dataJsonObj.optJSONObject("CustomerVip");
                            String endDateStr = customerVipJsonObj == null ? "" : customerVipJsonObj.optString("endDate");
                            LogUtil.d("socket pay result endData1::" + endDateStr);

                            JSONObject redemptionCodeJsonObj = dataJsonObj == null ? null : dataJsonObj.optJSONObject("VipPayments");
                            int time = redemptionCodeJsonObj == null ? 0 : redemptionCodeJsonObj.optInt("time");
                            String status = redemptionCodeJsonObj == null ? "" : redemptionCodeJsonObj.optString("status");
                            LogUtil.d("socket pay result status1::" + status + time);

                            if ("payments".equals(state)) {
                                if ("已支付".equals(status)) {
                                    showPayResultDialog(endDateStr,time);
                                    afterVip();
                                } else {
                                    LogUtil.e("socket pay result status error::" + status);
                                    ToastHelp.showShort(status);
                                }
                            } else {
                                LogUtil.d("socket pay result state::" + state);
                            }
                        } catch (JSONException e) {
                            // A payload that is not valid JSON is rethrown as a RuntimeException
                            // from inside the UI-thread runnable.
                            throw new RuntimeException(e);
                        }
                    }

                }
            });
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Maps the drawable at the selected position to its title and description strings. Any
     * drawable not listed in the cases gets the practice title and description.
     */
    @Override
    public void onPageSelected(int position) {
        int featureTextId, descriptionTextId;
        switch (CONSTANT.FEATURE_IMAGES[position]) {
            case R.drawable.iap_flash_vibrate:
                featureTextId = R.string.iap_flash_and_vibrate_title;
                descriptionTextId = R.string.iap_flash_and_vibrate_description;
                break;

            case R.drawable.iap_poly:
                featureTextId = R.string.iap_polyrhythm_title;
                descriptionTextId = R.string.iap_polyrhythm_description;
                break;

            case R.drawable.iap_presets:
                featureTextId = R.string.iap_presets_title;
                descriptionTextId = R.string.iap_presets_description;
                break;

            case R.drawable.iap_subdiv:
                featureTextId = R.string.iap_subdiv_title;
                descriptionTextId = R.string.iap_subdiv_description;
                break;

            case R.drawable.iap_trainer:
                featureTextId = R.string.iap_rhythm_trainer_title;
                descriptionTextId = R.string.iap_rhythm_trainer_description;
                break;

            default:
                featureTextId = R.string.iap_practice_title;
                descriptionTextId = R.string.iap_practice_description;
                break;
        }
        binding.featureTitle.setText(featureTextId);
        binding.featureDescription.setText(descriptionTextId);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Removes the socket listeners, the EventBus registration and any pending delayed afterVip
     * call, so none of them reaches this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        disConnect();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
