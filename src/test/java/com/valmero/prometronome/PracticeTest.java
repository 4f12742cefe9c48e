/*
 * Exercises practice mode. Through the UI it covers the popup opened from the practice button, the
 * automator and warm-up fragments, tempo units set by tap, plus and minus, start refused until
 * Pro, and the status panel and its stop. It also drives PracticeAutomator, PracticeWarmup and a
 * bare PlayService binder directly. setUp clears the Practice singleton, pauses Choreographer
 * frames and paces AudioTrack writes to the looper clock, so music only moves forward as play()
 * advances the clock in 20 ms steps. tearDown stops the player and puts back PlayService's static
 * play type. paceAudio is also used by PlaybackTest.
 */
package com.valmero.prometronome;

import static com.valmero.prometronome.MainScreen.find;
import static com.valmero.prometronome.MainScreen.findAll;
import static com.valmero.prometronome.MainScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioTrack;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.downpanel.PraticeButton;
import com.valmero.prometronome.pay.activity.PayActivity;
import com.valmero.prometronome.practice.PRAutomatorFragment;
import com.valmero.prometronome.practice.PRStartButton;
import com.valmero.prometronome.practice.PRStatusGraphBar;
import com.valmero.prometronome.practice.PRTempoUnit;
import com.valmero.prometronome.practice.PRWarmupFragment;
import com.valmero.prometronome.practice.PRWarmupSection;
import com.valmero.prometronome.practice.Practice;
import com.valmero.prometronome.practice.PracticeCountInBarChanger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The practice popup: automator, warm-up, start, status and stop; and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class PracticeTest {
    MainActivity activity;
    View root;
    /**
     * Set by open() through bindService, or by service(); tearDown stops it.
     */
    PlayService.PlayServiceBinder player;

    @Before
    public void setUp() {
        // The Practice singleton is static and outlives a test, so each test starts without one.
        ReflectionHelpers.setStaticField(Practice.class, "sInstance", null);
        // Frames run only as the clock moves, so drawing them cannot move the clock past the music.
        ShadowChoreographer.setPaused(true);
        paceAudio();
    }

    @After
    public void tearDown() {
        // Stops any playback the test left running. playType is static, so it is put back to
        // normal for the next test.
        if (player != null) player.stop();
        PlayService.playType = PlayService.PlayType.PLAY_NORMAL;
    }

    private void open() {
        // Starts the main screen, binds to its PlayService and opens the practice popup, which
        // shows the automator first.
        activity = MainScreen.start();
        root = activity.getWindow().getDecorView();
        player = binder();
        find(root, PraticeButton.class).performClick();
        assertEquals(H.CurrentStatus.STATUS_POPUP_AUTOMATOR, H.currentStatus);
    }

    @Test
    public void automatorIsSetUpRefusedUntilProStartedShownAndStopped() throws Exception {
        open();
        assertTrue(fragment(R.id.practice_container) instanceof PRAutomatorFragment);
        View automator = fragment(R.id.practice_container).getView();
        // Switches the automator to steps counted in bars; the step length then shows 1.
        automator.findViewById(R.id.automator_bybar_btn).performClick();
        PRTempoUnit start = unit(automator, R.id.practice_automator_start_tempo_unit);
        PRTempoUnit max = unit(automator, R.id.practice_automator_max_tempo_unit);
        PRTempoUnit step = unit(automator, R.id.practice_automator_step_unit);
        assertEquals("1", unit(automator, R.id.practice_automator_step_duration_unit).getTextDisplay());
        // Tap tempo first puts both units near 120, as tap() checks. set() then steps each one to
        // an exact value.
        tap(automator.findViewById(R.id.practice_automator_start_tempo_unit), start);
        tap(automator.findViewById(R.id.practice_automator_max_tempo_unit), max);
        set(start, 60);
        set(max, 70);
        press(step, R.id.practice_tempo_unit_minus_btn, 5);
        TextView desc = automator.findViewById(R.id.practice_automator_desc);
        assertEquals("About 0.2 min to reach 70 BPM", desc.getText().toString());

        // Eleven minus presses take the max from 70 to 59, below the start tempo of 60.
        press(max, R.id.practice_tempo_unit_minus_btn, 11);
        assertEquals("Start tempo 60 is above the max tempo", desc.getText().toString());
        find(root, PRStartButton.class).performClick();
        // Start is refused while the settings are invalid, so play stays normal.
        assertEquals(PlayService.PlayType.PLAY_NORMAL, PlayService.playType);
        press(max, R.id.practice_tempo_unit_plus_btn, 11);
        // With a negative step the max unit acts as a minimum, and 60 is now below it.
        press(step, R.id.practice_tempo_unit_minus_btn, 5);
        assertEquals("-1", step.getTextDisplay());
        assertEquals(activity.getString(R.string.decrease),
                ((TextView) automator.findViewById(R.id.practice_automator_step_desc)).getText().toString());
        assertEquals("Start tempo 60 is below the min tempo", desc.getText().toString());
        press(step, R.id.practice_tempo_unit_plus_btn, 5);
        assertEquals("5", step.getTextDisplay());

        // Without Pro, start opens PayActivity for the practice feature instead of playing.
        find(root, PRStartButton.class).performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(UI_CONSTANT.FEATURE_PRACTICE, pay.getIntExtra("show_res_id", 0));
        MainScreen.pro();
        find(root, PRStartButton.class).performClick();
        // With Pro, start closes the popup and plays the automator from its start tempo.
        assertEquals(H.CurrentStatus.STATUS_NORMAL, H.currentStatus);
        assertEquals(PlayService.PlayType.PLAY_AUTOMATOR, PlayService.playType);
        assertEquals(60, Rhythm.getInstance().getBeatsPerMin());
        View status = fragment(R.id.practice_status_container).getView();
        TextView bars = status.findViewById(R.id.practice_status_bars);
        assertTrue(play(() -> bars.getText().length() > 0));
        // Steps of one bar from 60 up to 70 by 5 plan 60/1 65/1, which gives two bars and two
        // graph bars.
        assertEquals("2", bars.getText().toString());
        assertEquals("3''", ((TextView) status.findViewById(R.id.practice_status_time)).getText().toString());
        assertEquals(2, findAll(status, PRStatusGraphBar.class).size());

        status.findViewById(R.id.practice_status_btn).performClick();
        // Lets the stop's posted work run before the fragment is looked up.
        idle(20);
        assertEquals(PlayService.PlayType.PLAY_NORMAL, PlayService.playType);
        assertNull(fragment(R.id.practice_status_container));
    }

    @Test
    public void warmupSectionsAreEditedAndPlayedAfterTheCountIn() throws Exception {
        open();
        activity.findViewById(R.id.warmup_btn).performClick();
        assertTrue(fragment(R.id.practice_container) instanceof PRWarmupFragment);
        View warmup = fragment(R.id.practice_container).getView();
        TextView desc = warmup.findViewById(R.id.practice_warmup_desc);
        List<PRWarmupSection> sections = findAll(warmup, PRWarmupSection.class);
        // The warm-up opens with three sections.
        assertEquals(3, sections.size());
        assertEquals("Warm-up: 20.0 min, target 120 BPM", desc.getText().toString());
        PRTempoUnit target = unit(warmup, R.id.practice_warmup_target_tempo_unit);
        tap(warmup.findViewById(R.id.practice_warmup_target_tempo_unit), target);
        set(target, 100);
        // At a target of 100, the first section's ratio 0.5 gives 50 BPM.
        assertEquals("0.50x = 50 BPM", sections.get(0).mUnitRatio.mTextDesc.getText().toString());
        press(warmup, R.id.practice_warmup_add_sec_btn, 1);
        assertEquals(4, findAll(warmup, PRWarmupSection.class).size());
        assertEquals("Warm-up: 25.0 min, target 100 BPM", desc.getText().toString());
        // Four removes leave one section: the last one is not removed.
        press(warmup, R.id.practice_warmup_remove_sec_btn, 4);
        assertEquals(1, findAll(warmup, PRWarmupSection.class).size());
        // One plus on the ratio gives 0.55, so 55 BPM. Four minus presses on the duration give
        // 2'30''.
        press(sections.get(0).mUnitRatio, R.id.practice_tempo_unit_plus_btn, 1);
        press(sections.get(0).mUnitDuration, R.id.practice_tempo_unit_minus_btn, 4);
        assertEquals("0.55x = 55 BPM", sections.get(0).mUnitRatio.mTextDesc.getText().toString());
        assertEquals("2'30''", sections.get(0).mUnitDuration.getTextDisplay());
        // 34 bars of 4 beats at 55 BPM are 136 beats, and 136 / 55 gives 2.47 min.
        assertEquals("2.47 min = 34 bars", sections.get(0).mUnitDuration.mTextDesc.getText().toString());
        press(warmup, R.id.practice_warmup_add_sec_btn, 1);
        assertEquals("Warm-up: 7.5 min, target 100 BPM", desc.getText().toString());

        MainScreen.pro();
        // Child 2 of the count-in changer raises the practice count-in to one bar.
        find(root, PracticeCountInBarChanger.class).getChildAt(2).performClick();
        assertEquals(1, UserPreferences.getInt("key_practice_count_in_bar", 0));
        find(root, PRStartButton.class).performClick();
        assertEquals(PlayService.PlayType.PLAY_WARMUP, PlayService.playType);
        // The warm-up starts at its first section's tempo.
        assertEquals(55, Rhythm.getInstance().getBeatsPerMin());
        View countIn = activity.findViewById(R.id.count_in_bar_index);
        // The count-in index shows first, then hides once the status panel reports bars.
        assertTrue(play(() -> countIn.getVisibility() == View.VISIBLE));
        View status = fragment(R.id.practice_status_container).getView();
        TextView bars = status.findViewById(R.id.practice_status_bars);
        assertTrue(play(() -> bars.getText().length() > 0));
        assertEquals(View.GONE, countIn.getVisibility());
        assertEquals("129", bars.getText().toString());
        assertEquals("7'", ((TextView) status.findViewById(R.id.practice_status_time)).getText().toString());
        assertEquals(2, findAll(status, PRStatusGraphBar.class).size());

        status.findViewById(R.id.practice_status_btn).performClick();
        assertNull(fragment(R.id.practice_status_container));
        assertEquals(PlayService.PlayType.PLAY_NORMAL, PlayService.playType);
        // Stopping returns to normal play at the warm-up's target tempo.
        assertEquals(100, Rhythm.getInstance().getBeatsPerMin());
    }

    @Test
    public void automatorPlansStepsOfBarsOrOfTime() {
        MainScreen.fresh();
        Rhythm.getInstance().setBpm(60);
        // The plan reads as tempo/bars for each step below the max: from 60 up to 100 by 15, with
        // 2 bars per step.
        PracticeAutomator byBar = new PracticeAutomator(100, 60, 2, 15);
        assertEquals("60/2 75/2 90/2", plan(byBar));
        // With the length in seconds, 9 s holds 9 beats at 60 BPM, which is 2.25 bars and rounds
        // to 2. At 75 BPM it holds 11.25 beats, 2.81 bars, rounding to 3. At 90 BPM it holds 13.5
        // beats, 3.38 bars, rounding to 3.
        assertEquals("60/2 75/3 90/3", plan(new PracticeAutomator(100, 60, 9.0, 15)));
        // A negative step plans downward from 80. The next step, 40, would pass the 50 limit, so
        // it is not planned.
        assertEquals("80/1 60/1", plan(new PracticeAutomator(50, 80, 1, -20)));
        PracticeAutomator empty = new PracticeAutomator(60, 60, 1, 5);
        assertEquals(0, empty.getSegmentCount());
        // With no step to take, the first counted bar ends the automator.
        assertTrue(empty.barIncrease());
        assertNull(empty.getCurrentProgress());

        // The plan is fetched before bars are counted, as plan() does for the other automators.
        byBar.getProgresses();
        List<Integer> tempos = new ArrayList<>();
        // With two bars per step, every second bar moves on: 75 after bar 2, 90 after bar 4, and
        // after bar 6 the automator ends with no progress, which is recorded as 0.
        for (int bar = 0; bar < 6; bar++) {
            if (byBar.barIncrease()) tempos.add(byBar.getCurrentProgress() == null ? 0 : byBar.getCurrentProgress().tempo);
        }
        assertEquals(Arrays.asList(75, 90, 0), tempos);
    }

    @Test
    public void automatorRaisesTheTempoEachStepAndEndsAtTheMax() throws Exception {
        player = service();
        List<Integer> tempos = tempos();
        // Goes from 60 to 70 in steps of 5 with one bar per step. Only the changes after the start
        // are reported.
        player.startAutomator(RuntimeEnvironment.getApplication(), new PracticeAutomator(70, 60, 1, 5));
        assertEquals(60, Rhythm.getInstance().getBeatsPerMin());
        assertTrue(play(() -> tempos.size() == 2));
        assertEquals(Arrays.asList(65, 70), tempos);
        // Once the max is reached, play goes on as normal play.
        assertEquals(PlayService.PlayType.PLAY_NORMAL, PlayService.playType);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.getPlayState());
    }

    @Test
    public void warmupPlaysItsSectionsInTurnThenTheTarget() throws Exception {
        player = service();
        ArrayList<PracticeWarmup> sections = new ArrayList<>();
        sections.add(section(0.5f, 4));
        sections.add(section(0.75f, 250));
        // Four seconds at 60 BPM hold 4 beats, which is one bar.
        assertEquals(60, sections.get(0).getActualTempo());
        assertEquals(1.0, sections.get(0).getDurationInBar(), 0);
        assertEquals(90, sections.get(1).getActualTempo());
        // 250 s at 90 BPM hold 375 beats, which is 93.75 bars and rounds to 94. 94 bars are 376
        // beats, which last 250.67 s.
        assertEquals(94.0, sections.get(1).getDurationInBar(), 0);
        assertEquals(250.67, sections.get(1).getDuration(), 0.01);
        // Shortens the second section so the test ends soon.
        sections.get(1).setTargetDuration(2.7);
        List<Integer> tempos = tempos();
        player.startWarmup(RuntimeEnvironment.getApplication(), sections);
        assertEquals(60, Rhythm.getInstance().getBeatsPerMin());
        assertTrue(play(() -> tempos.size() == 2));
        // After the last section, play moves to the sections' target of 120.
        assertEquals(Arrays.asList(90, 120), tempos);
        assertEquals(PlayService.PlayType.PLAY_NORMAL, PlayService.playType);
    }

    private static PracticeWarmup section(float ratio, double seconds) {
        PracticeWarmup w = new PracticeWarmup();
        w.setTargetTempo(120);
        w.setRatio(ratio);
        w.setTargetDuration(seconds);
        return w;
    }

    private static String plan(PracticeAutomator automator) {
        StringBuilder s = new StringBuilder();
        // Steps are joined by spaces, each written as tempo/bars.
        for (PracticeAutomatorProgress p : automator.getProgresses()) s.append(s.length() > 0 ? " " : "").append(p.tempo).append('/').append(p.bars);
        return s.toString();
    }

    /** The tempo after each change PlayService reports. */
    private static List<Integer> tempos() {
        List<Integer> tempos = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the tempo when each change is reported, not the value carried by the
                // broadcast.
                tempos.add(Rhythm.getInstance().getBeatsPerMin());
            }
        }, new IntentFilter(PlayService.EVT_BPM_CHG));
        return tempos;
    }

    /** A PlayService of its own, as a fresh start makes it, with notifications allowed. */
    private static PlayService.PlayServiceBinder service() {
        MainScreen.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Takes the binder straight from onBind, with no bindService and no activity.
        return (PlayService.PlayServiceBinder) Robolectric.buildService(PlayService.class).create().get().onBind(null);
    }

    /** Lets the music play (the clock runs in 20 ms steps) until the condition holds, 60 s at most. */
    private static boolean play(BooleanSupplier until) throws InterruptedException {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!until.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            // The 2 ms wall sleep lets the play thread run between 20 ms advances of the clock.
            Thread.sleep(2);
            idle(20);
        }
        return true;
    }

    /** Four taps half a second apart (tap tempo measures the wall clock): about 120 BPM. */
    private static void tap(View withTap, PRTempoUnit unit) throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            withTap.findViewById(R.id.practice_tempo_unit_tap).performClick();
            if (i == 0) assertEquals("*", unit.getTextDisplay());
            Thread.sleep(500);
        }
        // Taps half a second apart should read about 120, and the check accepts anything above 60
        // up to 120.
        assertTrue(unit.getTempo() > 60 && unit.getTempo() <= 120);
    }

    private static void set(PRTempoUnit unit, int tempo) {
        // Each press moves the unit by one, so the count of presses is the distance to the target.
        int diff = tempo - unit.getTempo();
        press(unit, diff > 0 ? R.id.practice_tempo_unit_plus_btn : R.id.practice_tempo_unit_minus_btn, Math.abs(diff));
        assertEquals(String.valueOf(tempo), unit.getTextDisplay());
    }

    private static PRTempoUnit unit(View parent, int id) {
        View v = parent.findViewById(id);
        // Some ids name the tempo unit itself; others name a layout that holds it.
        return v instanceof PRTempoUnit ? (PRTempoUnit) v : (PRTempoUnit) v.findViewById(R.id.practice_tempo_unit);
    }

    private static void press(View parent, int button, int times) {
        for (int i = 0; i < times; i++) parent.findViewById(button).performClick();
    }

    private Fragment fragment(int container) {
        // Lets posted fragment transactions run before the lookup.
        idle(20);
        return activity.getFragmentManager().findFragmentById(container);
    }


    static PlayService.PlayServiceBinder binder() {
        // The one-slot array lets the callback hand back the binder.
        PlayService.PlayServiceBinder[] got = new PlayService.PlayServiceBinder[1];
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), PlayService.class),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        got[0] = (PlayService.PlayServiceBinder) service;
                    }
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, 0);
        // The connection is delivered on the main looper, so it only arrives after the idle.
        // Without a connection this returns null.
        idle(20);
        return got[0];
    }

    /**
     * A device's AudioTrack takes sound only as fast as it plays it: PlayService's writes are held
     * until the clock has reached them (with 0.2 s of buffer), so beats come with the clock.
     */
    public static void paceAudio() {
        long start = SystemClock.uptimeMillis();
        double[] ms = {0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // Converts bytes to milliseconds at 16-bit samples. For example, 88200 bytes at 44100
            // Hz in 2 channels are 500 ms.
            ms[0] += data.length * 1000.0 / (format.getSampleRate() * format.getChannelCount() * 2);
            // Holds the writing thread while the written audio is more than 200 ms ahead of the
            // clock's time since pacing began.
            while (ms[0] > SystemClock.uptimeMillis() - start + 200 && !Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set so the loop ends instead of waiting on.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }
}
