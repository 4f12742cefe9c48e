/*
 * Robolectric tests of the landscape main screen, each reaching it through rotate. rotate presses
 * the rotate button on a started portrait screen, switches the qualifiers to land, recreates the
 * activity and returns the resumed one. Tests then click views found by class with MainScreen.find
 * and run the looper with idle before checking text, H.currentStatus, Rhythm or the services.
 * Services are driven through the binder bind returns. tearDown puts H back to portrait after
 * every test.
 */
package com.valmero.prometronome;

import static com.valmero.prometronome.MainScreen.find;
import static com.valmero.prometronome.MainScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.land.BlockLayout;
import com.valmero.prometronome.land.Circle;
import com.valmero.prometronome.land.PlusBpbButton;
import com.valmero.prometronome.land.PresetsContainer;
import com.valmero.prometronome.land.SubdivText;
import com.valmero.prometronome.land.TMCountdownSmall;
import com.valmero.prometronome.land.TMPauseButton;
import com.valmero.prometronome.land.TempoText;
import com.valmero.prometronome.land.TempoWheel;
import com.valmero.prometronome.land.TimeSignature;
import com.valmero.prometronome.land.TimerFragment;
import com.valmero.prometronome.land.TogglePresetsButton;
import com.valmero.prometronome.presets.PSFragment;
import com.valmero.prometronome.ui.AccentScreen;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The landscape screen, reached by the rotate button as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class LandscapeTest {

    @After
    public void tearDown() {
        // Runs even when a test fails, so landscape state in H does not carry into the next test.
        H.setPortrait();
    }

    /** Presses rotate on the portrait screen; Android then recreates the activity in landscape. */
    static MainActivity rotate() {
        MainActivity portrait = MainScreen.start();
        portrait.findViewById(R.id.rotateScreenBtn).performClick();
        // The button only requests landscape; the test changes the configuration itself on the
        // next two lines.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portrait.getRequestedOrientation());
        // +land adds the landscape qualifier to the current ones instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        // Recreating builds a new MainActivity that reads the landscape resources.
        portrait.recreate();
        idle(1000);
        // The portrait instance is gone, so the landscape one is taken as the first resumed
        // activity in the lifecycle registry.
        return (MainActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
    }

    @Test
    public void rotateShowsTheLandscapeScreen() {
        MainActivity land = rotate();

        assertEquals(Configuration.ORIENTATION_LANDSCAPE, land.getResources().getConfiguration().orientation);
        assertTrue(H.isLandScape());
        // 120 and 4/4 are the tempo and time signature the fresh screen shows.
        assertEquals("120", find(land.getWindow().getDecorView(), TempoText.class).getText().toString());
        assertEquals("4/4", find(land.getWindow().getDecorView(), TimeSignature.class).getText().toString());
    }

    @Test
    public void rotateIsRefusedWhileTheAutomatorRuns() {
        // The automator plays at the clock's pace, so it is still running when the button is hit.
        PracticeTest.paceAudio();
        MainActivity portrait = MainScreen.start();
        PlayService.PlayServiceBinder play = (PlayService.PlayServiceBinder) bind(PlayService.class);
        // The automator must still be running when rotate is pressed below, or the refusal would
        // not be tested.
        play.startAutomator(portrait, new PracticeAutomator(200, 100, 4, 5));
        try {
            portrait.findViewById(R.id.rotateScreenBtn).performClick();
            // Refused means no landscape orientation was requested and H still reports portrait.
            assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portrait.getRequestedOrientation());
            assertFalse(H.isLandScape());
        } finally {
            // In finally, so the automator and playback stop even when an assertion fails.
            play.abortAutomator();
            play.stop();
        }
    }

    @Test
    public void rhythmSheetOpensFromTheTimeSignatureAndClosesWithDone() throws InterruptedException {
        MainActivity land = rotate();
        View screen = land.getWindow().getDecorView();
        TimeSignature ts = find(screen, TimeSignature.class);
        ViewGroup sheet = land.findViewById(R.id.land_rhythm_config_placeholder);

        // Tapping the time signature opens the rhythm sheet, which H records as STATUS_LS_RHYTHM.
        ts.performClick();
        idle(1000);
        assertEquals(H.CurrentStatus.STATUS_LS_RHYTHM, H.currentStatus);
        find(sheet, PlusBpbButton.class).performClick();
        idle(0);
        // One more beat per bar turns 4/4 into 5/4 on the screen's label.
        assertEquals("5/4", ts.getText().toString());
        // A weak reference lets the test see whether the sheet's AccentScreen can be collected
        // once closed.
        WeakReference<View> closed = new WeakReference<>(find(sheet, AccentScreen.class));
        sheet.findViewById(R.id.land_rc_done_btn).performClick();
        idle(1000);
        // Done empties the placeholder and returns H to STATUS_NORMAL.
        assertEquals(0, sheet.getChildCount());
        assertEquals(H.CurrentStatus.STATUS_NORMAL, H.currentStatus);
        // A closed sheet's views leave Rhythm's and the preferences' listeners, so nothing keeps them.
        assertTrue(MainScreen.waitFor(() -> {
            System.gc();
            return closed.get() == null;
        }));
    }

    @Test
    public void rhythmSheetOpensFromTheSubdivisionAndTheCircleAndClosesWithBack() {
        MainActivity land = rotate();
        View screen = land.getWindow().getDecorView();
        ViewGroup sheet = land.findViewById(R.id.land_rhythm_config_placeholder);

        // The subdivision text opens the same sheet in the same placeholder.
        find(screen, SubdivText.class).performClick();
        idle(1000);
        assertEquals(1, sheet.getChildCount());
        land.onBackPressed();
        idle(1000);
        assertEquals(0, sheet.getChildCount());

        // The circle is only expected to be visible once key_polyrhythm is committed as true.
        UserPreferences.commitBoolean("key_polyrhythm", true);
        Circle circle = find(screen, Circle.class);
        assertEquals(View.VISIBLE, circle.getVisibility());
        circle.performClick();
        idle(1000);
        assertEquals(1, sheet.getChildCount());
        land.onBackPressed();
        idle(1000);
        assertEquals(0, sheet.getChildCount());
        assertEquals(H.CurrentStatus.STATUS_NORMAL, H.currentStatus);
    }

    @Test
    public void smallCountdownOpensTheTimerPanelClosedByItsMaskOrBack() {
        MainActivity land = rotate();
        // The timer is started through its binder so the small countdown is visible.
        TimerService.TimerServiceBinder timer = (TimerService.TimerServiceBinder) bind(TimerService.class);
        timer.start();
        idle(0);
        TMCountdownSmall countdown = find(land.getWindow().getDecorView(), TMCountdownSmall.class);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        ViewGroup panel = land.findViewById(R.id.land_timer_placeholder);

        countdown.performClick();
        idle(0);
        // Pausing from the panel must reach the bound timer service.
        find(panel, TMPauseButton.class).performClick();
        assertTrue(timer.isPauseing());
        // Tapping the mask closes the panel and empties its placeholder.
        panel.findViewById(R.id.land_timer_mask).performClick();
        idle(0);
        assertEquals(0, panel.getChildCount());

        countdown.performClick();
        idle(0);
        assertTrue(land.getFragmentManager().findFragmentById(R.id.land_timer_placeholder) instanceof TimerFragment);
        // Back: Android's Activity.onBackPressed pops this back stack (Robolectric's only finishes).
        assertTrue(land.getFragmentManager().popBackStackImmediate());
        assertEquals(0, panel.getChildCount());
        // Stops the timer started above.
        timer.stop();
    }

    @Test
    public void presetsToggleShowsTheListAndNarrowsTheBeatBlocks() {
        MainActivity land = rotate();
        View screen = land.getWindow().getDecorView();
        BlockLayout blocks = find(screen, BlockLayout.class);
        PresetsContainer presets = land.findViewById(R.id.land_presets_container);
        // Width with presets hidden, the base for both width checks below.
        int wide = blocks.getWidth();

        find(screen, TogglePresetsButton.class).performClick();
        idle(100);
        assertEquals(View.VISIBLE, presets.getVisibility());
        assertTrue(land.getFragmentManager().findFragmentById(R.id.land_presets_container) instanceof PSFragment);
        // Showing presets narrows the blocks to 70% of the base, e.g. 1000 becomes 700, allowing 2
        // pixels for rounding.
        assertEquals(wide * 7 / 10, blocks.getWidth(), 2);

        find(screen, TogglePresetsButton.class).performClick();
        idle(100);
        assertEquals(View.GONE, presets.getVisibility());
        // Hiding them must restore the exact base width.
        assertEquals(wide, blocks.getWidth());
    }

    /** A drag across the left of the axis, clockwise, raises the tempo as everywhere else. */
    @Test
    public void tempoWheelTurnedClockwiseOverTheLeftAxisRaisesTheTempo() {
        MainActivity land = rotate();
        // The wheel is inflated on its own and laid out at 1000 by 1000, so the touch points below
        // are fixed.
        TempoWheel wheel = (TempoWheel) land.getLayoutInflater()
                .inflate(R.layout.tempo_fragment, null).findViewById(R.id.land_tempo_wheel);
        int size = 1000;
        wheel.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, size, size);
        // On the ring (radii 140 and 220 of 1280), 10 degrees below then above the left axis.
        float r = 180f * land.getResources().getDisplayMetrics().widthPixels / 1280;
        // Offsets of a point 10 degrees off the horizontal; with r = 180, dx is about 177 and dy
        // about 31.
        float dx = (float) (r * Math.cos(Math.toRadians(10))), dy = (float) (r * Math.sin(Math.toRadians(10)));
        int bpm = Rhythm.getInstance().getBeatsPerMin();

        // Down 10 degrees below the left axis, then a move to 10 degrees above it: a 20-degree
        // clockwise turn on screen.
        touch(wheel, MotionEvent.ACTION_DOWN, size / 2f - dx, size / 2f + dy);
        touch(wheel, MotionEvent.ACTION_MOVE, size / 2f - dx, size / 2f - dy);
        // This 20-degree turn is expected to add exactly 3 bpm.
        assertEquals(bpm + 3, Rhythm.getInstance().getBeatsPerMin());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only action and position vary.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatched.
        event.recycle();
    }

    /** The binder Android hands to a bindService for the service (the Launcher set it up). */
    private static IBinder bind(Class<?> service) {
        Context app = RuntimeEnvironment.getApplication();
        // A one-slot array, since the anonymous connection can only write through an effectively
        // final variable.
        final IBinder[] binder = new IBinder[1];
        app.bindService(new Intent(app, service), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                binder[0] = b;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Lets the looper deliver onServiceConnected; until then binder[0] is still null.
        idle(0);
        // Null if the service did not connect during the idle.
        return binder[0];
    }
}
