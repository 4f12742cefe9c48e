/*
 * Robolectric tests for logging in and keeping the login. One-key login goes through getMobile,
 * and code login covers the countdown, the unagreed-terms warning and server errors. A saved token
 * that has expired is refreshed at start. Each test resets the database and UserCache, then
 * scripts the server's answers per path and checks the requests it logged. Login results travel
 * from the server response into UserCache and UserRepository, and these are read back after a
 * simulated restart.
 */
package com.valmero.prometronome.login;

import static com.valmero.prometronome.ScriptedApi.fail;
import static com.valmero.prometronome.ScriptedApi.ok;
import static com.valmero.prometronome.ScriptedApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.ScriptedApi;
import com.valmero.prometronome.TimerService;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.data.db.MetronomeDatabase;
import com.valmero.prometronome.baselib.data.db.entity.User;
import com.valmero.prometronome.baselib.data.repository.UserRepository;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.baselib.util.UserCache;
import com.valmero.prometronome.login.activity.LoginActivity;
import com.valmero.prometronome.login.activity.OneKeyLoginActivity;
import com.valmero.prometronome.login.databinding.ActivityLoginBinding;
import com.valmero.prometronome.pay.activity.AccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The placeholder is the phone number. The token t1 is what later authenticated requests carry
     * after the space in the request log.
     */
    static final String LOGIN = "{\"id\":1,\"phone\":\"%s\",\"name\":\"\",\"headImg\":\"\",\"sex\":0,"
            + "\"token\":\"t1\",\"expire\":7200,\"refreshToken\":\"r1\",\"refreshExpire\":2592000}";
    static final String PERSON = "{\"id\":1,\"phone\":\"%s\",\"name\":\"\",\"headImg\":\"\",\"sex\":0,\"customerVip\":[]}";
    ScriptedApi api;

    @Before
    public void setUp() throws Exception {
        // The database and cache are singletons shared across tests, so they are reset to avoid a
        // login leaking between tests.
        MetronomeDatabase.getInstance().clearAllTables();
        UserCache.getInstance().setUser(null);
        api = new ScriptedApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void oneKeyLoginFromTheAccountRowLogsInThroughGetMobileAndSurvivesARestart() throws Exception {
        api.answers.put("customer/login/getMobile", ok(String.format(LOGIN, "13800138000")));
        api.answers.put("customer/v1/person", ok(String.format(PERSON, "13800138000")));
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity binds these two services. Registering each real service's binder for its
        // intent lets the bind connect under Robolectric.
        for (Class<? extends Service> cls : Arrays.asList(PlayService.class, TimerService.class)) {
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    Robolectric.buildService(cls, intent).create().get().onBind(intent));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView accountRow = main.findViewById(com.valmero.prometronome.pay.R.id.account_phone);
        // While logged out, the account row shows the login prompt string.
        assertEquals(main.getString(com.valmero.android.prometronome.R.string.setting_account_login), accountRow.getText().toString());
        accountRow.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OneKeyLoginActivity.class.getName(), next.getComponent().getClassName());
        OneKeyLoginActivity activity = Robolectric.buildActivity(OneKeyLoginActivity.class, next).setup().get();
        // The positive button of the one-key dialog starts the getMobile login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // The stored phone is shown with the middle four digits hidden: 13800138000 becomes
        // 138****8000.
        waitFor(() -> "138****8000".equals(accountRow.getText().toString()));
        // Once logged in, the same row opens the account screen instead of the login screen.
        accountRow.performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // startsWith is used because only the path and the access token in the query are pinned,
        // not the token after the space.
        assertTrue(api.requests.stream().anyMatch(r -> r.startsWith("customer/login/getMobile?accessToken=standin-onekey-token ")));
        assertTrue(api.requests.contains("customer/v1/person? t1"));

        // A restart reads the login back from the user database.
        UserCache.getInstance().setUser(null);
        UserCache.getInstance().initCache();
        assertEquals("13800138000", UserCache.getInstance().getUser().getPhone());
        assertTrue(UserCache.getInstance().checkLogin());
    }

    @Test
    public void codeLoginWithCountdownAgreementWarningServerErrorAndWrongCode() throws Exception {
        OneKeyLoginActivity oneKey = Robolectric.setupActivity(OneKeyLoginActivity.class);
        // The negative button of the one-key dialog falls back to code login, which starts
        // LoginActivity from the one-key screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper is idled so that the button's posted work, including the activity start, runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(oneKey).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ActivityLoginBinding b = binding(activity);
        b.phone.setText("13812345678");

        api.answers.put("customer/login/getverificationcode", fail(1001, "Sending too often."));
        b.getVerifityCode.performClick();
        waitFor(() -> "Sending too often.".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed send, the button keeps its label and no countdown starts.
        assertEquals("Get code", b.getVerifityCode.getText().toString());

        api.answers.put("customer/login/getverificationcode", ok("{\"code\":\"\"}"));
        b.getVerifityCode.performClick();
        // A successful send starts the countdown, and the first tick shows 59 seconds.
        waitFor(() -> "Resend in 59 s".equals(b.getVerifityCode.getText().toString()));
        // Index 1 is the second send, after the failed one at index 0.
        assertEquals("customer/login/getverificationcode?phone=13812345678 null", api.requests.get(1));

        b.code.setText("000000");
        api.answers.put("customer/login/login", fail(1001, "Wrong verification code."));
        b.loginBtn.performClick();
        // Not agreed yet: the warning dialog, whose "go on" logs in anyway.
        ShadowDialog.getLatestDialog().findViewById(R.id.warn_dialog_go_on).performClick();
        // The server's message is toasted with five exclamation marks added, and the screen stays
        // open.
        waitFor(() -> "Wrong verification code.!!!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        b.code.setText("123456");
        api.answers.put("customer/login/login", ok(String.format(LOGIN, "13812345678")));
        api.answers.put("customer/v1/person", ok(String.format(PERSON, "13812345678")));
        // Ticking the agreement means the second login skips the warning dialog.
        b.agreeCheck.performClick();
        b.loginBtn.performClick();
        waitFor(activity::isFinishing);
        // Requests 0 and 1 were the two code sends and request 2 was the failed login, so this
        // login is at index 3.
        assertEquals("customer/login/login?code=123456&phone=13812345678 null", api.requests.get(3));
        assertEquals("13812345678", UserCache.getInstance().getUser().getPhone());
    }

    @Test
    public void anExpiredTokenIsRefreshedAtStartAndPhonesAreMasked() throws Exception {
        User user = new User();
        user.setId(1);
        user.setPhone("13812345678");
        user.setToken("old");
        user.setRefreshToken("r1");
        user.setExpire(7200);
        // Valid up to a minute past its expiry.
        user.setLoginTime(System.currentTimeMillis() - 7200_000L - 50_000L);
        UserCache.getInstance().setUser(user);
        assertTrue(UserCache.getInstance().checkLogin());
        user.setLoginTime(System.currentTimeMillis() - 7200_000L - 70_000L);
        assertFalse(UserCache.getInstance().checkLogin());
        // The expired user is saved so that initCache finds it in the database.
        UserRepository.getInstance().saveUserInfo(user);

        api.answers.put("customer/login/refreshToken", ok("{\"token\":\"t2\",\"expire\":7200}"));
        // On start, the expired token is refreshed: the request sends refreshToken r1 with the old
        // token after the space.
        UserCache.getInstance().initCache();
        // The refresh is asynchronous, so the test waits for the repository's stored token to
        // become t2.
        waitFor(() -> "t2".equals(UserRepository.getInstance().getLoginUser().getToken()));
        assertEquals("customer/login/refreshToken?refreshToken=r1 old", api.requests.get(0));
        assertTrue(UserCache.getInstance().checkLogin());

        assertEquals("138****5678", CommonUtil.maskPhone("13812345678"));
    }

    /**
     * A data-bound layout's binding is fetched from the first child of the content frame. The type
     * T is inferred by the caller.
     */
    static <T extends androidx.databinding.ViewDataBinding> T binding(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return DataBindingUtil.getBinding(content.getChildAt(0));
    }
}
