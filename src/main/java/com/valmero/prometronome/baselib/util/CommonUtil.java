package com.valmero.prometronome.baselib.util;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.valmero.prometronome.baselib.ProMetronomeApplication;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class CommonUtil {
    private static final Random RANDOM = new Random();

    public static boolean isDebuggable() {
        return (ProMetronomeApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True with a chance of percent out of 100 (0 never, 100 always).
     */
    public static boolean randomMute(int percent) {
        return RANDOM.nextInt(100) < percent;
    }

    /**
     * Makes an action or extra name unique to a class, e.g. "com.x.TimerService.extra_x".
     */
    public static String prefix(String name, Class<?> cls) {
        return cls.getName() + "." + name;
    }

    /**
     * A random UUID as 32 hex digits (no dashes), the form PSProvider uses too.
     */
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * "13812345678" becomes "138****5678".
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * The server sends dates as "yyyy-MM-dd HH:mm:ss"; this gives the date in pattern, or the
     * date unchanged if it does not parse.
     */
    public static String dateConvert(String date, String pattern) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * At most two decimals, no trailing zeros: 9.90 gives "9.9", 30.0 gives "30".
     */
    public static String doubleFormat(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    public static boolean isWxInstall() {
        try {
            ProMetronomeApplication.getInstance().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getApkVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        ProMetronomeApplication app = ProMetronomeApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Opens the soft keyboard together with the dialog (for its text input).
     */
    public static void displayKeyboardFor(Dialog dialog) {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
