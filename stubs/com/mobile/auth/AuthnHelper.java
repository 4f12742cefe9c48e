// Stand-in for the carrier one-key sign-in SDK (not served by any registry). There is no carrier
// here: loginAuth answers the fixed token TOKEN at once, and the app's server replacement maps it
// to a test phone number.
package com.mobile.auth;

import android.content.Context;

public class AuthnHelper {
    public static final String TOKEN = "standin-onekey-token";

    private static AuthnHelper sInstance;

    public interface TokenListener {
        void onGetTokenComplete(String token);
    }

    public static AuthnHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthnHelper();
        }
        return sInstance;
    }

    public void loginAuth(TokenListener listener) {
        listener.onGetTokenComplete(TOKEN);
    }
}
