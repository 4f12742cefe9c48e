/*
 * Runs the screen for buying or redeeming the Pro upgrade: a swipeable pager of feature images, a
 * row of products built at runtime, a WeChat/Alipay choice and a dialog for entering a redemption
 * code. onCreate registers with EventBus, binds the layout to PayViewModel, requests the product
 * list, and observes the view model's LiveData streams, which drive navigation, dialogs and the
 * launch of each payment. A finished payment reaches the screen by three routes: the Alipay result
 * through payHandler, a PayResultEvent handled by onMessageEvent, and a "message" event on the
 * application's Socket.IO socket, which is connected only for logged-in users. Each success route
 * ends in afterVip, which switches the title and refreshes the user's info. onDestroy then
 * disconnects the socket, unregisters from EventBus and drops pending delayed work.
 */
package com.valmero.prometronome.pay.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.valmero.prometronome.baselib.BaseVMActivity;
import com.valmero.prometronome.baselib.IapImageFragment;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.RouterHelper;
import com.valmero.prometronome.baselib.WebViewActivity;
import com.valmero.prometronome.baselib.data.repository.UserRepository;
import com.valmero.prometronome.baselib.data.response.BaseResponse;
import com.valmero.prometronome.baselib.data.response.bean.ListResponse;
import com.valmero.prometronome.baselib.data.response.bean.PayResult;
import com.valmero.prometronome.baselib.data.response.bean.PaymentsResp;
import com.valmero.prometronome.baselib.data.response.bean.ProductListResp;
import com.valmero.prometronome.baselib.data.response.bean.WechatPayInfo;
import com.valmero.prometronome.baselib.event.PayResultEvent;
import com.valmero.prometronome.baselib.event.UpdateUserInfoEvent;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.ToastHelp;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.baselib.util.UnitUtil;
import com.valmero.prometronome.baselib.util.UserCache;
import com.valmero.prometronome.login.WXUtil;
import com.valmero.prometronome.login.activity.OneKeyLoginActivity;
import com.valmero.prometronome.pay.AliPayUtil;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.pay.databinding.ActivityPayBinding;
import com.valmero.prometronome.pay.vm.PayViewModel;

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

/**
 * Implements ViewPager.OnPageChangeListener so that swiping the feature images updates the feature
 * title and description; initView registers this activity on the page indicator.
 */
public class PayActivity extends BaseVMActivity implements ViewPager.OnPageChangeListener {
    ActivityPayBinding binding;
    /**
     * Assigned in initViewModel, and must already be set when onCreate hands it to the binding
     * right after super.onCreate.
     */
    PayViewModel viewModel;

    /**
     * The dialog and the four views below are reassigned each time showCodeInputDialog inflates a
     * new dialog. The update*View methods write into whichever dialog was built last, so they work
     * only after that dialog has been shown once.
     */
    Dialog codeInputDialog;
    TextView titleTxt;
    EditText inputExt;
    TextView confirm;

    //Redemption Result
    TextView successTxt;
    /**
     * showPayResultDialog declares locals with these same names, so it never changes these fields.
     */
    TextView failedTxt;
    TextView vipExpire;

    /**
     * Taken from the application in connectSocket, so it stays null for users who are not logged
     * in; disConnect then does nothing.
     */
    Socket mSocket;

    /**
     * Written only on the UI thread, by onConnect and onDisconnect.
     */
    boolean isConnected;

    /**
     * Launch helper; initView looks up initResId by value among UI_CONSTANT.FEATURE_IMAGES to
     * choose the opening page.
     */
    public static void show(Context context, int initResId) {
        Intent intent = new Intent(context, PayActivity.class);
        LogUtil.d("payActivity show initResId:" + initResId);
        intent.putExtra("show_res_id", initResId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any observer can fire; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pay);

        // viewModel must be non-null here, because the layout's bindings read it.
        binding.setPayVM(viewModel);

        // The result arrives later through productsLiveData, whose observer builds the product row
        // and hides the loading indicator.
        viewModel.getProducts(1, 20);

        initView();

        // Only logged-in users get the socket, so socket pay results reach only them.
        if (UserCache.getInstance().checkLogin()) {
            connectSocket();
        }

        viewModel.backLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only true closes the screen; false is ignored.
                if (aBoolean) {
                    finish();
                }
            }
        });

        viewModel.payTypeLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String payType) {
                // Keeps the two check marks mutually exclusive; any value other than these two
                // exact strings leaves the selection as it was.
                if (payType.equals("WeChat")) {
                    binding.payAlipayChecked.setSelected(false);
                    binding.payWechatChecked.setSelected(true);
                } else if (payType.equals("Alipay")) {
                    binding.payAlipayChecked.setSelected(true);
                    binding.payWechatChecked.setSelected(false);
                }
            }
        });

        viewModel.productsLiveData().observe(this, new Observer<ListResponse<ProductListResp>>() {
            @Override
            public void onChanged(ListResponse<ProductListResp> data) {
                // Whether the list comes back or not, the loading indicator is hidden below.
                if (data != null) {
                    LogUtil.d("product list size::" + data.getList().size());
                    setProductLayout(data.getList());
                } else {
                    LogUtil.e("no product list");
                }
                viewModel.loadingVisible.set(false);
            }
        });

        viewModel.vipServiceLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Opens the terms page in the in-app web view, titled with the vip_service string.
                if (aBoolean) {
                    String title = ProMetronomeApplication.getInstance().getResString(R.string.vip_service);
                    WebViewActivity.show(PayActivity.this, title, "https://www.app-vendor.example/pro_user_conditions_cn.html");
                }
            }
        });
        viewModel.codeInputLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Each true builds and shows a fresh dialog through showCodeInputDialog.
                if (aBoolean) {
                    showCodeInputDialog();
                }
            }
        });

        viewModel.needLoginLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Starts the login screen on top of this one, so the user comes back here after
                // logging in.
                if (aBoolean) {
                    Intent intent = new Intent(PayActivity.this, OneKeyLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        viewModel.getRedemptionLiveData().observe(this, new Observer<BaseResponse<PaymentsResp>>() {
            @Override
            public void onChanged(BaseResponse<PaymentsResp> data) {
                // This response follows a confirm tap in the code dialog, so the dialog fields
                // used by the update methods are already set. A null response changes nothing.
                if (data != null) {
                    // Code 1000 with a payload counts as success. Code 1000 without a payload, and
                    // any code other than 1000 and 1002, shows the failure text with the server
                    // message.
                    if (data.getCode() == 1000) {
                        PaymentsResp payments = data.getData();
                        if (payments != null) {
                            updateSuccessView(payments);
                            afterVip();
                        } else {
                            updateFailedView(data.getMessage());
                        }
                    } else if (data.getCode() == 1002) {//账号无效
                        ToastHelp.showShort(data.getMessage());
                        // The dialog is closed before logging out, so it is not left over the main
                        // screen.
                        if (codeInputDialog != null) {
                            codeInputDialog.dismiss();
                        }
                        UserRepository.getInstance().logout();
                        RouterHelper.gotoMain();
                    } else {
                        updateFailedView(data.getMessage());
                    }
                }
            }
        });

        viewModel.getPayInfoLiveData().observe(this, new Observer<BaseResponse<WechatPayInfo>>() {
            @Override
            public void onChanged(BaseResponse<WechatPayInfo> data) {
                LogUtil.d("getPayInfoLiveData onChanged::" + data);
                // A missing payload ends in a toast. Otherwise the presence of orderinfo picks the
                // channel: without it the payload goes to WeChat whatever the code; with it the
                // code decides.
                if (data != null) {
                    if (data.getData() == null) {
                        ToastHelp.showShort(R.string.get_order_info_failed);
                        return;
                    }
                    if (data.getData().orderinfo == null) {//Wechat
                        WXUtil.getInstance().pay(data.getData());
                        LogUtil.d("getPayInfoLiveData onChanged wechat::");
                    } else {//alipay
                        if (data.getCode() == 1000) {
                            // payHandler receives the Alipay outcome and turns it into a
                            // PayResultEvent or a toast.
                            AliPayUtil aliPayUtil = new AliPayUtil(PayActivity.this, payHandler);
                            aliPayUtil.pay(data.getData().orderinfo);
                        } else if (data.getCode() == 1002) {//账号无效
                            ToastHelp.showShort(data.getMessage());
                            UserRepository.getInstance().logout();
                            RouterHelper.gotoMain();
                        } else {
                            ToastHelp.showShort(data.getMessage());
                        }
                    }
                }
            }
        });

        // Default channel is WeChat: the check mark is set directly and the view model is told, so
        // later payTypeLiveData changes switch the marks.
        binding.payWechatChecked.setSelected(true);
        viewModel.wechatSelect();
    }

    private void showCodeInputDialog() {
        // A new view is inflated on every call and the fields are rebound to it, so redemption
        // results always go to the dialog now on screen.
        View view = LayoutInflater.from(this).inflate(R.layout.code_input_dialog, null, false);
        ImageView closeImg = view.findViewById(R.id.code_input_close);
        titleTxt = view.findViewById(R.id.code_input_dialog_title);
        inputExt = view.findViewById(R.id.code_input_ext);
        confirm = view.findViewById(R.id.code_input_confirm);

        successTxt = view.findViewById(R.id.redemption_success);
        failedTxt = view.findViewById(R.id.redemption_failed);
        vipExpire = view.findViewById(R.id.vip_exprie);

        codeInputDialog = new Dialog(this, R.style.Theme_dialog);

        // Uppercases typed or pasted text. If the inserted range holds no lowercase letter, it
        // returns null and keeps the input unchanged. Otherwise the whole range is replaced by its
        // uppercase form; for example, typing "ab1" is stored as "AB1".
        InputFilter allCapital = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isLowerCase(src.charAt(i))) {
                        char[] v = new char[end - start];
                        TextUtils.getChars(src, start, end, v, 0);
                        String s = new String(v).toUpperCase();
                        return s;
                    }
                }
                return null;
            }
        };
        // setFilters replaces any filters set on this EditText before it, such as a length limit
        // from the layout.
        inputExt.setFilters(new InputFilter[]{allCapital});

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInputDialog.dismiss();
                // Closing after a successful redemption, shown by successTxt being visible, also
                // leaves the purchase screen. Closing after a failure or with no attempt only
                // dismisses the dialog.
                if (successTxt != null && successTxt.getVisibility() == View.VISIBLE) {//兑换成功后，退出到主页
                    PayActivity.this.finish();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request is sent, so repeated taps cannot send
                // the code twice. updateFailedView enables it again.
                updateRedemptionIngView();
                viewModel.redemptionAction(inputExt.getText().toString());
            }
        });

        codeInputDialog.setContentView(view);
        // With cancel and outside-touch turned off, the close icon is the only way out, so its
        // finish check always runs.
        codeInputDialog.setCanceledOnTouchOutside(false);
        codeInputDialog.setCancelable(false);
        Window window = codeInputDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        // 90% of the screen width by 240dp; on a 1080px-wide screen the width is 972px.
        window.setLayout((int) (UnitUtil.getScreenWidth() * 0.9), UnitUtil.dp2px(240));

        codeInputDialog.show();
    }


    /**
     * Listeners are attached before connect() so that the connect event cannot be missed. The same
     * listener instances are passed to off() in disConnect, so removal matches.
     */
    public void connectSocket() {
        mSocket = ProMetronomeApplication.getInstance().getSocket();
        LogUtil.d("--execute socket connect::" + mSocket);
        if (mSocket != null) {
            // 添加消息监听事件
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);

            // Pay results arrive as "message" events and are parsed in onPayResult.
            mSocket.on("message", onPayResult);
            // 连接socket服务端
            mSocket.connect();
        }
    }

    /**
     * Disconnects first and then detaches this activity's listeners, so no callback from it
     * reaches a destroyed activity.
     */
    public void disConnect() {
        LogUtil.d("--execute socket disConnect::" + mSocket);
        if (mSocket != null) {
            // 断开连接
            mSocket.disconnect();
            // 取消消息监听事件
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);

            mSocket.off("message", onPayResult);
        }
    }

    /**
     * Handles the Alipay result, which it expects as what == 1 with a Map in obj. Only result
     * status "9000" posts PayResultEvent("Alipay", 0), which the PayResultEvent subscriber treats
     * as success; every other status shows the memo in a long toast.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult result = new PayResult((Map) msg.obj);
                if (TextUtils.equals(result.getResultStatus(), "9000")) {
                    EventBus.getDefault().post(new PayResultEvent("Alipay", 0));
                } else {
                    ToastHelp.showLong(result.getMemo());
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared end step for every success route. It shows the Pro title at once and asks the
     * repository for fresh user info, whose UpdateUserInfoEvent re-applies the title once the user
     * is Pro.
     */
    public void afterVip() {
        binding.payTitlePrefix.setText(R.string.pay_title_prefix_pro);
        UserRepository.getInstance().getUserInfo(false);
    }

    /**
     * Reuses the code-input layout as a read-only success card: input and confirm are hidden, and
     * time and expireDate are formatted into the success and expiry strings. Closing it always
     * finishes the activity.
     */
    private void showPayResultDialog(String expireDate, int time) {
        View view = LayoutInflater.from(this).inflate(R.layout.code_input_dialog, null, false);
        ImageView closeImg = view.findViewById(R.id.code_input_close);
        TextView title = view.findViewById(R.id.code_input_dialog_title);
        EditText inputEdit = view.findViewById(R.id.code_input_ext);
        TextView confirmTxt = view.findViewById(R.id.code_input_confirm);

        TextView successTxt = view.findViewById(R.id.redemption_success);
        TextView failedTxt = view.findViewById(R.id.redemption_failed);
        TextView vipExpire = view.findViewById(R.id.vip_exprie);

        inputEdit.setVisibility(View.GONE);
        confirmTxt.setVisibility(View.GONE);
        successTxt.setVisibility(View.VISIBLE);
        successTxt.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.vip_success_tip), time));
        vipExpire.setVisibility(View.VISIBLE);
        vipExpire.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.vip_exprie), expireDate));

        failedTxt.setVisibility(View.GONE);

        title.setText(R.string.pay_success);

        // A local dialog, separate from codeInputDialog, so a socket success does not disturb an
        // open redemption dialog.
        Dialog payResultDialog = new Dialog(this, R.style.Theme_dialog);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payResultDialog.dismiss();
                PayActivity.this.finish();
            }
        });

        payResultDialog.setContentView(view);
        payResultDialog.setCanceledOnTouchOutside(false);
        payResultDialog.setCancelable(false);
        Window window = payResultDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout((int) (UnitUtil.getScreenWidth() * 0.9), UnitUtil.dp2px(240));

        payResultDialog.show();
    }

    /**
     * Hides the input and the confirm button, leaving only the close icon, which now finishes the
     * screen. Each text is replaced only when its part of the response is present; otherwise the
     * layout's default text stays. The end date is reformatted into the year-month-day pattern
     * given here before it is formatted into vip_exprie.
     */
    public void updateSuccessView(PaymentsResp data) {//兑换成功
        titleTxt.setText(R.string.redemption_success);
        inputExt.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        successTxt.setVisibility(View.VISIBLE);
        vipExpire.setVisibility(View.VISIBLE);
        failedTxt.setVisibility(View.GONE);

        if (data.getRedemptionCode() != null) {
            String content = String.format(ProMetronomeApplication.getInstance().getResString(R.string.vip_success_tip),
                    data.getRedemptionCode().getTime());
            successTxt.setText(content);
        }

        if (data.getCustomerVip() != null) {
            String originDate = data.getCustomerVip().getEndDate();
            String expire = CommonUtil.dateConvert(originDate, "yyyy年MM月dd日");
            String content = String.format(ProMetronomeApplication.getInstance().getResString(R.string.vip_exprie), expire);
            vipExpire.setText(content);
        }
    }

    /**
     * The input stays visible, and the confirm button gets its label back and is enabled, so the
     * user can correct the code and try again.
     */
    public void updateFailedView(String errorMsg) {//兑换失败
        failedTxt.setVisibility(View.VISIBLE);
        failedTxt.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.redemption_failed), errorMsg));

        confirm.setText(R.string.code_input_confrim);
        confirm.setEnabled(true);
    }

    /**
     * Paired with updateFailedView, which undoes both changes.
     */
    public void updateRedemptionIngView() {//兑换中
        confirm.setEnabled(false);
        confirm.setText(R.string.redemption_ing);
    }

    /**
     * One IapImageFragment per entry of FEATURE_IMAGES, in array order, so a page position is also
     * an index into that array; onPageSelected relies on this.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter() {
            super(PayActivity.this.getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return IapImageFragment.newInstance(UI_CONSTANT.FEATURE_IMAGES[position]);
        }

        @Override
        public int getCount() {
            return UI_CONSTANT.FEATURE_IMAGES.length;
        }
    }

    public void initView() {
        // The back button shows a glyph from this icon font, not an image.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/EUMIcons_Regular.ttf");
        binding.backBtn.setTypeface(iconfont);

        // Images size: 640x450
        int screenWidth = UnitUtil.getScreenWidth();
        // Keeps the 640x450 ratio by multiplying before dividing; a 1080px-wide screen gives 1080
        // * 450 / 640 = 759px, after integer truncation.
        binding.viewPager.getLayoutParams().height = screenWidth * 450 / 640;
        binding.viewPager.setAdapter(new PagerAdapter());

        // Config the page indicator
        binding.pageIndicator.setViewPager(binding.viewPager);
        // Page changes are received through the indicator, which is attached to the pager above.
        binding.pageIndicator.setOnPageChangeListener(this);

        // Users who are already Pro see the Pro title and the repurchase label on the pay button.
        if (UserCache.getInstance() != null && UserCache.getInstance().isPro()) {
            binding.payTitlePrefix.setText(R.string.pay_title_prefix_pro);
            binding.payAction.setText(R.string.pro_repay);
        }

        // Show feature image if pass
        int initPos = 0;
        // With no "show_res_id" extra, the flash-and-vibrate image is assumed; the start page is
        // the index of the requested id in FEATURE_IMAGES.
        if (getIntent() != null) {
            int id = getIntent().getIntExtra("show_res_id", UI_CONSTANT.FEATURE_FLASH_VIBRATE);
            initPos = Arrays.asList(UI_CONSTANT.FEATURE_IMAGES).indexOf(id);
            LogUtil.d("--payActivity initPos::" + initPos + ",id::" + id);
        }
        binding.pageIndicator.setCurrentItem(initPos);
        // Page 0 is already current, so selecting it raises no page change and onPageSelected does
        // not set its text; it is set directly here.
        if (initPos == 0) {
            binding.featureTitle.setText(R.string.iap_flash_and_vibrate_title);
            binding.featureDescription.setText(R.string.iap_flash_and_vibrate_description);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUserInfoEvent event) {
        LogUtil.d("--execute payActivity onMessageEvent " + event);
        if (UserCache.getInstance() != null && UserCache.getInstance().isPro()) {
            binding.payTitlePrefix.setText(R.string.pay_title_prefix_pro);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayResultEvent event) {
        if (event.result == 0) {//充值成功
            ToastHelp.showShort(R.string.pay_success);
            // afterVip runs 2 seconds after the success toast. onDestroy removes this pending
            // runnable, so it never runs on a destroyed activity.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //更新pro状态
                    afterVip();
                }
            }, 2000);

        } else {//充值失败
            ToastHelp.showShort(R.string.pay_failed);
        }
        LogUtil.d("--execute payActivity onMessageEvent " + event);
    }

    /**
     * Main-thread handler used only for the delayed afterVip; cleared in onDestroy.
     */
    Handler mHandler = new Handler();

    /**
     * Rebuilds the whole row on each call. The first product is pre-selected and its id written to
     * selectPid, so a purchase always has a product. An empty list leaves the row empty and
     * selectPid unchanged.
     */
    public void setProductLayout(List<ProductListResp> products) {
        binding.productsLayout.removeAllViews();
        for (int i = 0; i < products.size(); i++) {
            View productItemView = LayoutInflater.from(this).inflate(R.layout.product_item, null);
            final ProductListResp productListResp = products.get(i);
            TextView nameTxt = productItemView.findViewById(R.id.product_item_name);
            TextView priceTxt = productItemView.findViewById(R.id.product_item_price);
            TextView originalPriceTxt = productItemView.findViewById(R.id.product_item_original_price);

            nameTxt.setText(productListResp.getName());

            // The price is the formatted number followed by the price_unit text. The 8sp span
            // covers only the last character of the combined string, shrinking the end of the
            // unit.
            String price = CommonUtil.doubleFormat(productListResp.getPrice()) + ProMetronomeApplication.getInstance().getResString(R.string.price_unit);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(UnitUtil.sp2px(8));
            SpannableString spannableString = new SpannableString(price);
            LogUtil.d("--execute setPriceLayout::" + price.length() + "@@@" + price);
            spannableString.setSpan(sizeSpan, price.length() - 1, price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            priceTxt.setText(spannableString);

            // The struck-through original price appears only when the offer is above the price.
            // For price 18 and offer 30, "30" is formatted into original_price and struck from
            // where "30" starts to the end of the string.
            if (productListResp.getPrice() >= productListResp.getOffer()) {
                originalPriceTxt.setVisibility(View.GONE);
            } else {
                String originalPrice = CommonUtil.doubleFormat(productListResp.getOffer());
                String originalPriceStr = String.format(ProMetronomeApplication.getInstance().getResString(R.string.original_price), originalPrice);

                SpannableString originSpannableString = new SpannableString(originalPriceStr);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                originSpannableString.setSpan(strikethroughSpan, originalPriceStr.indexOf(originalPrice), originalPriceStr.length()
                        , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                originalPriceTxt.setText(originSpannableString);
            }

            // Each product is an 85dp square with a 25dp left margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UnitUtil.dp2px(85), UnitUtil.dp2px(85));
            layoutParams.setMargins(UnitUtil.dp2px(25), 0, 0, 0);
            binding.productsLayout.addView(productItemView, layoutParams);

            if (i == 0) {
                productItemView.setSelected(true);
                // The id is stored as a string because selectPid holds a string.
                viewModel.selectPid.set(String.valueOf(productListResp.getId()));
            }

            // Copied into a final local so the click listener can capture this loop index.
            final int position = i;
            productItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModel.selectPid.set(String.valueOf(productListResp.getId()));
                    changeView(position);
                }
            });
        }
    }

    /**
     * Exactly one child ends up selected. Children were added in list order after removeAllViews,
     * so a child index matches the product index.
     */
    public void changeView(int position) {
        int childCount = binding.productsLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View product = binding.productsLayout.getChildAt(i);
            boolean isSelectView = (i == position);
            product.setSelected(isSelectView);
        }
    }

    @Override
    protected void initViewModel() {
        // Obtained through the base class's provider, so the instance is retained with this
        // activity's ViewModelStore.
        viewModel = getViewModelProvider().get(PayViewModel.class);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Ignored
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes FEATURE_IMAGES, as in PagerAdapter, and each known image id is mapped
        // to its title and description strings.
        int resId = UI_CONSTANT.FEATURE_IMAGES[position];

        int title = 0;
        int description = 0;
        if (resId == UI_CONSTANT.FEATURE_FLASH_VIBRATE) {
            title = R.string.iap_flash_and_vibrate_title;
            description = R.string.iap_flash_and_vibrate_description;
        } else if (resId == UI_CONSTANT.FEATURE_SUBDIV) {
            title = R.string.iap_subdiv_title;
            description = R.string.iap_subdiv_description;
        } else if (resId == UI_CONSTANT.FEATURE_POLYRHYTHM) {
            title = R.string.iap_polyrhythm_title;
            description = R.string.iap_polyrhythm_description;
        } else if (resId == UI_CONSTANT.FEATURE_PRESETS) {
            title = R.string.iap_presets_title;
            description = R.string.iap_presets_description;
        } else if (resId == UI_CONSTANT.FEATURE_TRAINER) {
            title = R.string.iap_rhythm_trainer_title;
            description = R.string.iap_rhythm_trainer_description;
        } else if (resId == UI_CONSTANT.FEATURE_PRACTICE) {
            title = R.string.iap_practice_title;
            description = R.string.iap_practice_description;
        }
        // Both texts are replaced on every page change.
        binding.featureTitle.setText(title);
        binding.featureDescription.setText(description);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Ignored
    }

    @Override
    protected void onDestroy() {
        // The socket is disconnected and EventBus unregistered before super.onDestroy, so no later
        // event or callback touches this activity's views.
        disConnect();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Socket.IO calls listeners off the main thread, so each listener here moves its work onto the
     * UI thread before touching state or views.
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
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every disconnect clears the flag, so a later connect logs again.
                    LogUtil.d("socket diconnected:length:" + args.length + "," + args[0]);
                    isConnected = false;
                }
            });
        }
    };
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("socket Error connecting：" + args.length);
                    // The error detail is logged only when the library passes one.
                    if (args.length > 0) {
                        LogUtil.e("socket Error::" + args[0]);
                    }
                    ToastHelp.showShort("connect error");
                }
            });
        }
    };

    /**
     * Parses args[0] as JSON and reads state, data.CustomerVip.endDate and
     * data.VipPayments.time/status, defaulting to "" and 0 when a level is missing. It counts as
     * success only when state is "payments" and status equals the paid-status literal: the success
     * dialog opens and afterVip runs. With state "payments" and any other status, that status is
     * shown as a toast; other states are only logged.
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
                            JSONObject object = new JSONObject(args[0].toString());
                            String state = (String) object.opt("state");
                            LogUtil.d("socket pay result state1::" + state);
                            JSONObject data = object.optJSONObject("data");
                            JSONObject customerVip = data != null ? data.optJSONObject("CustomerVip") : null;
                            String endDate = customerVip != null ? customerVip.optString("endDate") : "";
                            LogUtil.d("socket pay result endData1::" + endDate);

                            JSONObject payments = data != null ? data.optJSONObject("VipPayments") : null;
                            int time = payments != null ? payments.optInt("time") : 0;
                            String status = payments != null ? payments.optString("status") : "";

                            LogUtil.d("socket pay result status1::" + status + time);
                            if ("payments".equals(state)) {
                                if ("已支付".equals(status)) {//充值成功
                                    showPayResultDialog(endDate, time);
                                    afterVip();
                                } else {
                                    LogUtil.e("socket pay result status error::" + status);
                                    ToastHelp.showShort(status);
                                }
                            } else {
                                LogUtil.d("socket pay result state::" + state);
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
        }
    };
}
