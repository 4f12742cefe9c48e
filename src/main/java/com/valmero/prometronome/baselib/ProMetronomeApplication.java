package com.valmero.prometronome.baselib;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.UserCache;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

/**
 * The application. getInstance() is set first thing in onCreate, before any view class loads
 * (their static blocks call it).
 */
public class ProMetronomeApplication extends Application {
    private static ProMetronomeApplication instance;

    private Socket mSocket;

    public static ProMetronomeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // PayHelper and MainActivity inject through ARouter, which throws if not initialised.
        ARouter.init(this);
        UserCache.getInstance().initCache();
        if (UserCache.getInstance().checkLogin()) {
            initSocket();
        }
    }

    public String getResString(int id) {
        return getResources().getString(id);
    }

    public int getResColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * The dimension in whole pixels.
     */
    public int getResDimen(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * Null until initSocket has created it (that is, while nobody has logged in).
     */
    public Socket getSocket() {
        return mSocket;
    }

    /**
     * Creates the (not yet connected) socket.io client for the pay push, on the same server as the
     * HTTP API (string api_base_url), with the login token as query option "token".
     */
    public void initSocket() {
        IO.Options options = new IO.Options();
        options.query = "token=" + UserCache.getInstance().getUser().getToken();
        try {
            mSocket = IO.socket(getResString(R.string.api_base_url), options);
        } catch (URISyntaxException e) {
            LogUtil.e("initSocket::" + e.getMessage());
        }
    }
}
