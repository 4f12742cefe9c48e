package com.valmero.prometronome.baselib;

import android.content.Intent;

import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.login.activity.OneKeyLoginActivity;
import com.valmero.prometronome.pay.activity.AccountActivity;
import com.valmero.prometronome.pay.activity.PayActivity;

/**
 * Opens the app's screens from anywhere, with plain intents from the application context.
 */
public class RouterHelper {

    /**
     * featureResId is one of UI_CONSTANT.FEATURE_*; the purchase screen opens on its page.
     */
    public static void gotoPay(int featureResId) {
        Intent intent = intent(PayActivity.class);
        intent.putExtra("show_res_id", featureResId);
        start(intent);
    }

    public static void gotoMain() {
        start(intent(MainActivity.class));
    }

    public static void gotoOneKeyLogin() {
        start(intent(OneKeyLoginActivity.class));
    }

    public static void gotoAccount() {
        start(intent(AccountActivity.class));
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(ProMetronomeApplication.getInstance(), cls);
    }

    private static void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ProMetronomeApplication.getInstance().startActivity(intent);
    }
}
