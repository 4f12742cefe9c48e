/*
 * Event object carrying one flag, afterLogin, set once at construction.
 */
package com.valmero.prometronome.baselib.event;

public class UpdateUserInfoEvent {

    public boolean afterLogin;

    public UpdateUserInfoEvent(boolean afterLogin) {
        this.afterLogin = afterLogin;
    }
}
