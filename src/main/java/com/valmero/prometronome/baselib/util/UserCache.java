/*
 * Holds the signed-in user for the whole process as a lazily created singleton and decides whether
 * that user's login is still valid from its login time and expiry. initCache replaces the starting
 * empty User with the stored login user from the repository and, if one exists, checks the token
 * with refresh enabled. checkLogin repeats the same check without refresh. getUser and setUser
 * share this single field, which can become null after initCache.
 */
package com.valmero.prometronome.baselib.util;

import com.valmero.prometronome.baselib.data.db.entity.User;
import com.valmero.prometronome.baselib.data.repository.UserRepository;

public class UserCache {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile UserCache instance;

    private User user;

    private UserCache() {
        this.user = new User();
    }

    public static UserCache getInstance() {
        if (instance == null) {
            synchronized (UserCache.class) {
                if (instance == null) {
                    instance = new UserCache();
                }
            }
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public boolean checkLogin() {
        boolean isLogin = false;
        // A null user counts as logged out without reaching checkTokenExprie, which reads the
        // user's fields directly.
        if (user != null) {
            LogUtil.d("--execute checkLogin::" + user.getExpire() + "," + user.getLoginTime());
            boolean exprie = checkTokenExprie(false);
            if (!exprie) {
                isLogin = true;
            }
        }

        return isLogin;
    }

    public boolean checkTokenExprie(boolean refresh) {
        LogUtil.d("--execute checkTokenExprie::" + user.getExpire() + "," + user.getLoginTime());
        // Still valid while login time plus expire seconds, plus a 60 second margin, is later than
        // now; e.g. login time 1,000,000 ms and expire 3600 give 4,600,000, so the login stays
        // valid until now passes 4,660,000 ms.
        if (user.getLoginTime() + user.getExpire() * 1000L > System.currentTimeMillis() - 60 * 1000) {
            return false;
        }
        LogUtil.d("--execute checkTokenExprie refreshToken");
        // The refresh request is only sent when the token has already expired, and true is
        // returned whatever the refresh leads to.
        if (refresh) {
            UserRepository.getInstance().refreshToken(user.getRefreshToken());
        }
        return true;
    }

    public void initCache() {
        user = UserRepository.getInstance().getLoginUser();
        LogUtil.d("--screenWidth::" + UnitUtil.getScreenWidth() + "X" + UnitUtil.getScreenHeight() + "," + UnitUtil.px2dp(UnitUtil.getScreenWidth()));
        LogUtil.d("initCache:" + user);
        if (user == null) {
            return;
        }
        // Returns early above on null, because checkTokenExprie reads the user's fields without a
        // null check.
        checkTokenExprie(true);
        LogUtil.d("initCache after:" + user);
    }

    public boolean isPro() {
        // Status 1 means pro and status 0 (isExpire) means lapsed; any other status, or a missing
        // user or vip, makes both methods false.
        return user!=null && user.getVip() != null && user.getVip().getStatus() == 1;
    }

    public boolean isExpire() {
        return user!=null && user.getVip() != null && user.getVip().getStatus() == 0;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
