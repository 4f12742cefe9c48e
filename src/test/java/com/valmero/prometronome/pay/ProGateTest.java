/*
 * Drives a Robolectric main activity through fifteen Pro-gated controls in two passes. In the
 * first pass the user is not Pro: each control must start PayActivity with its feature id in the
 * "show_res_id" extra and leave its watched state unchanged. After MainScreen.pro(), each control
 * must change that state and start nothing. Each Gate pairs a control's action with a state
 * supplier that is read before and after the action, and the test compares those two reads. The
 * helpers find views, send taps and take intents from the shadow application's queue of started
 * activities; started consumes an intent, and startedManager relies on that.
 */
package com.valmero.prometronome.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valmero.prometronome.Launcher;
import com.valmero.prometronome.MainScreen;
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.PracticeTest;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.pay.activity.PayActivity;
import com.valmero.prometronome.popuppanel.SubdivGrid;
import com.valmero.prometronome.popuppanel.polyrhythm.MinusLBpcButton;
import com.valmero.prometronome.popuppanel.polyrhythm.MinusRBpcButton;
import com.valmero.prometronome.popuppanel.polyrhythm.ModeBeatButton;
import com.valmero.prometronome.popuppanel.polyrhythm.PlusLBpcButton;
import com.valmero.prometronome.popuppanel.polyrhythm.PlusRBpcButton;
import com.valmero.prometronome.practice.PRStartButton;
import com.valmero.prometronome.practice.PracticeCountInBarChanger;
import com.valmero.prometronome.presets.PSEditBtn;
import com.valmero.prometronome.presets.PSManageActivity;
import com.valmero.prometronome.presets.PSSaveBtn;
import com.valmero.prometronome.presets.PSTitleText;
import com.valmero.prometronome.settingspanel.CountInBarChanger;
import com.valmero.prometronome.settingspanel.FlashLedOnBeatSwitch;
import com.valmero.prometronome.settingspanel.FlashScreenOnBeatSwitch;
import com.valmero.prometronome.settingspanel.RhythmTrainerSwitch;
import com.valmero.prometronome.settingspanel.VibrateOnBeatSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

/**
 * Each Pro-gated control of the main screen opens the purchase screen on its feature for a user
 * who is not Pro, and does its own job once the test has made the user Pro.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class ProGateTest {
    /**
     * Set once at the start of the test. find and the practice-start state lambda both read it, so
     * neither may run before startMainActivity returns.
     */
    MainActivity activity;

    /** A control, the feature it sells, how a user works it and what its job changes. */
    static class Gate {
        final String name;
        /**
         * The value expected in the pay intent's "show_res_id" extra. Several gates share one
         * feature, such as the three flash and vibrate switches.
         */
        final int feature;
        final Runnable use;
        /**
         * Read before and after use and compared with equals. So it must return a value whose
         * equality reflects the control's effect: a boxed preference value, an Integer counter, or
         * the same dialog or fragment instance (or null when none exists).
         */
        final Supplier<Object> state;

        Gate(String name, int feature, Runnable use, Supplier<Object> state) {
            this.name = name;
            this.feature = feature;
            this.use = use;
            this.state = state;
        }
    }

    /**
     * Both loops walk the same gates array in the same order, and state carries over from gate to
     * gate. For example, left count plus starts from whatever left count minus left behind.
     */
    @Test
    public void eachGatedControlOpensItsFeatureUntilTheUserIsPro() {
        // The practice run started last plays at the clock's pace, not ahead to its end.
        PracticeTest.paceAudio();
        activity = Launcher.startMainActivity();
        // Granted before any gate runs, so the permission state is the same in both passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The subdivision grid is worked through its child 1 and each count-in changer through its
        // child 2. The switches get a real down/up touch through tap rather than performClick. The
        // preset title and preset edit gates share startedManager, whose counter only grows.
        Gate[] gates = {
                new Gate("subdivision", UI_CONSTANT.FEATURE_SUBDIV, () -> find(SubdivGrid.class).getChildAt(1).performClick(),
                        () -> UserPreferences.getString("key_subdiv", "")),
                new Gate("vibrate", UI_CONSTANT.FEATURE_FLASH_VIBRATE, () -> tap(find(VibrateOnBeatSwitch.class)),
                        () -> UserPreferences.getBoolean("key_vibrate", false)),
                new Gate("flash LED", UI_CONSTANT.FEATURE_FLASH_VIBRATE, () -> tap(find(FlashLedOnBeatSwitch.class)),
                        () -> UserPreferences.getBoolean("key_flash_led", false)),
                new Gate("flash screen", UI_CONSTANT.FEATURE_FLASH_VIBRATE, () -> tap(find(FlashScreenOnBeatSwitch.class)),
                        () -> UserPreferences.getBoolean("key_flash_screen", false)),
                new Gate("rhythm trainer", UI_CONSTANT.FEATURE_TRAINER, () -> tap(find(RhythmTrainerSwitch.class)),
                        () -> UserPreferences.getBoolean("key_rhythm_trainer", false)),
                new Gate("count-in plus", UI_CONSTANT.FEATURE_PRACTICE,
                        () -> find(CountInBarChanger.class).getChildAt(2).performClick(),
                        () -> UserPreferences.getInt("key_count_in_bar", 0)),
                new Gate("practice count-in plus", UI_CONSTANT.FEATURE_PRACTICE,
                        () -> find(PracticeCountInBarChanger.class).getChildAt(2).performClick(),
                        () -> UserPreferences.getInt("key_practice_count_in_bar", 0)),
                new Gate("left count minus", UI_CONSTANT.FEATURE_POLYRHYTHM, () -> find(MinusLBpcButton.class).performClick(),
                        Polyrhythm::getBpcL),
                new Gate("left count plus", UI_CONSTANT.FEATURE_POLYRHYTHM, () -> find(PlusLBpcButton.class).performClick(),
                        Polyrhythm::getBpcL),
                new Gate("right count plus", UI_CONSTANT.FEATURE_POLYRHYTHM, () -> find(PlusRBpcButton.class).performClick(),
                        Polyrhythm::getBpcR),
                new Gate("right count minus", UI_CONSTANT.FEATURE_POLYRHYTHM, () -> find(MinusRBpcButton.class).performClick(),
                        Polyrhythm::getBpcR),
                new Gate("preset save", UI_CONSTANT.FEATURE_PRESETS, () -> find(PSSaveBtn.class).performClick(),
                        ShadowDialog::getLatestDialog),
                new Gate("preset title", UI_CONSTANT.FEATURE_PRESETS, () -> find(PSTitleText.class).performClick(),
                        this::startedManager),
                new Gate("preset edit", UI_CONSTANT.FEATURE_PRESETS, () -> find(PSEditBtn.class).performClick(),
                        this::startedManager),
                new Gate("practice start", UI_CONSTANT.FEATURE_PRACTICE, () -> find(PRStartButton.class).performClick(),
                        () -> activity.getFragmentManager().findFragmentById(
                                com.valmero.android.prometronome.R.id.practice_status_container)),
        };
        // First pass: the user is not Pro.
        for (Gate gate : gates) {
            Object before = gate.state.get();
            gate.use.run();
            // Runs any work the control left on the main looper before the started intent is
            // taken.
            shadowOf(Looper.getMainLooper()).idle();
            Intent pay = started();
            assertEquals(gate.name, PayActivity.class.getName(), pay.getComponent().getClassName());
            // 0 is the fallback when the extra is absent, so a missing extra fails unless the
            // feature constant is itself 0.
            assertEquals(gate.name, gate.feature, pay.getIntExtra("show_res_id", 0));
            // The gate must block the action itself, not only open the purchase screen.
            assertEquals(gate.name, before, gate.state.get());
        }

        MainScreen.pro();
        // The left count is the polyrhythm's own in beat mode only (in bar mode it is the bar's).
        find(ModeBeatButton.class).performClick();
        // Second pass: each state is read fresh, so the values left by the first pass are the new
        // baseline.
        for (Gate gate : gates) {
            Object before = gate.state.get();
            gate.use.run();
            shadowOf(Looper.getMainLooper()).idle();
            // Every control must now change what it watches. For the preset title and edit gates,
            // this means the manager counter rose by one.
            assertNotEquals(gate.name, before, gate.state.get());
            // For the preset title and edit gates, startedManager has already taken the manager
            // intent while reading state. So this checks that nothing else, such as a pay screen,
            // was started.
            assertNull(gate.name, started());
        }
    }


    /** How many times the presets manager was opened so far (taking the started intents). */
    int managerOpened;

    /**
     * Peeks rather than takes, so a pay intent or any other intent stays queued for the gate loop
     * to check; only an intent for PSManageActivity is consumed and counted. The count is boxed to
     * Integer, so before and after compare by value: 0 and 0 while the user is not Pro, then n and
     * n+1 when the manager opens.
     */
    Object startedManager() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(PSManageActivity.class.getName())) {
            started();
            managerOpened++;
        }
        return managerOpened;
    }

    <T extends View> T find(Class<T> cls) {
        // Throws AssertionError instead of returning null. A missing view then fails with its
        // class name, rather than as a NullPointerException inside a gate's lambda.
        T view = MainScreen.find(activity, cls);
        if (view == null) {
            throw new AssertionError("no " + cls.getSimpleName());
        }
        return view;
    }

    /** A finger's tap: down and up on the same spot. */
    static void tap(View view) {
        // Both events share one down time; the up event's time is 50 ms later, and both are at (1,
        // 1) in the view's coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Takes the next started intent, or returns null when none is left, so each intent is seen
     * once by whoever calls this first.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
