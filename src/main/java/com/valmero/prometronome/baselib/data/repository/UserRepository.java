/*
 * Runs the account flows against UserService: verification code, login by code or access token,
 * token refresh, profile fetch, account removal and update check. It keeps the session in
 * UserCache and in the Room user table. The login paths first put the returned user in UserCache
 * and then call getUserInfo(true). That method merges the cached tokens into the fetched profile,
 * saves it on the single-thread executor and signals success on loginLiveData. Network callbacks
 * run on the main thread and use setValue. Database work runs on dbExecutor and reports back with
 * postValue. Each LiveData getter replaces its field, so callers fetch it before they start the
 * request.
 */
package com.valmero.prometronome.baselib.data.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.R;
import com.valmero.prometronome.baselib.data.db.MetronomeDatabase;
import com.valmero.prometronome.baselib.data.db.dao.UserDao;
import com.valmero.prometronome.baselib.data.db.entity.CustomerVip;
import com.valmero.prometronome.baselib.data.db.entity.User;
import com.valmero.prometronome.baselib.data.net.RetrofitManager;
import com.valmero.prometronome.baselib.data.request.RequestParamUtil;
import com.valmero.prometronome.baselib.data.response.BaseResponse;
import com.valmero.prometronome.baselib.data.response.bean.PackageInfoResp;
import com.valmero.prometronome.baselib.data.response.bean.VeriCodeResp;
import com.valmero.prometronome.baselib.data.service.UserService;
import com.valmero.prometronome.baselib.event.UpdateUserInfoEvent;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.ToastHelp;
import com.valmero.prometronome.baselib.util.UserCache;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class UserRepository {
    private static volatile UserRepository instance = null;
    /**
     * Carries error text for a failed login. An empty string, posted by getUserInfo(true), means
     * the login succeeded.
     */
    MutableLiveData<String> loginLiveData;
    /**
     * Reports whether a plain profile refresh (afterLogin false) succeeded. Writes to it are
     * null-checked, so it is optional.
     */
    MutableLiveData<Boolean> userInfoLiveData;
    /**
     * Holds either the returned verification code or an error message. Both are strings, so the
     * observer has to tell them apart by content.
     */
    MutableLiveData<String> veriCodeLiveData;
    /**
     * Receives true after deleteUser finishes, false when the server refuses logOff, and null when
     * logOff fails on the network.
     */
    MutableLiveData<Boolean> logoutLiveData;
    /**
     * Receives the package info only for code 1000. Other codes and errors produce no value.
     */
    MutableLiveData<PackageInfoResp> checkUpdateLiveData;

    UserService userService = RetrofitManager.getInstance().createService(UserService.class);
    /**
     * Room DAO calls made directly through this run on the caller's thread. That is why saves and
     * deletes are wrapped in dbExecutor.
     */
    UserDao userDao = MetronomeDatabase.getInstance().userDao();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs saves and deletes strictly in the order they were submitted. A refresh-token
     * save and a later logout delete therefore cannot overlap.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    /**
     * Each call installs a new LiveData, and the callbacks write to the newest one. Fetch it
     * before calling login or getPhoneNumber, since their callbacks use loginLiveData without a
     * null check.
     */
    public MutableLiveData<String> getLoginLiveData() {
        loginLiveData = new MutableLiveData<>();
        return loginLiveData;
    }

    public MutableLiveData<Boolean> getLogoutLiveData() {
        logoutLiveData = new MutableLiveData<>();
        return logoutLiveData;
    }

    public MutableLiveData<PackageInfoResp> getCheckUpdateLiveData() {
        checkUpdateLiveData = new MutableLiveData<>();
        return checkUpdateLiveData;
    }

    public MutableLiveData<String> getVeriCodeLiveData() {
        veriCodeLiveData = new MutableLiveData<>();
        return veriCodeLiveData;
    }

    public MutableLiveData<Boolean> getUserInfoLiveData() {
        userInfoLiveData = new MutableLiveData<>();
        return userInfoLiveData;
    }


    /**
     * Double-checked locking on the class. The volatile field makes the constructed repository
     * visible to other threads.
     */
    public static UserRepository getInstance() {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Logs in with phone and verification code. On success the final result arrives on
     * loginLiveData only after getUserInfo(true) completes.
     */
    public void login(String phone, String code) {
        Map<String, String> map = RequestParamUtil.createLocalParams(
                "phone", phone,
                "code", code
        );
        userService.login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<User>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<User> userBaseResponse) {
                        // A null response emits nothing, so the observer keeps waiting.
                        if (userBaseResponse != null) {
                            if (userBaseResponse.getCode() == 1000) {
                                User user = userBaseResponse.getData();
                                if (user != null) {
                                    // The user must be cached before getUserInfo runs, because
                                    // getUserInfo copies token, expiry and refresh values from
                                    // UserCache into the profile it saves.
                                    user.setLoginTime(System.currentTimeMillis());
                                    UserCache.getInstance().setUser(user);
                                    getUserInfo(true);
                                } else {
                                    loginLiveData.setValue(ProMetronomeApplication.getInstance().getResString(R.string.server_data_error));
                                }
                            } else {
                                // Any code other than 1000 passes the server's message straight to
                                // the observer.
                                loginLiveData.setValue(userBaseResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginLiveData.setValue(ProMetronomeApplication.getInstance().getResString(R.string.server_exception));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Exchanges the refresh token for a new access token. Only token, expire and loginTime on the
     * cached user are replaced. refreshToken and refreshExpire keep their old values.
     */
    public void refreshToken(String refreshToken) {
        Map<String, String> map = RequestParamUtil.createLocalParams("refreshToken", refreshToken);
        userService.refreshToken(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<User>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<User> userBaseResponse) {
                        if (userBaseResponse != null) {
                            if (userBaseResponse.getCode() == 1000) {
                                User user = userBaseResponse.getData();
                                if (user != null) {
                                    // This requires a cached user. If UserCache holds null here,
                                    // the getUser() call fails.
                                    UserCache.getInstance().getUser().setToken(user.getToken());
                                    UserCache.getInstance().getUser().setExpire(user.getExpire());
                                    UserCache.getInstance().getUser().setLoginTime(System.currentTimeMillis());
                                    // Room does not allow database access on the main thread, so
                                    // the save runs on the repository's single-thread executor.
                                    dbExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.d("refresh Token success");
                                            // The cached user is read again inside the task, so
                                            // any change made to it before the task runs is also
                                            // saved.
                                            saveUserInfo(UserCache.getInstance().getUser());
                                        }
                                    });
                                } else {
                                    LogUtil.d("refresh Token failed::" + userBaseResponse);
                                }
                            } else {
                                LogUtil.d("refresh Token failed::" + userBaseResponse.getMessage());
                                // Any code other than 1000 ends the session: the cached user is
                                // deleted, which clears the cache and posts logout events.
                                deleteUser(UserCache.getInstance().getUser());
                            }

                        }
                    }

                    // A network error leaves the session and the stored tokens untouched.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Signs in with an access token instead of a verification code. It follows the same path as
     * login and also reports on loginLiveData.
     */
    public void getPhoneNumber(String accessToken) {
        Map<String, String> map = RequestParamUtil.createLocalParams("accessToken", accessToken);
        userService.getMobile(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<User>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<User> userBaseResponse) {
                        if (userBaseResponse != null) {
                            if (userBaseResponse.getCode() == 1000) {
                                User user = userBaseResponse.getData();
                                if (user != null) {
                                    user.setLoginTime(System.currentTimeMillis());
                                    UserCache.getInstance().setUser(user);
                                    getUserInfo(true);
                                } else {
                                    loginLiveData.setValue(ProMetronomeApplication.getInstance().getResString(R.string.server_data_error));
                                }
                            } else {
                                loginLiveData.setValue(userBaseResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginLiveData.setValue(ProMetronomeApplication.getInstance().getResString(R.string.server_exception));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests a verification code for the phone number. Every outcome except a null response ends
     * up as a string in veriCodeLiveData.
     */
    public void getVeriCode(String phone) {
        LogUtil.d("execute getVericode");
        Map<String, String> map = RequestParamUtil.createLocalParams("phone", phone);
        userService.getVeriCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<VeriCodeResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<VeriCodeResp> userBaseResponse) {
                        if (userBaseResponse != null) {
                            LogUtil.d("userBaseResponse code::" + userBaseResponse.getCode());
                            if (userBaseResponse.getCode() == 1000) {
                                VeriCodeResp veriCodeResp = userBaseResponse.getData();
                                if (veriCodeResp != null) {
                                    // On success the observer receives the code value from the
                                    // response itself.
                                    veriCodeLiveData.setValue(veriCodeResp.getCode());
                                } else {
                                    veriCodeLiveData.setValue(ProMetronomeApplication.getInstance().getResString(R.string.server_data_error));
                                }
                            } else {
                                veriCodeLiveData.setValue(userBaseResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        veriCodeLiveData.setValue(ProMetronomeApplication.getInstance().getResString(R.string.server_exception));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the profile and merges it with the cached session. afterLogin chooses where the
     * result goes: loginLiveData for login flows, userInfoLiveData otherwise.
     */
    public void getUserInfo(boolean afterLogin) {
        LogUtil.d("execute getUserInfo afterLogin::" + afterLogin);
        // No extra parameters are added, so the request carries only what RequestParamUtil adds by
        // itself.
        Map<String, String> map = RequestParamUtil.createLocalParams();
        userService.getUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<User>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<User> userBaseResponse) {
                        if (userBaseResponse != null) {
                            if (userBaseResponse.getCode() == 1000) {
                                User user = userBaseResponse.getData();
                                if (user != null) {
                                    // saveUserInfo touches Room, so the merge and the save move to
                                    // dbExecutor, and the LiveData writes below use postValue.
                                    dbExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The profile takes its token, expiry and refresh
                                            // fields from the cached user and overwrites what the
                                            // response carried. A cached user is required.
                                            user.setToken(UserCache.getInstance().getUser().getToken());
                                            user.setExpire(UserCache.getInstance().getUser().getExpire());
                                            user.setRefreshExpire(UserCache.getInstance().getUser().getRefreshExpire());
                                            user.setRefreshToken(UserCache.getInstance().getUser().getRefreshToken());
                                            // A login stamps a new time. A plain refresh keeps the
                                            // stored login time, so the session age is not reset.
                                            if (afterLogin) {
                                                user.setLoginTime(System.currentTimeMillis());
                                            } else {
                                                user.setLoginTime(UserCache.getInstance().getUser().getLoginTime());
                                            }
                                            user.setLogin(true);

                                            // The first membership record becomes the embedded vip
                                            // columns. For a list of two, only element 0 is stored
                                            // there. A null or empty list leaves vip as it was
                                            // parsed.
                                            if(user.getCustomerVip()!=null&&user.getCustomerVip().size()>0){
                                                user.setVip(user.getCustomerVip().get(0));
                                            }

                                            // Saving comes before the event, so listeners that
                                            // read UserCache see the new user, as long as the
                                            // insert returned a positive id. The event is posted
                                            // either way.
                                            saveUserInfo(user);
                                            EventBus.getDefault().post(new UpdateUserInfoEvent(afterLogin));
                                            if (afterLogin) {
                                                // The empty string is the success signal that login
                                                // observers wait for.
                                                loginLiveData.postValue("");
                                            } else {
                                                // A plain refresh may run without a fetched
                                                // userInfoLiveData, so it is null-checked.
                                                // loginLiveData is not.
                                                if (userInfoLiveData != null) {
                                                    userInfoLiveData.postValue(true);
                                                }
                                            }

                                        }
                                    });
                                } else {
                                    if (afterLogin) {
                                        loginLiveData.setValue(ProMetronomeApplication.getInstance().getResString(R.string.server_data_error));
                                    } else {
                                        if (userInfoLiveData != null) {
                                            userInfoLiveData.setValue(false);
                                        }
                                    }
                                }
                            } else if (userBaseResponse.getCode() == 1002) {
                                if (afterLogin) {
                                    loginLiveData.setValue(userBaseResponse.getMessage());
                                } else {
                                    if (userInfoLiveData != null) {
                                        userInfoLiveData.setValue(false);
                                    }
                                    logout();
                                }
                            } else {
                                if (afterLogin) {
                                    loginLiveData.setValue(userBaseResponse.getMessage());
                                } else {
                                    if (userInfoLiveData != null) {
                                        userInfoLiveData.setValue(false);
                                    }
                                    // On a plain refresh, any other code is reported as false and
                                    // shown to the user as a toast with the server message.
                                    ToastHelp.showShort(userBaseResponse.getMessage());
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error surfaces as server-exception text for login flows and as
                        // false for a plain refresh. There is no logout in either case.
                        if (afterLogin) {
                            loginLiveData.setValue(ProMetronomeApplication.getInstance().getResString(R.string.server_exception));
                        } else {
                            if (userInfoLiveData != null) {
                                userInfoLiveData.setValue(false);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Removes the account after confirming with phone and verification code. On success the
     * outcome arrives on logoutLiveData through deleteUser.
     */
    public void logOff(String phone, String verCode) {
        Map<String, String> map = RequestParamUtil.createLocalParams("phone", phone, "code", verCode);
        userService.logOff(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> userBaseResponse) {
                        if (userBaseResponse != null) {
                            // Both 1000 and 1002 lead to the local logout, and logoutLiveData then
                            // receives true from deleteUser.
                            if (userBaseResponse.getCode() == 1000 || userBaseResponse.getCode() == 1002) {
                                logout();
                            } else {
                                logoutLiveData.setValue(false);
                                ToastHelp.showShort(userBaseResponse.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // null is kept separate from the false sent for a refused request, so
                        // observers can tell a network failure from a server refusal.
                        ToastHelp.showShort(R.string.server_exception);
                        logoutLiveData.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends an empty plain HashMap instead of going through RequestParamUtil. Non-1000 codes and
     * errors are ignored silently.
     */
    public void checkUpdate() {
        Map<String, String> map = new HashMap<>();
        userService.checkUpdate(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<PackageInfoResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<PackageInfoResp> resp) {
                        if (resp != null) {
                            if (resp.getCode() == 1000) {
                                checkUpdateLiveData.setValue(resp.getData());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * This needs a cached user, since its phone is logged before the delete is queued.
     */
    public void logout() {
        LogUtil.d("--execute logout::" + UserCache.getInstance().getUser().getPhone());
        deleteUser(UserCache.getInstance().getUser());
    }

    /**
     * This writes through the DAO on the caller's thread. Every caller in this class runs it
     * inside dbExecutor.
     */
    public void saveUserInfo(User user) {
        Long resultId = userDao.insert(user);
        // only the id is logged; the user's toString carries its tokens
        LogUtil.d("--execute saveUserInfo::" + user.getId());
        LogUtil.d("--execute saveUserInfo::" + resultId);
        // The DAO's insert result decides whether the cache is updated. For example, a result of 0
        // or less leaves the previous cached user in place.
        if (resultId > 0) {
            UserCache.getInstance().setUser(user);
        }
    }

    /**
     * Deletion runs on the repository's executor, so callers may be on the main thread. After the delete,
     * the cache is cleared, an UpdateUserInfoEvent(false) is posted, and logoutLiveData gets true
     * if it has been fetched.
     */
    public void deleteUser(User user) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The delete and all follow-up steps run on dbExecutor. That is why logoutLiveData
                // is updated with postValue.
                userDao.delete(user);
                LogUtil.d("--deleteUser::" + user.getPhone());
                // The cache is cleared only after the row is deleted, so UpdateUserInfoEvent
                // listeners find no user.
                UserCache.getInstance().setUser(null);
                EventBus.getDefault().post(new UpdateUserInfoEvent(false));
                if (logoutLiveData != null) {
                    logoutLiveData.postValue(true);
                }
            }
        });
    }

    /**
     * Unlike saves and deletes, this query runs synchronously on the caller's thread, so the
     * caller chooses the thread.
     */
    public User getLoginUser() {
        return userDao.getLoginUser();
    }
}
