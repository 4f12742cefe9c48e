/*
 * Runs the main screen. It starts and binds the play and timer services and builds the settings
 * area, either as the domestic layout with the account entry, agreements and update check, or as
 * the overseas one through initOverSeaView. onCreate injects the OverseaService, inflates the
 * layout, wires the views, registers with EventBus and observes the update LiveData before it
 * triggers a check. When a newer version is reported, the update dialog opens. Its download goes
 * through UpdateService once storage permission is granted, or through the browser when permission
 * is refused. EventBus handlers drive the count-in label, keep the screen on, refresh the account,
 * show download progress and queue in-app purchase back-stack pops.
 */
package com.valmero.prometronome.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.LedManager;
import com.valmero.prometronome.PermissionUtil;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.Vibrator;
import com.valmero.prometronome.baselib.OverseaService;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.RouterHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.WebViewActivity;
import com.valmero.prometronome.baselib.data.repository.UserRepository;
import com.valmero.prometronome.baselib.data.response.bean.PackageInfoResp;
import com.valmero.prometronome.baselib.event.DownloadProgressEvent;
import com.valmero.prometronome.baselib.event.PlayEvent;
import com.valmero.prometronome.baselib.event.PopupIapEvent;
import com.valmero.prometronome.baselib.event.PrePlayEvent;
import com.valmero.prometronome.baselib.event.UpdateUserInfoEvent;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.UnitUtil;
import com.valmero.prometronome.baselib.util.UserCache;
import com.valmero.prometronome.practice.PRAnimation;
import com.valmero.prometronome.service.UpdateService;
import com.valmero.prometronome.tempo.TPAnimation;
import com.valmero.prometronome.timer.TMAnimation;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity {

    /**
     * Action of the local broadcast sent from onCreate. It goes out after the views, EventBus
     * registration, sound preload and LED, vibrator and polyrhythm objects are set up, but before
     * Preset.init and the update check.
     */
    public static final String EVT_AFTER_CREATE = "evt_after_create";

    private Vibrator mVibrator;
    private LedManager mLedManager;
    private Polyrhythm mPolyrhythm;

    /**
     * Set by mConnection when PlayService binds and cleared in onServiceDisconnected. It is null
     * before the first connection, so every use checks it first.
     */
    private PlayService.PlayServiceBinder mPlayServiceBinder;
    /**
     * Set and cleared by mTimerConnection in the same way for TimerService, and also checked for
     * null before each use.
     */
    private TimerService.TimerServiceBinder mTimerServiceBinder;

    /**
     * Count-in beat label driven by PrePlayEvent. It can be null when the layout has no such view.
     */
    private TextView mCountInBarIndex;
    /**
     * Raised by PopupIapEvent and consumed once in onPostResume, which pops two back-stack entries
     * and then lowers it.
     */
    private boolean mShouldPopupIapFragments;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Assigned by the generated injector during ARouter.getInstance().inject(this) in onCreate, so
     * it must stay non-private.
     */
    @Autowired
    OverseaService overseaService;

    /**
     * These settings views are assigned only in initView or initOverSeaView, and any of them can
     * be null if the layout omits it.
     */
    TextView accountLabel;//账户
    TextView accountPhone;//登录手机号
    TextView accountArrow;//箭头
    RelativeLayout accountLayout;//账户详情入口

    TextView icpCode;
    TextView currentVersion;//当前版本
    TextView newVersion;//有新版本
    TextView privacyTxt;//隐私协议
    TextView agreementTxt;//服务协议

    RelativeLayout agreementLayout;

    TextView emailAdress;
    TextView wechatAccount;

    /**
     * Created fresh on every showUpdateDialog call. The download event handler writes into
     * progressTxt and progressBar, so those always point at the most recently built dialog.
     */
    Dialog updateDialog;
    TextView progressTxt;
    ProgressBar progressBar;

    /**
     * Latest package info delivered by the update LiveData. showUpdateDialog, beginDownload and
     * gotoWebDownload all read it, so they can only run after a delivery; the new-version tap
     * guards this with a null check.
     */
    PackageInfoResp packageInfoResp;

    /**
     * Looks up the settings views. Only when the account phone view exists does it reveal the
     * account, agreement, filing, contact and version rows, attach their click handlers, and fill
     * the text through changeView.
     */
    public void initView() {
        accountLabel = findViewById(R.id.account_label);
        accountPhone = findViewById(com.valmero.prometronome.pay.R.id.account_phone);
        accountArrow = findViewById(R.id.account_arrow);
        accountLayout = findViewById(R.id.account_layout);
        icpCode = findViewById(R.id.icp_code);
        currentVersion = findViewById(R.id.current_version);
        newVersion = findViewById(R.id.new_version);
        privacyTxt = findViewById(com.valmero.prometronome.pay.R.id.account_privacy);
        agreementTxt = findViewById(com.valmero.prometronome.pay.R.id.account_agreement);
        emailAdress = findViewById(R.id.email_address);
        wechatAccount = findViewById(R.id.wechat_account);
        agreementLayout = findViewById(R.id.agreement_layout);

        //布局中没有账户入口时不做国内版设置
        if(accountPhone == null){
            return;
        }

        //国内
        accountLayout.setVisibility(View.VISIBLE);
        agreementLayout.setVisibility(View.VISIBLE);
        icpCode.setVisibility(View.VISIBLE);
        emailAdress.setVisibility(View.VISIBLE);
        wechatAccount.setVisibility(View.VISIBLE);
        currentVersion.setVisibility(View.VISIBLE);
        // The phone text and the arrow share accountAction, so either one leads to the account
        // page or to login depending on the cached login state.
        accountPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountAction();
            }
        });

        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountAction();
            }
        });

        //备案信息
        icpCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = ProMetronomeApplication.getInstance().getResString(com.valmero.prometronome.login.R.string.icp_webview_title);
                WebViewActivity.show(MainActivity.this, title, "https://beian.miit.gov.cn/#/Integrated/recordQuery");
            }
        });

        newVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // packageInfoResp is set only after the update LiveData delivers, so a tap before
                // that does nothing.
                if (null != packageInfoResp){
                    showUpdateDialog();
                }
            }
        });

        // The agreement and privacy links use the tapped view's own text as the web page title.
        agreementTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //国内版用户协议
                WebViewActivity.show(MainActivity.this, ((TextView)v).getText().toString(), "https://www.company.example/terms_of_service_cn.html");
            }
        });

        privacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.show(MainActivity.this,  ((TextView)v).getText().toString(), "https://www.company.example/privacy_cn.html");
            }
        });

        // Fills the account label, phone text and version text from the current user cache.
        changeView();
    }

    //展示国外的view
    public void initOverSeaView(){
        currentVersion = findViewById(R.id.current_version);
        privacyTxt = findViewById(com.valmero.prometronome.pay.R.id.account_privacy);
        agreementTxt = findViewById(com.valmero.prometronome.pay.R.id.account_agreement);
        agreementLayout = findViewById(R.id.agreement_layout);
        if (agreementLayout == null) {
            return;
        }

        agreementLayout.setVisibility(View.VISIBLE);
        agreementTxt.setVisibility(View.GONE);
        privacyTxt.setVisibility(View.VISIBLE);
        currentVersion.setVisibility(View.VISIBLE);

        final String currentVer = ProMetronomeApplication.getInstance().getResString(R.string.current_version);
        // current_version is a format string with one placeholder for the APK version name. For
        // example, a pattern "v%s" with the name "2.1.0" gives "v2.1.0".
        currentVersion.setText(String.format(currentVer, CommonUtil.getApkVersionName())); //设置version

        //国外点击访问隐私协议url
        privacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.show(MainActivity.this, ((TextView)v).getText().toString(), "https://docs.company.example/pmdoc/privacy");
            }
        });
    }

    /**
     * Builds a new dialog from update_dialog showing the version line, the description and the
     * later/now buttons. It needs packageInfoResp to be non-null.
     */
    private void showUpdateDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.update_dialog, null, false);
        final TextView laterTxt = view.findViewById(R.id.update_dialog_later);
        final TextView nowTxt = view.findViewById(R.id.update_dialog_now);
        final TextView itemTxt = view.findViewById(R.id.update_dialog_item);
        final TextView versionTxt = view.findViewById(R.id.update_dialog_version);
        progressTxt = view.findViewById(R.id.download_progress_txt);
        progressBar = view.findViewById(R.id.download_progressbar);

        String versionStr = ProMetronomeApplication.getInstance().getResString(R.string.update_version);
        // The update_version format receives the version name first and the file size second.
        versionStr = String.format(versionStr, packageInfoResp.getVersionName(), packageInfoResp.getFileSize());
        versionTxt.setText(versionStr);
        itemTxt.setText(packageInfoResp.getDesc());
        updateDialog = new Dialog(this, R.style.Theme_dialog);

        // 强制更新
        if (packageInfoResp.getIsForced() == 1){
            laterTxt.setEnabled(false);
        }

        laterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        nowTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading needs both storage permissions. If they are granted, the download
                // goes straight to UpdateService. If not, an explanatory dialog asks whether to
                // request write permission or to use the browser instead.
                PermissionUtil.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        new PermissionUtil.ICheckPermissionCallBack() {
                            @Override
                            public void onSuccess() {
                                beginDownload();
                            }

                            @Override
                            public void onFailed() {
                                StringBuffer permissionTitleBuffer = new StringBuffer();
                                final String contentPermission = ProMetronomeApplication.getInstance().getResString(R.string.permission_storage_title);
                                // The dialog title is the app name followed by the
                                // permission_storage_title text.
                                permissionTitleBuffer.append(ProMetronomeApplication.getInstance().getResString(com.mobile.auth.R.string.app_name)).append(contentPermission);
                                final String permissionTitle = permissionTitleBuffer.toString();
                                final String permissionContent = ProMetronomeApplication.getInstance().getResString(R.string.permission_storage_content);
                                PermissionUtil.showPermissionDialog(MainActivity.this, permissionTitle, permissionContent, new PermissionUtil.PermissionDialogListener() {
                                    @Override
                                    public void onClick(boolean showPermission) {
                                        // Choosing to grant requests write permission with code
                                        // 101, which onRequestPermissionsResult answers by
                                        // downloading on grant or falling back to the browser.
                                        // Declining closes the update dialog and opens the browser
                                        // at once.
                                        if (showPermission) {
                                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                        } else {
                                            //通过浏览器下载
                                            if (updateDialog != null) {
                                                updateDialog.dismiss();
                                            }
                                            gotoWebDownload();
                                        }
                                    }
                                });
                            }
                        });
            }
        });
        updateDialog.setContentView(view);
        // Neither outside touches nor the back key close this dialog. It is dismissed only by
        // Later, by the browser fallback, or when the download reaches 100.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);//屏幕点击无效
        Window window = updateDialog.getWindow(); // 得到对话框
        // The background is made transparent so the inflated layout's own look shows. The width is
        // 80% of the screen: a 1080 px wide screen gives 864 px.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);//把dialog显示到中间
        window.setLayout((int) (L.screenWidthPx() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        updateDialog.show();
    }

    /**
     * Only asks the repository to check. The result arrives asynchronously through the LiveData
     * observed in onCreate.
     */
    public void checkUpdate(boolean showNotice){
        UserRepository.getInstance().checkUpdate();
    }

    /**
     * A logged-in user goes to the account page; anyone else goes to the one-key login route.
     */
    public void accountAction() {
        if (UserCache.getInstance().checkLogin()) {
            RouterHelper.gotoAccount();
        } else {
            RouterHelper.gotoOneKeyLogin();
        }
    }

    /**
     * Passes the URL, a title and the isForced flag to UpdateService as the extras "url", "title"
     * and "is_forced". Progress comes back as DownloadProgressEvent.
     */
    public void beginDownload(){
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("url", packageInfoResp.getUrl());
        intent.putExtra("title", ProMetronomeApplication.getInstance().getString(R.string.update_title));
        intent.putExtra("is_forced", packageInfoResp.getIsForced());
        startService(intent);
    }

    /**
     * The inner call matches Context.stopService(Intent), not this no-argument method, so it stops
     * UpdateService instead of recursing.
     */
    public void stopService(){
        Intent intent = new Intent(this, UpdateService.class);
        stopService(intent);
    }

    /**
     * Opens the package URL with ACTION_VIEW so an external app such as a browser fetches it.
     */
    public void gotoWebDownload(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(packageInfoResp.getUrl());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Handles three cases. With no cached user it shows the login prompt and stores
     * purchase_status_changed as false. A Pro user gets the Pro label, a masked phone with the Pro
     * badge, and the flag stored as true. Any other user gets the plain account label with either
     * a masked phone or the login prompt, and no badge. The version text is refreshed in every
     * case.
     */
    public void changeView() {
        if(null != UserCache.getInstance().getUser()) {
            LogUtil.d("--execute changeView::" + UserCache.getInstance().getUser());
            if( UserCache.getInstance().isPro()){
                UserPreferences.commitBoolean("purchase_status_changed", true);
                accountLabel.setText(R.string.setting_account_pro); //Pro账户
            }else{
                accountLabel.setText(R.string.setting_account_not_pro); //我的账户
            }

            if(UserCache.getInstance().isPro()) {
                accountPhone.setText(CommonUtil.maskPhone(UserCache.getInstance().getUser().getPhone())); //隐藏手机号
                Drawable rightDrawable = ProMetronomeApplication.getInstance().getResources().getDrawable(com.valmero.prometronome.login.R.drawable.iap_pro_badge); //设置Pro标签
                accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                // dp2px turns 8 dp into pixels for the screen density; at density 3 that is 24 px.
                accountPhone.setCompoundDrawablePadding(UnitUtil.dp2px(8.0F));
            }else{
                if(UserCache.getInstance().checkLogin()) {
                    accountPhone.setText(CommonUtil.maskPhone(UserCache.getInstance().getUser().getPhone())); //隐藏手机号
                    accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); //移除Pro标签
                }else{
                    accountPhone.setText(R.string.setting_account_login); //马上登录
                    accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);//移除Pro标签
                }
            }
        }else { //未提取到User,显示登录
            UserPreferences.commitBoolean("purchase_status_changed", false);
            accountPhone.setText(R.string.setting_account_login); //马上登录
            accountPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); //移除Pro标签
        }
        //当前版本显示，使用国际化占位方法
        final String currentVer = ProMetronomeApplication.getInstance().getResString(R.string.current_version);
        currentVersion.setText(String.format(currentVer, CommonUtil.getApkVersionName())); //设置version
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run first, before anything reads overseaService.
        ARouter.getInstance().inject(this);
        LogUtil.d("--MainActivity Created"+toString());
        setContentView(R.layout.activity_main);
        // PlayService is started here as well as bound in onStart, so it keeps running when onStop
        // unbinds.
        startService(new Intent(this, PlayService.class));

        initView();

        mCountInBarIndex = findViewById(R.id.count_in_bar_index);

        // Registration comes after the view lookups because the MAIN-thread handlers write into
        // those views.
        EventBus.getDefault().register(this);

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // preload sound
        SoundManager.getInstance();

        mLedManager = new LedManager(this);
        mVibrator = new Vibrator(this);

        mPolyrhythm = Polyrhythm.getInstance();

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(EVT_AFTER_CREATE));

        Preset.init();

        // The observer follows this activity's lifecycle. Each delivery replaces packageInfoResp,
        // and when the remote versionCode is greater than the installed one it reveals the
        // new-version label and opens the dialog. For example, installed 20 and remote 21 open the
        // dialog, while 21 and 21 only log.
        UserRepository.getInstance().getCheckUpdateLiveData().observe(this, new Observer<PackageInfoResp>() {
            @Override
            public void onChanged(PackageInfoResp info) {
                packageInfoResp = info;
                LogUtil.d("--checkupdate versionCode::" + packageInfoResp.getVersionCode());
                if (CommonUtil.getApkVersionCode() < packageInfoResp.getVersionCode()) {
                    if (newVersion != null) {
                        newVersion.setVisibility(View.VISIBLE);
                    }
                    showUpdateDialog();
                } else {
                    LogUtil.d("--checkupdate no new version");
                }
            }
        });

        // The observer registered above handles the result whenever it arrives.
        checkUpdate(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrePlayEvent(PrePlayEvent event) {
        LogUtil.d("--mainActivity preplay onPrePlayEvent:" + event.start + ",index:" + event.beatIndex);
        if (mCountInBarIndex != null) {
            mCountInBarIndex.setVisibility(event.start ? View.VISIBLE : View.GONE);
            mCountInBarIndex.setText(String.valueOf(event.beatIndex));
        }
    }

    /**
     * Combines the immersive sticky, fullscreen and hide-navigation flags on the decor view.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, PlayService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, TimerService.class), mTimerConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLedManager.onResume();

        // Analytics run only in builds that are not debuggable.
        if(!CommonUtil.isDebuggable()) {
            MobclickAgent.onResume(this);
        }

        boolean welcomeShown = UserPreferences.getBoolean("key_welcome_displayed", false);
        if(!welcomeShown) {
            // The welcome dialog shows only while key_welcome_displayed is false. The flag is
            // committed right after show, so later resumes skip it.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.welcome_title)
                    .setMessage(R.string.welcome_content)
                    .setNeutralButton(android.R.string.ok, null).show();
            UserPreferences.commitBoolean("key_welcome_displayed", true);
        }

    }

    //eventBus框架用于更新账户基本信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUserInfoEvent event) {
        LogUtil.d("--execute onMessageEvent");
        // After a login the socket is initialised again before the account views are refreshed.
        if(event.afterLogin){
            ProMetronomeApplication.getInstance().initSocket();
        }
        changeView();
    }

    //eventBus框架用于播放时保持屏幕常亮
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(PlayEvent event) {
        if(event.start) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    //eventBus框架用于更新下载进度条百分比
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadMessageEvent(DownloadProgressEvent event) {
        LogUtil.d("--execute onDownloadMessageEvent::" + event.progress);
        if (event.progress == -1){
            progressTxt.setText(R.string.download_failed); //下载失败
        } else if(null != progressBar){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(event.getProgress());
            //进度设置
            progressTxt.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.progress_txt) ,event.getProgress()) + "%");
        }

        if (event.getProgress() == 100 && null != updateDialog){
            updateDialog.dismiss();
        }
    }

    //eventBus框架用于标记需要弹出内购页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopupIapEvent(PopupIapEvent event) {
        LogUtil.d("--execute onPopupIapEvent");
        mShouldPopupIapFragments = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLedManager.onPause();
        // In builds that are not debuggable, this also tells Android's backup service that app
        // data changed so it can schedule a backup.
        if(!CommonUtil.isDebuggable()) {
            MobclickAgent.onPause(this);
            BackupManager backupManager = new BackupManager(this);
            backupManager.dataChanged();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // These unbinds pair with the binds in onStart.
        unbindService(mConnection);
        unbindService(mTimerConnection);
    }

    @Override
    protected void onDestroy() {
        Rhythm.getInstance().disconnect();
        EventBus.getDefault().unregister(this);
        UserPreferences.unregisterOnSharedPreferenceChangeListener(mLedManager);
        mLedManager = null;
        mVibrator.release();
        mVibrator = null;
        mPolyrhythm.unReceive();
        mPolyrhythm = null;
        Preset.cleanup();

        TPAnimation.getInstance().release();
        TMAnimation.getInstance().release();
        PRAnimation.getInstance().release();

        L.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // backToLastStatus returns true when it handled the key itself. Otherwise playback is
        // stopped through the binder if one is bound, and the default back behaviour runs.
        if (!H.backToLastStatus(this)) {
            if (mPlayServiceBinder != null) {
                mPlayServiceBinder.stop();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostResume() {
        // When a PopupIapEvent was received, the two popBackStack calls are queued so the top two
        // back-stack entries are removed, and the flag is cleared so this happens once per event.
        super.onPostResume();

        if(mShouldPopupIapFragments) {
            FragmentManager fm = getSupportFragmentManager();

            fm.popBackStack();

            fm.popBackStack();

            mShouldPopupIapFragments = false;
        }
    }

    /**
     * Casts the binder to PlayServiceBinder, so the bound PlayService must hand back that type.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mPlayServiceBinder = (PlayService.PlayServiceBinder) iBinder;
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mPlayServiceBinder = null;
        }
    };

    /**
     * Casts the binder to TimerServiceBinder in the same way for TimerService.
     */
    private ServiceConnection mTimerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mTimerServiceBinder = (TimerService.TimerServiceBinder) iBinder;
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mTimerServiceBinder = null;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                beginDownload();
            }else {
                gotoWebDownload();
            }
        }else if (requestCode == 104) {
            if (mPlayServiceBinder != null) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPlayServiceBinder.sendNotification();
                }else {
                    UserPreferences.commitBoolean("key_post_notification", false);
                }
            }
        }else if (requestCode == 105) {
            if (mTimerServiceBinder != null) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mTimerServiceBinder.sendNotification();
                }else {
                    UserPreferences.commitBoolean("key_post_notification", false);
                    mTimerServiceBinder.start();
                }
            }
        }
    }
}
