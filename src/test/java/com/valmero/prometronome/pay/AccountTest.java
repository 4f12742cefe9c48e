/*
 * Robolectric tests for the account screen. They check how it shows the user and the Pro state,
 * open the purchase and web pages, log out, and log off with a phone and code. They also check
 * that a 1002 error ends the login. Each test starts logged in through PayTest.logIn, with token
 * t1, and gets a default person answer that has no Pro entries, which a test may replace before
 * opening the screen. Started activities are read with peek, which leaves the intent queued, or
 * with started, which consumes it.
 */
package com.valmero.prometronome.pay;

import static com.valmero.prometronome.ScriptedApi.fail;
import static com.valmero.prometronome.ScriptedApi.ok;
import static com.valmero.prometronome.ScriptedApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;

import com.valmero.prometronome.ScriptedApi;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.WebViewActivity;
import com.valmero.prometronome.baselib.data.db.MetronomeDatabase;
import com.valmero.prometronome.baselib.data.repository.UserRepository;
import com.valmero.prometronome.baselib.util.UserCache;
import com.valmero.prometronome.pay.activity.AccountActivity;
import com.valmero.prometronome.pay.activity.PayActivity;
import com.valmero.prometronome.pay.databinding.ActivityAccountBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The placeholder is the raw JSON for customerVip. An empty array means the user is not Pro.
     */
    static final String PERSON = "{\"id\":1,\"phone\":\"13812345678\",\"name\":\"\",\"headImg\":\"\",\"sex\":0,\"customerVip\":%s}";
    ScriptedApi api;

    @Before
    public void setUp() throws Exception {
        // The database is cleared before logging in, so the saved user is the only one.
        MetronomeDatabase.getInstance().clearAllTables();
        PayTest.logIn();
        api = new ScriptedApi();
        // A default person answer exists so the screen's load on open always completes.
        api.answers.put("customer/v1/person", ok(String.format(PERSON, "[]")));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void accountScreenShowsTheUserOpensPagesAndLogsOut() throws Exception {
        AccountActivity activity = Robolectric.setupActivity(AccountActivity.class);
        ActivityAccountBinding b = binding(activity);
        // The loading layout is hidden once the person request has been answered and shown.
        waitFor(() -> b.loadingLayout.getVisibility() == View.GONE);
        assertEquals("customer/v1/person? t1", api.requests.get(0));
        assertEquals("138****5678", b.accountPhone.getText().toString());
        assertEquals("Not Pro yet", b.proTitle.getText().toString());
        assertEquals("Get Pro", b.proBuy.getText().toString());

        b.proBuy.performClick();
        // The buy button opens the purchase screen. The next started activity is consumed before
        // the link rows are clicked.
        assertEquals(PayActivity.class.getName(), started().getComponent().getClassName());
        // Each of the four rows must open WebViewActivity with an https address in its url extra.
        for (View row : new View[]{b.accountAgreement, b.accountPrivacy, b.accountVipService, b.accountIcp}) {
            row.performClick();
            Intent web = started();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url").startsWith("https://"));
        }

        b.accountLogout.performClick();
        // Logging out needs confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_confrim).performClick();
        waitFor(() -> UserCache.getInstance().getUser() == null);
        assertNull(UserRepository.getInstance().getLoginUser());
        // The main screen is started after the user is cleared, so the test waits for it with peek
        // before consuming it.
        waitFor(() -> peek() != null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void logOffWithPhoneAndCode() throws Exception {
        api.answers.put("customer/login/getverificationcode", ok("{\"code\":\"\"}"));
        // The log-off answer's data is an empty JSON string.
        api.answers.put("customer/v1/logoffuser", ok("\"\""));
        ActivityAccountBinding b = binding(Robolectric.setupActivity(AccountActivity.class));
        b.accountLogoff.performClick();
        // The first dialog's confirm opens a second dialog that asks for phone and code. That
        // dialog reuses the id logoff_dialog_confirm for its own button.
        ShadowDialog.getLatestDialog().findViewById(R.id.logoff_dialog_confirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.phone)).setText("13812345678");
        confirm.findViewById(R.id.get_verifityCode).performClick();
        // The code request carries the logged-in token t1.
        waitFor(() -> api.requests.contains("customer/login/getverificationcode?phone=13812345678 t1"));
        ((EditText) confirm.findViewById(R.id.code)).setText("123456");
        confirm.findViewById(R.id.logoff_dialog_confirm).performClick();
        waitFor(() -> UserCache.getInstance().getUser() == null);
        // Log-off sends the code and phone with token t1 and clears the user like a logout.
        assertTrue(api.requests.contains("customer/v1/logoffuser?code=123456&phone=13812345678 t1"));
        waitFor(() -> peek() != null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void proStateShowsItsEndDate() throws Exception {
        // A customerVip entry with status 1 and an end date makes the user Pro.
        api.answers.put("customer/v1/person", ok(String.format(PERSON, "[{\"status\":1,\"endDate\":\"2030-01-02 00:00:00\"}]")));
        ActivityAccountBinding b = binding(Robolectric.setupActivity(AccountActivity.class));
        waitFor(() -> b.loadingLayout.getVisibility() == View.GONE);
        assertEquals("You are Pro", b.proTitle.getText().toString());
        // The server's date and time are reformatted into the year-month-day pattern shown.
        assertEquals("Pro until 2030年01月02日", b.proDesc.getText().toString());
        assertEquals("Renew Pro", b.proBuy.getText().toString());
    }

    @Test
    public void code1002LogsOut() throws Exception {
        // Error code 1002 is treated as an expired login, which logs out and returns to the main
        // screen.
        api.answers.put("customer/v1/person", fail(1002, "Your login has expired, please log in again."));
        Robolectric.setupActivity(AccountActivity.class);
        waitFor(() -> peek() != null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertNull(UserCache.getInstance().getUser());
        assertNull(UserRepository.getInstance().getLoginUser());
    }

    /**
     * The layout's binding is read from the first child of the content frame.
     */
    static ActivityAccountBinding binding(AccountActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return DataBindingUtil.getBinding(content.getChildAt(0));
    }

    /**
     * peek does not consume the intent, so waiting with it leaves the intent for started.
     */
    static Intent peek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
