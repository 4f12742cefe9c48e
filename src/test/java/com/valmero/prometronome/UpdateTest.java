/*
 * Robolectric tests for the in-app update flow on the main screen, plus the links from that screen
 * to web pages. A scripted server answers the version query, and each offer test reads the
 * resulting update dialog. The tests then grant or refuse storage, run UpdateService by hand and
 * drive the download's status through the Downloads shadow, which every query of the download
 * manager reads. The shared state is the ScriptedApi, which holds canned answers and logs
 * requests, and the static status field in Downloads. Each test must set that status before the
 * service queries it.
 */
package com.valmero.prometronome;

import static com.valmero.prometronome.ScriptedApi.ok;
import static com.valmero.prometronome.ScriptedApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.WebViewActivity;
import com.valmero.prometronome.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN, shadows = UpdateTest.Downloads.class)
public class UpdateTest {
    /**
     * The first placeholder is the offered versionCode and the second is the isForced flag.
     * Offering 2 makes an update appear, while offering 1 is treated as the same version in
     * theSameVersionShowsNothing.
     */
    static final String PACKAGE = "{\"versionCode\":%d,\"versionName\":\"2.0\",\"fileSize\":\"20M\","
            + "\"desc\":\"Faster start.\",\"isForced\":%d,\"url\":\"http://localhost:8080/prometronome-2.0.apk\"}";
    /**
     * These are the permissions granted to the application shadow, and they are passed back in the
     * simulated permission result.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh scripted server is made for each test in setUp and stopped in tearDown.
     */
    ScriptedApi api;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        api = new ScriptedApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedWithItsProgressInTheDialog() throws Exception {
        // This offers version 2 as an optional update, so the later button is enabled.
        Dialog dialog = offer(2, 0);
        assertEquals("New version 2.0 (20M)", text(dialog, R.id.update_dialog_version));
        assertEquals("Faster start.", text(dialog, R.id.update_dialog_item));
        assertTrue(dialog.findViewById(R.id.update_dialog_later).isEnabled());
        // The request log shows each call as path, a question mark, the query, a space and the
        // token. The null here means no token was sent because no one is logged in.
        assertEquals("customer/login/apppackage? null", api.requests.get(0));

        // Permission is granted before the click, so the explaining dialog is skipped and the
        // service is started at once.
        shadowOf(app).grantPermissions(STORAGE);
        dialog.findViewById(R.id.update_dialog_now).performClick();
        assertEquals("http://localhost:8080/prometronome-2.0.apk", startDownload(0).getUri().toString());
        progress(DownloadManager.STATUS_RUNNING);
        // The progress figure comes from the shadow's cursor: 420 downloaded of 1000 total gives
        // 420 * 100 / 1000 = 42.
        waitFor(() -> "Downloading… 42%".equals(text(dialog, R.id.download_progress_txt)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download_progressbar).getVisibility());
        // UpdateService polls the download while it runs.
        Downloads.status = DownloadManager.STATUS_SUCCESSFUL;
        waitFor(() -> !dialog.isShowing());
        // The app may not install packages yet: the settings page that allows it opens.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that the peek in the previous line only
        // looked at.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aForcedUpdateCannotBePutOffAndAFailedDownloadSaysSo() throws Exception {
        // The second argument 1 makes this a forced offer.
        Dialog dialog = offer(2, 1);
        assertFalse(dialog.findViewById(R.id.update_dialog_later).isEnabled());
        dialog.findViewById(R.id.update_dialog_now).performClick();
        // The app explains, then the system asks; the user grants.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_agree).performClick();
        // The request code 101 is the one the activity passed when asking for storage. The same
        // code is fed back in the next steps.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not answer permission requests by itself, so the callback is invoked
        // with a granted result.
        activity.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The forced flag must reach the service intent as is_forced = 1.
        startDownload(1);
        progress(DownloadManager.STATUS_FAILED);
        waitFor(() -> "Download failed".equals(text(dialog, R.id.download_progress_txt)));
        // A failed download leaves the forced dialog open, with the failure text in place of the
        // progress.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void refusingStorageSendsTheUserToTheBrowser() throws Exception {
        Dialog dialog = offer(2, 0);
        dialog.findViewById(R.id.update_dialog_now).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_disagree).performClick();
        // Declining in the app's own explanation dialog opens the package URL in a browser
        // instead.
        assertBrowser();
        assertFalse(dialog.isShowing());

        // The new-version mark offers it again.
        activity.findViewById(R.id.new_version).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_now).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_agree).performClick();
        // This time the user agrees in the app's dialog but the system answer is a denial, which
        // also falls back to the browser.
        activity.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertBrowser();
        // No UpdateService was started on either refusal. offer already cleared the services
        // started at launch.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theSameVersionShowsNothing() throws Exception {
        // The server answers with versionCode 1, which produces no offer.
        api.answers.put("customer/login/apppackage", ok(String.format(PACKAGE, 1, 0)));
        activity = Launcher.startMainActivity();
        // The answer arrives off the main thread, so the test waits for the request and then idles
        // the looper so its UI work runs.
        waitFor(() -> !api.requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.new_version).getVisibility());
        // Some dialog must still be the latest one, or this call would throw. It must not be the
        // update dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_now));
    }

    @Test
    public void theAgreementPrivacyAndIcpLinksOpenTheWebView() {
        activity = Launcher.startMainActivity();
        // The first two ids come from the pay module's R and the third from the app's. Each index
        // pairs with the title and URL at the same index of pages.
        int[] links = {com.valmero.prometronome.pay.R.id.account_agreement,
                com.valmero.prometronome.pay.R.id.account_privacy, R.id.icp_code};
        String[][] pages = {{"User Agreement", "https://www.company.example/terms_of_service_cn.html"},
                {"Privacy Policy", "https://www.company.example/privacy_cn.html"},
                {"ICP record", "https://beian.miit.gov.cn/#/Integrated/recordQuery"}};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            // The started intent is fed into a real WebViewActivity, so its title and loaded URL
            // can be read.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(pages[i][0], page.getTitle().toString());
            // The activity's WebView is expected as the first child of the content frame.
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pages[i][1], shadowOf(web).getLastLoadedUrl());
        }
    }

    /** Starts the main screen with the server offering this version; its update dialog. */
    Dialog offer(int versionCode, int forced) throws Exception {
        // The version answer must be registered before launch, because the main activity queries
        // it at start.
        api.answers.put("customer/login/apppackage", ok(String.format(PACKAGE, versionCode, forced)));
        activity = Launcher.startMainActivity();
        // Services started during launch are cleared, so that startDownload's
        // getNextStartedService returns the UpdateService intent.
        shadowOf(app).clearStartedServices();
        // The new-version mark turns visible once the offer is processed. Only then is the update
        // dialog looked up as the latest dialog.
        waitFor(() -> activity.findViewById(R.id.new_version).getVisibility() == View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Runs UpdateService as Android does for the started intent; the download it enqueued. */
    ShadowDownloadManager.ShadowRequest startDownload(int forced) {
        // Robolectric only records startService, so the service is built and started by hand from
        // the recorded intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        // The default -1 makes the assertion fail if the extra is missing.
        assertEquals(forced, intent.getIntExtra("is_forced", -1));
        // startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download must have been enqueued.
        assertEquals(1, manager.getRequestCount());
        return shadowOf(manager.getRequest(0));
    }

    /** The download provider's part: the download in this status, and its change notice. */
    void progress(int status) {
        // Because status is static, the value set here is seen by the service's next query.
        Downloads.status = status;
        // This fires any ContentObserver registered on the download provider's URI. That lets a
        // listener re-query and read the new status at once, without waiting for a poll.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
    }

    /**
     * The download as the provider reports it, 420 of 1000 bytes, and its file (Robolectric's own
     * cursor gives the byte counts only as longs; UpdateService reads them as ints, as a provider
     * cursor allows).
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * The shared status field is read by every cursor built in query, and it stays set across
         * tests until changed.
         */
        static int status;

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Only the three columns that the progress reading needs are provided, in one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS});
            cursor.addRow(new Object[]{420, 1000, status});
            return cursor;
        }

        /** The downloaded file, where UpdateService asked for it. */
        @Implementation
        protected Uri getUriForDownloadedFile(long id) {
            // The returned path is a file under external storage. It is not created, since the
            // test only checks the Settings intent that follows.
            return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "prometronome/prometronome-2.0.apk"));
        }
    }

    void assertBrowser() {
        // This consumes the next started activity, so each call checks one browser launch.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8080/prometronome-2.0.apk", browser.getDataString());
    }

    static String text(Dialog dialog, int id) {
        // The helper assumes the id names a TextView in the dialog. Otherwise the cast or a null
        // view throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
