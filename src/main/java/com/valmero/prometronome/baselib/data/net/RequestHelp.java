/*
 * Hands out one shared instance. The instance is created lazily with double-checked locking on the
 * class, and the volatile field makes other threads see it only once it is fully built.
 */
package com.valmero.prometronome.baselib.data.net;

public class RequestHelp {
    private static volatile RequestHelp instance = null;

    private RequestHelp() {
    }

    public static RequestHelp getInstance() {
        if (instance == null) {
            synchronized (RequestHelp.class) {
                if (instance == null) {
                    instance = new RequestHelp();
                }
            }
        }
        return instance;
    }

    public void initLService(){

    }
}
