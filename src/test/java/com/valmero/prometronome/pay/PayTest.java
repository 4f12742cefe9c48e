/*
 * Robolectric tests for the purchase screen. They cover the feature pages, the product list from
 * the server, the choice of pay type, the need to log in before paying, and redemption codes. They
 * also check the server's socket pushes about orders. open goes through PayHelper to start the
 * screen and keeps its controller, so tests and tearDown can destroy it. Pushes are delivered by
 * calling the socket's message listeners on a separate thread and then idling the main looper. The
 * shared state is the ScriptedApi log and answers, the logged-in user in UserRepository and
 * UserCache, and the application's socket.
 */
package com.valmero.prometronome.pay;

import static com.valmero.prometronome.ScriptedApi.fail;
import static com.valmero.prometronome.ScriptedApi.ok;
import static com.valmero.prometronome.ScriptedApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.ScriptedApi;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.data.db.MetronomeDatabase;
import com.valmero.prometronome.baselib.data.db.entity.User;
import com.valmero.prometronome.baselib.data.repository.UserRepository;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.baselib.util.UserCache;
import com.valmero.prometronome.login.activity.OneKeyLoginActivity;
import com.valmero.prometronome.pay.activity.PayActivity;
import com.valmero.prometronome.pay.databinding.ActivityPayBinding;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The first product's offer of 18 exceeds its price of 12, so an original price is shown. The
     * second product's offer equals its price, so none is shown.
     */
    static final String PRODUCTS = "{\"list\":[{\"id\":1,\"name\":\"1 month\",\"price\":12,\"offer\":18},"
            + "{\"id\":2,\"name\":\"Lifetime\",\"price\":128,\"offer\":128}]}";
    /** The server's push for an order, as stubs/server sends it. */
    static final String PUSH = "{\"state\":\"%s\",\"data\":{\"CustomerVip\":{\"endDate\":%s},"
            + "\"VipPayments\":{\"time\":31,\"status\":\"%s\"}}}";
    ScriptedApi api;
    /**
     * The controller of the open screen is kept, so tearDown can destroy whichever screen is still
     * alive.
     */
    ActivityController<PayActivity> controller;

    @Before
    public void setUp() throws Exception {
        MetronomeDatabase.getInstance().clearAllTables();
        UserCache.getInstance().setUser(null);
        api = new ScriptedApi();
        api.answers.put("vipproducts/page", ok(PRODUCTS));
    }

    @After
    public void tearDown() {
        // Destroying the screen disconnects its socket (no retries into the next test).
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
        api.stop();
    }

    @Test
    public void opensOnTheFeaturePageWithTheServersProductsAndAPayTypeChoice() throws Exception {
        ActivityPayBinding b = open(UI_CONSTANT.FEATURE_TRAINER);
        // FEATURE_TRAINER opens page 4, the fifth page, as in the titles of
        // eachFeatureOpensItsOwnPage.
        assertEquals(4, b.viewPager.getCurrentItem());
        assertEquals("Rhythm trainer", b.featureTitle.getText().toString());
        waitFor(() -> b.productsLayout.getChildCount() == 2);
        // Products are requested as page 1 of size 20 with no token, since no one is logged in.
        assertEquals("vipproducts/page?page=1&size=20 null", api.requests.get(0));
        View first = b.productsLayout.getChildAt(0);
        View second = b.productsLayout.getChildAt(1);
        assertEquals("1 month", text(first, R.id.product_item_name));
        assertEquals("12¥", text(first, R.id.product_item_price));
        assertEquals("Was 18", text(first, R.id.product_item_original_price));
        Spanned struck = (Spanned) ((TextView) first.findViewById(R.id.product_item_original_price)).getText();
        // The strikethrough starts at index 4, after the four characters of "Was ", so only the
        // amount is struck.
        assertEquals(4, struck.getSpanStart(struck.getSpans(0, struck.length(), StrikethroughSpan.class)[0]));
        // Offer equal to the price: no original price.
        assertEquals(View.GONE, second.findViewById(R.id.product_item_original_price).getVisibility());
        // The first product is selected by default, and selecting another one clears the previous
        // selection.
        assertTrue(first.isSelected());
        second.performClick();
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());

        // WeChat is chosen first; each row chooses its type.
        assertTrue(b.payWechatChecked.isSelected());
        b.payAlipayLayout.performClick();
        assertTrue(b.payAlipayChecked.isSelected());
        assertFalse(b.payWechatChecked.isSelected());
        b.payWechatLayout.performClick();
        assertTrue(b.payWechatChecked.isSelected());
        assertFalse(b.payAlipayChecked.isSelected());
    }

    @Test
    public void payNeedsALoginThenWeChatIsNotInstalledAndAlipayAnswersUnpaid() throws Exception {
        ActivityPayBinding b = open(UI_CONSTANT.FEATURE_PRESETS);
        waitFor(() -> b.productsLayout.getChildCount() == 2);
        b.payAction.performClick();
        // Without a login, both paying and the code input send the user to the one-key login
        // screen.
        assertEquals(OneKeyLoginActivity.class.getName(), started().getComponent().getClassName());
        b.codeInput.performClick();
        assertEquals(OneKeyLoginActivity.class.getName(), started().getComponent().getClassName());

        // The login is checked at click time, so saving a user now makes the next click proceed.
        logIn();
        b.payAction.performClick();
        // WeChat is the default type, and with no WeChat app present the screen only toasts.
        assertEquals("WeChat is not installed.", ShadowToast.getTextOfLatestToast());

        api.answers.put("customer/v1/cteateVipPayments", ok("{\"orderinfo\":\"out_trade_no=o1&total_amount=128\"}"));
        b.payAlipayLayout.performClick();
        b.productsLayout.getChildAt(1).performClick();
        b.payAction.performClick();
        // The order info is received, and the cancellation toast shown is the one asserted.
        waitFor(() -> "Payment cancelled (no payment service in this build)".equals(ShadowToast.getTextOfLatestToast()));
        // Request 0 was the product list. The order uses type Alipay and id 2, from the second
        // product in PRODUCTS.
        assertEquals("customer/v1/cteateVipPayments?type=Alipay&vipProductsId=2 t1", api.requests.get(1));
        // No other requests follow the order.
        assertEquals(2, api.requests.size());
    }

    @Test
    public void theServersPayPushReachesTheScreenAndItsStatusShows() throws Exception {
        logIn();
        // The socket is created after logIn. Reconnection is turned off so a failed connection
        // does not keep retrying.
        ProMetronomeApplication.getInstance().initSocket();
        Socket socket = ProMetronomeApplication.getInstance().getSocket();
        socket.io().reconnection(false);
        open(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
        push(socket, String.format(PUSH, "payments", "null", "未支付"));
        // For state payments, the status text from the push is toasted.
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // Destroying the screen removes its message listener from the socket.
        assertTrue(socket.listeners("message").isEmpty());
    }

    @Test
    public void aPaidPushShowsTheResultAndRefreshesTheUserOtherStatesAreOnlyLogged() throws Exception {
        logIn();
        ProMetronomeApplication.getInstance().initSocket();
        Socket socket = ProMetronomeApplication.getInstance().getSocket();
        socket.io().reconnection(false);
        ActivityPayBinding b = open(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
        Dialog before = ShadowDialog.getLatestDialog();
        push(socket, String.format(PUSH, "redemption", "\"2030-01-02 00:00:00\"", "已支付"));
        push(socket, "{\"state\":\"online\"}");
        // Pushes with state redemption or online open no dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        push(socket, String.format(PUSH, "payments", "\"2030-01-02 00:00:00\"", "已支付"));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Payment done", text(result, R.id.code_input_dialog_title));
        // The added time is the push's VipPayments.time of 31, and the expiry line shows its
        // endDate string.
        assertEquals("Pro time added: 31", text(result, R.id.redemption_success));
        assertEquals("Pro valid until 2030-01-02 00:00:00", text(result, R.id.vip_exprie));
        // The result reuses the code-input dialog with its input field hidden.
        assertEquals(View.GONE, result.findViewById(R.id.code_input_ext).getVisibility());
        assertEquals(getString(R.string.pay_title_prefix_pro), b.payTitlePrefix.getText().toString());
        // A paid push also refreshes the user with token t1.
        waitFor(() -> api.requests.contains("customer/v1/person? t1"));
        result.findViewById(R.id.code_input_close).performClick();
        // Closing the result dialog finishes the purchase screen.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aRedemptionCodeIsSentAndTheServersRefusalShows() throws Exception {
        logIn();
        ActivityPayBinding b = open(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
        b.codeInput.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.code_input_ext);
        input.setText("abc123");
        // The input changes letters to upper case as they are typed.
        assertEquals("ABC123", input.getText().toString());
        api.answers.put("redemptioncode/redemption", fail(1001, "This redemption code is not valid."));
        TextView confirm = dialog.findViewById(R.id.code_input_confirm);
        confirm.performClick();
        // Confirm stays disabled while the request is pending and is enabled again after the
        // failure.
        assertFalse(confirm.isEnabled());
        TextView failed = dialog.findViewById(R.id.redemption_failed);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals("Redemption failed: This redemption code is not valid.", failed.getText().toString());
        assertTrue(confirm.isEnabled());
        assertEquals("Redeem", confirm.getText().toString());
        // The code is sent in its upper-case form.
        assertTrue(api.requests.contains("redemptioncode/redemption?code=ABC123 t1"));
    }

    @Test
    public void anInvalidLoginOnRedemptionLogsOutToTheMainScreen() throws Exception {
        logIn();
        ActivityPayBinding b = open(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
        b.codeInput.performClick();
        api.answers.put("redemptioncode/redemption", fail(1002, "Your login has expired, please log in again."));
        ShadowDialog.getLatestDialog().findViewById(R.id.code_input_confirm).performClick();
        // A 1002 answer to redemption clears the user and returns to the main screen.
        waitFor(() -> UserCache.getInstance().getUser() == null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertNull(UserRepository.getInstance().getLoginUser());
    }

    @Test
    public void eachFeatureOpensItsOwnPage() throws Exception {
        // The titles follow the order of FEATURE_IMAGES, and the index of each matches its
        // ViewPager page.
        String[] titles = {"Flash and vibrate", "Subdivisions", "Polyrhythm", "Presets", "Rhythm trainer", "Practice"};
        for (int i = 0; i < titles.length; i++) {
            ActivityPayBinding b = open(UI_CONSTANT.FEATURE_IMAGES[i]);
            assertEquals(i, b.viewPager.getCurrentItem());
            assertEquals(titles[i], b.featureTitle.getText().toString());
            // Each screen is destroyed before the next open replaces the controller.
            controller.destroy();
        }
        // The account screen's buy button names no feature: the first page.
        controller = Robolectric.buildActivity(PayActivity.class).setup();
        assertEquals("Flash and vibrate", binding().featureTitle.getText().toString());
    }

    /** Opens the purchase screen as a gated control does for a user who is not Pro. */
    ActivityPayBinding open(int feature) {
        // gotoPay only starts an activity, which Robolectric records. The screen is then built
        // from that intent.
        PayHelper.getInstance().gotoPay(feature);
        Intent intent = started();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        return binding();
    }

    ActivityPayBinding binding() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        return DataBindingUtil.getBinding(content.getChildAt(0));
    }

    /**
     * The user is saved with token t1 and logged in now, so it stays valid for its 7200 s expiry.
     * AccountTest shares this helper.
     */
    static void logIn() {
        User user = new User();
        user.setId(1);
        user.setPhone("13812345678");
        user.setToken("t1");
        user.setExpire(7200);
        user.setLoginTime(System.currentTimeMillis());
        UserRepository.getInstance().saveUserInfo(user);
    }

    /** Hands a "message" event to the screen's listeners as the socket's event thread does. */
    static void push(Socket socket, String json) throws InterruptedException {
        // The listeners run off the main thread, as socket events do, so any UI work they post
        // waits for the main looper.
        Thread thread = new Thread(() -> {
            for (Emitter.Listener listener : socket.listeners("message")) {
                listener.call(json);
            }
        });
        thread.start();
        // join makes every listener finish, and the idle then runs what they posted before the
        // test checks the toasts or dialogs.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This overload reads text from a view tree, and the next one from a dialog.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Intent started() {
        // This consumes the next activity started from the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
