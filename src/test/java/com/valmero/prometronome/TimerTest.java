/*
 * Tests the timer in two ways. Popup tests start the main activity with open and work through the
 * timer popup's views. Service tests build a TimerService directly with service and call its
 * binder. Both record the service's local broadcasts in events and find its worker thread's looper
 * with worker(). Time passes only through seconds and flush, which run that looper and then the
 * main looper. Because of this, open or service must run before either, so that worker is set.
 */
package com.valmero.prometronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.timer.StartWithTimerSwitch;
import com.valmero.prometronome.timer.StopWithTimerSwitch;
import com.valmero.prometronome.timer.TMCountdown;
import com.valmero.prometronome.timer.TMDurationGrid;
import com.valmero.prometronome.timer.TMPauseButton;
import com.valmero.prometronome.timer.TMStartButton;
import com.valmero.prometronome.uppanel.timer.TMUClickMask;
import com.valmero.prometronome.uppanel.timer.TMUCountdown;
import com.valmero.prometronome.uppanel.timer.TMUDoneFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The timer popup and TimerService's countdown, pause and cycle. Drawing moves
 * Robolectric's clock, so the popup tests compare the views with the broadcasts they got rather
 * than with fixed times; the service tests run without a screen and count exact seconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class TimerTest {
    MainActivity activity;
    /** The looper of the TimerService worker thread. */
    Looper worker;
    /**
     * Every EVT_ON_SECOND, EVT_FINISH, EVT_PAUSE and EVT_STOP broadcast, in the order received.
     * last searches it from the end.
     */
    final List<Intent> events = new ArrayList<>();
    /**
     * Set by the finish receiver in open, showing whether the done flag was already visible when
     * EVT_FINISH arrived.
     */
    boolean flagShownAtFinish;

    @Test
    public void popupRunsTheTimerWithTheMetronomeAndShowsTheFinish() {
        open();
        ViewGroup grid = find(TMDurationGrid.class);
        // Cell 1 of the grid sets 10 minutes. Cell 7 opens the custom-duration dialog.
        grid.getChildAt(1).performClick();
        assertEquals(10, TimerService.getDuration());
        // Text that is not a number shows a toast and leaves the duration at 10.
        customDuration(grid, "ten");
        assertEquals(activity.getString(R.string.cant_recognize_number), ShadowToast.getTextOfLatestToast());
        assertEquals(10, TimerService.getDuration());
        customDuration(grid, "1");
        assertEquals(1, TimerService.getDuration());
        assertEquals("1\nCustom", ((TextView) grid.getChildAt(7)).getText().toString());
        MainScreen.tap(find(StartWithTimerSwitch.class));
        MainScreen.tap(find(StopWithTimerSwitch.class));
        // Both switches store their state as preferences under these keys.
        assertTrue(UserPreferences.getBoolean("key_start_with_timer", false));
        assertTrue(UserPreferences.getBoolean("key_stop_with_timer", false));

        TextView start = find(TMStartButton.class), pause = find(TMPauseButton.class);
        TextView countdown = find(TMCountdown.class);
        // Starting sets the labels to Stop and Pause, shows the countdown and sets the
        // keep-screen-on flag.
        start.performClick();
        flush();
        assertEquals("Stop", start.getText().toString());
        assertEquals("Pause", pause.getText().toString());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(screenKeptOn());
        seconds(2);
        // Both the popup countdown and the up-panel countdown show the newest broadcast time.
        String shown = events.get(events.size() - 1).getStringExtra(TimerService.EXTRA_TIME_STR);
        assertEquals(shown, countdown.getText().toString());
        assertEquals(shown, find(TMUCountdown.class).getText().toString());

        pause.performClick();
        flush();
        // Snapshots the count so the 5 paused seconds can be checked for no new broadcasts.
        int ticks = events.size();
        seconds(5);
        assertEquals("Resume", pause.getText().toString());
        assertEquals(ticks, events.size());
        pause.performClick();
        // Resumes and runs at most 70 seconds until EVT_FINISH arrives, which is enough to finish
        // the one-minute timer.
        for (int i = 0; i < 70 && last(TimerService.EVT_FINISH) == null; i++) {
            seconds(1);
        }
        assertTrue(flagShownAtFinish);
        assertEquals("Start", start.getText().toString());
        assertFalse(screenKeptOn());

        TMUDoneFlag flag = find(TMUDoneFlag.class);
        // The done flag opens the finish view with 1 minute practiced. Share starts an ACTION_SEND
        // with that count, and the view is gone afterwards; OK also closes it.
        flag.performClick();
        flush();
        View dialog = activity.findViewById(R.id.timer_finish_fragment_placeholder);
        assertEquals("1", ((TextView) dialog.findViewById(R.id.timer_mins_practiced)).getText().toString());
        dialog.findViewById(R.id.timer_finish_share_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.timer_share, 1), share.getStringExtra(Intent.EXTRA_TEXT));
        flush();
        assertNull(activity.findViewById(R.id.timer_mins_practiced));
        flag.performClick();
        flush();
        activity.findViewById(R.id.timer_finish_ok_btn).performClick();
        flush();
        assertNull(activity.findViewById(R.id.timer_mins_practiced));
    }

    /** MainActivity answers request 105 through its TimerService binding. */
    @Test
    public void notificationPermissionAnswerStartsTheTimer() {
        open();
        // Denying POST_NOTIFICATIONS makes Start show the permission dialog first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TextView start = find(TMStartButton.class);
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            start.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_agree).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(105, request.requestCode);
            // The answer is fed back directly. The timer starts either way, and only the
            // preference follows the answer.
            activity.onRequestPermissionsResult(105, request.requestedPermissions, new int[]{answer});
            flush();
            assertEquals("Stop", start.getText().toString());
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, UserPreferences.getBoolean("key_post_notification", true));
            start.performClick();
            flush();
            assertEquals("Start", start.getText().toString());
            // Resetting the preference makes the second round ask again from the same state.
            UserPreferences.commitBoolean("key_post_notification", true);
        }
    }

    @Test
    public void countsDownEachSecondAndFinishesAtZero() {
        // Runs a one-minute service. seconds(0) only flushes, which delivers the first tick,
        // "01:00".
        TimerService.TimerServiceBinder timer = service(1);
        timer.start();
        seconds(0);
        assertEquals("01:00", last(TimerService.EVT_ON_SECOND).getStringExtra(TimerService.EXTRA_TIME_STR));
        seconds(59);
        // The first tick plus 59 more gives 60 events. At 00:01, 59 seconds have passed.
        assertEquals(60, events.size());
        assertEquals("00:01", last(TimerService.EVT_ON_SECOND).getStringExtra(TimerService.EXTRA_TIME_STR));
        assertEquals(59, last(TimerService.EVT_ON_SECOND).getIntExtra(TimerService.EXTRA_ESCAPED_SECONDS, 0));
        seconds(1);
        assertEquals("00:00", last(TimerService.EVT_ON_SECOND).getStringExtra(TimerService.EXTRA_TIME_STR));
        // The last second shows 00:00, reports 60 total seconds, and ends with EVT_STOP, after
        // which the timer is not running.
        assertEquals(60, last(TimerService.EVT_FINISH).getIntExtra(TimerService.EXTRA_TOTAL_SECONDS, 0));
        assertEquals(TimerService.EVT_STOP, events.get(events.size() - 1).getAction());
        assertFalse(timer.isRunning());
    }

    @Test
    public void pauseHoldsTheTimeAndResumeGoesOnFromIt() {
        TimerService.TimerServiceBinder timer = service(5);
        timer.start();
        seconds(10);
        timer.pause();
        assertTrue(timer.isPauseing());
        seconds(30);
        // After 10 seconds the time is 04:50, and 30 paused seconds leave it there with EVT_PAUSE
        // last.
        assertEquals("04:50", last(TimerService.EVT_ON_SECOND).getStringExtra(TimerService.EXTRA_TIME_STR));
        assertEquals(TimerService.EVT_PAUSE, events.get(events.size() - 1).getAction());
        timer.resume();
        seconds(0);
        // After resume the next tick, 04:49, arrives with no further time idled.
        assertEquals("04:49", last(TimerService.EVT_ON_SECOND).getStringExtra(TimerService.EXTRA_TIME_STR));
        timer.pause();
        // Stopping while paused clears both the running and the paused state and broadcasts
        // EVT_STOP.
        timer.stop();
        seconds(0);
        assertFalse(timer.isRunning() || timer.isPauseing());
        assertEquals(TimerService.EVT_STOP, events.get(events.size() - 1).getAction());
    }

    @Test
    public void cycleStartsAgainInsteadOfFinishing() {
        UserPreferences.commitBoolean("key_cycle_timer", true);
        TimerService.TimerServiceBinder timer = service(1);
        timer.start();
        // After 61 seconds the cycle has restarted the minute at 01:00, with no EVT_FINISH and
        // still running.
        seconds(61);
        assertEquals("01:00", last(TimerService.EVT_ON_SECOND).getStringExtra(TimerService.EXTRA_TIME_STR));
        assertNull(last(TimerService.EVT_FINISH));
        assertTrue(timer.isRunning());
    }

    /** Starts the program and opens the timer popup; records the timer's broadcasts. */
    private void open() {
        PracticeTest.paceAudio();
        activity = MainScreen.start();
        // worker() is called after the activity starts, as it needs a TimerService thread to
        // exist.
        worker = worker();
        listen();
        // This second receiver only samples the done flag's visibility at the moment of finishing.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                flagShownAtFinish = find(TMUDoneFlag.class).getVisibility() == View.VISIBLE;
            }
        }, new IntentFilter(TimerService.EVT_FINISH));
        // Clicking the up panel's timer mask opens the popup, and the status becomes
        // STATUS_POPUP_TM.
        find(TMUClickMask.class).performClick();
        assertEquals(H.CurrentStatus.STATUS_POPUP_TM, H.currentStatus);
    }

    /** A TimerService of the given minutes with no screen; records its broadcasts. */
    private TimerService.TimerServiceBinder service(int minutes) {
        MainScreen.fresh();
        // The duration is saved and listen registered before the service is built.
        TimerService.saveDuration(minutes);
        listen();
        // The binder from onBind is cast to TimerServiceBinder, so the tests call start, pause,
        // resume and stop on it directly.
        IBinder binder = Robolectric.buildService(TimerService.class).create().get().onBind(null);
        worker = worker();
        return (TimerService.TimerServiceBinder) binder;
    }

    private void listen() {
        // One receiver covers all four actions, so events keeps their relative order.
        IntentFilter filter = new IntentFilter(TimerService.EVT_ON_SECOND);
        filter.addAction(TimerService.EVT_FINISH);
        filter.addAction(TimerService.EVT_PAUSE);
        filter.addAction(TimerService.EVT_STOP);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
    }

    private Intent last(String action) {
        // Returns the newest event of that action, or null when none arrived, as the cycle test
        // uses for EVT_FINISH.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getAction().equals(action)) return events.get(i);
        }
        return null;
    }

    private void customDuration(ViewGroup grid, String text) {
        // Cell 7 opens an alert whose text1 field takes the minutes. The positive button applies
        // them, and flush delivers the result.
        grid.getChildAt(7).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.text1)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flush();
    }

    private boolean screenKeptOn() {
        // True while the activity window's keep-screen-on flag is set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Lets n seconds pass on TimerService's worker thread, delivering what it broadcasts. */
    private void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // Each second runs the worker looper one second ahead, then delivers its broadcasts on
            // the main looper before the next second. With n of 0 only the final flush runs.
            shadowOf(worker).idleFor(Duration.ofSeconds(1));
            shadowOf(Looper.getMainLooper()).idle();
        }
        flush();
    }

    private void flush() {
        // The worker goes first so anything it posts to the main thread is run by the idle that
        // follows.
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest TimerService worker thread's looper (each test makes one service). */
    private static Looper worker() {
        HandlerThread newest = null;
        // Picks the HandlerThread named after TimerService with the highest id. Thread ids rise as
        // threads are made, so this is the newest; with no such thread, newest stays null.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.getName().equals(TimerService.class.getName())
                    && (newest == null || t.getId() > newest.getId())) {
                newest = (HandlerThread) t;
            }
        }
        return newest.getLooper();
    }

    private <T extends View> T find(Class<T> cls) {
        return MainScreen.find(activity, cls);
    }
}
