/*
 * Runs the main activity under Robolectric to check two things: that the settings panel opens by
 * button or swipe and closes by swipe, outside tap or Back, and that each switch and changer
 * reaches the screen, the sound pool, the vibrator, the camera, audio focus, notifications and the
 * beat broadcasts. setUp starts the screen, records every PlayService.EVT_BEAT into beats through
 * a local broadcast receiver, and registers this object on EventBus so onPrePlay fills countIn;
 * tearDown undoes both registrations. Tests run the metronome through play, stop and playBars,
 * which count four beats per bar, and compare the recorded beat strings.
 */
package com.valmero.prometronome;

import static com.valmero.prometronome.MainScreen.down;
import static com.valmero.prometronome.MainScreen.idle;
import static com.valmero.prometronome.MainScreen.tap;
import static com.valmero.prometronome.MainScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.event.PrePlayEvent;
import com.valmero.prometronome.downpanel.SettingsButton;
import com.valmero.prometronome.settingspanel.*;
import com.valmero.prometronome.ui.FlashScreenMask;
import com.valmero.prometronome.ui.PlayButton;
import com.valmero.prometronome.ui.SoundManager;
import com.valmero.prometronome.ui.VisualBlock;
import com.valmero.prometronome.uppanel.PolygonLayout;
import com.valmero.prometronome.uppanel.TempoNoteIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The settings panel: it opens and closes, and each control reaches the part that
 * reads it. Pro gates: pay/ProGateTest; tone set and the sound of the count-in: PlaybackTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class SettingsPanelTest {
    /**
     * The Robolectric application, used for system services and the local broadcast manager
     * throughout the tests.
     */
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    /** Each beat heard: its index, "m" when muted, "*" when the visual block blinked. */
    final List<String> beats = new ArrayList<>();
    /**
     * Beat indexes of the PrePlayEvents that have start set, in the order the bus delivers them.
     */
    final List<Integer> countIn = new ArrayList<>();
    /**
     * Every receiver that listen registers, kept so that tearDown can unregister each one from the
     * local broadcast manager.
     */
    final List<BroadcastReceiver> receivers = new ArrayList<>();

    @Before
    public void setUp() {
        // Set before MainScreen.start so that the activity already sees a camera flash when it
        // queries the package manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity = MainScreen.start();
        View highlight = activity.findViewById(R.id.visual_block_highlight);
        // Starts the highlight at colour 0, so a non-zero colour seen later can only come from a
        // beat's blink.
        highlight.setBackgroundColor(0);
        listen(intent -> {
            // A beat with index 2 that is muted becomes "2m". An intent without an index gives -1.
            String beat = intent.getIntExtra("index", -1) + (intent.getBooleanExtra("is_muted", false) ? "m" : "");
            // Runs after the visual block's blink for this beat, which colours its highlight.
            highlight.post(() -> {
                // A blinked downbeat is recorded as "0*". The reset on the next line lets the
                // following beat be judged on its own.
                beats.add(beat + (((ColorDrawable) highlight.getBackground()).getColor() != 0 ? "*" : ""));
                highlight.setBackgroundColor(0);
            });
        });
        // From here on, onPrePlay receives every PrePlayEvent posted on the default bus until
        // tearDown unregisters it.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
    }

    @Subscribe
    public void onPrePlay(PrePlayEvent event) {
        // With one count-in bar, four start events arrive, and the list becomes 4, 3, 2, 1.
        if (event.start) countIn.add(event.beatIndex);
    }

    /**
     * Uses only the panel's x position and H.currentStatus. A closed panel sits at its starting
     * negative x and an open one at 0.
     */
    @Test
    public void panelOpensByButtonOrSwipeAndClosesBySwipeTapOutsideOrBack() {
        View panel = activity.findViewById(R.id.settingsPanel);
        View downPanelBg = activity.findViewById(R.id.downPanelBg);
        float hidden = panel.getX();
        assertTrue(hidden < 0);

        find(SettingsButton.class).performClick();
        idle(500);
        assertEquals(0f, panel.getX(), 0);
        // Back only closes the panel because the status says the settings layer is on top.
        assertEquals(H.CurrentStatus.STATUS_SETTING, H.currentStatus);
        activity.onBackPressed();
        idle(500);
        assertEquals(hidden, panel.getX(), 0);

        // A rightward drag from x 100 to 600 across the down panel's background opens the panel
        // with no button.
        swipe(downPanelBg, 100, 600);
        assertEquals(0f, panel.getX(), 0);
        // While the panel is open, a tap on the down panel's background closes it again.
        slide(downPanelBg);
        assertEquals(hidden, panel.getX(), 0);

        swipe(downPanelBg, 100, 600);
        // A leftward drag on the panel itself closes it and also returns the status to
        // STATUS_NORMAL.
        swipe(panel, 600, 100);
        assertEquals(hidden, panel.getX(), 0);
        assertEquals(H.CurrentStatus.STATUS_NORMAL, H.currentStatus);
    }

    @Test
    public void proSwitchesVibrateAndFlashTheScreenAndTheLedOnTheDownbeat() throws Exception {
        // Pro is turned on first because all three switches below are pro switches.
        MainScreen.pro();
        slide(find(VibrateOnBeatSwitch.class));
        slide(find(FlashScreenOnBeatSwitch.class));
        // The LED asks for the camera first, and turns on when slid again once it is granted.
        slide(find(FlashLedOnBeatSwitch.class));
        // Agreeing in the in-app permission dialog is what triggers the system request, made here
        // with request code 100.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_agree).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        slide(find(FlashLedOnBeatSwitch.class));

        View mask = find(FlashScreenMask.class);
        List<Float> flashes = new ArrayList<>();
        // The alpha is read in a post, so it is taken after the views have handled that beat.
        listen(intent -> mask.post(() -> flashes.add(mask.getAlpha())));
        assertEquals(0f, mask.getAlpha(), 0);
        playBars(1);
        // The first flash is the downbeat, and the mask is at full opacity then.
        assertEquals(1f, flashes.get(0), 0);
        // The vibration and the torch are switched on by background threads.
        assertTrue(waitFor(() -> shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds() == 90));
        // Reads the private fields mLedManager and mCam by reflection, so renaming either field
        // breaks this test.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mLedManager"), "mCam");
        assertTrue(waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode())));
    }

    @Test
    public void playbackSwitchesAndCountInChangeTheScreenTheClicksAndHowPlayStarts() throws Exception {
        slide(find(BarCounterSwitch.class));
        // Turning the bar counter on makes the PolygonLayout visible.
        assertEquals(View.VISIBLE, find(PolygonLayout.class).getVisibility());

        SoundPool clicks = ReflectionHelpers.getField(SoundManager.getInstance(), "mSoundPool");
        // Child 2 of the ToneChanger is clicked as the tone control. clearPlayed makes only later
        // sounds count.
        View nextTone = find(ToneChanger.class).getChildAt(2);
        shadowOf(clicks).clearPlayed();
        // With UI sound effects off, a tone change plays no click. Sliding the switch back on
        // restores the click.
        slide(find(UISoundEffectSwitch.class));
        nextTone.performClick();
        assertFalse(shadowOf(clicks).wasResourcePlayed(R.raw.click));
        slide(find(UISoundEffectSwitch.class));
        nextTone.performClick();
        assertTrue(shadowOf(clicks).wasResourcePlayed(R.raw.click));

        // Music volume 0 gives the mute reminder a reason to appear when it is enabled.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // If the latest dialog is still this one after play, the reminder did not show.
        Dialog welcome = ShadowDialog.getLatestDialog();
        ShadowAudioManager audio = shadowOf(app.getSystemService(AudioManager.class));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // These three slides flip the mute reminder, parallel music and notification switches.
        // Play then shows no dialog, requests no audio focus and posts no notification.
        slide(find(MuteReminderSwitch.class));
        slide(find(AllowParallelMusicPlaying.class));
        slide(find(PostNotificationSwitch.class));
        play(1);
        assertSame(welcome, ShadowDialog.getLatestDialog());
        assertNull(audio.getLastAudioFocusRequest());
        assertEquals(0, notifications.size());
        stop();
        // No count-in bars are set yet, so no PrePlayEvent has start set.
        assertTrue(countIn.isEmpty());

        // Sliding the three switches again restores them, so the next play is checked against the
        // opposite case.
        slide(find(MuteReminderSwitch.class));
        slide(find(AllowParallelMusicPlaying.class));
        slide(find(PostNotificationSwitch.class));
        MainScreen.pro();
        CountInBarChanger bars = find(CountInBarChanger.class);
        // Child 2 raises the count-in bars by one. The value text is child 1 inside child 1 and
        // reads "1" after the click.
        bars.getChildAt(2).performClick();
        assertEquals("1", ((TextView) ((ViewGroup) bars.getChildAt(1)).getChildAt(1)).getText().toString());
        play(1);
        // With the volume still at 0, the mute reminder now appears as an alert titled with
        // R.string.oops.
        assertEquals(activity.getString(R.string.oops), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNotNull(audio.getLastAudioFocusRequest());
        assertEquals(1, notifications.size());
        stop();
        // One count-in bar precedes the first beat with four start events, counting down from 4.
        assertEquals(Arrays.asList(4, 3, 2, 1), countIn);
    }

    @Test
    public void tempoAsQuarterNotesMakesANoteBeatAQuarter() throws Exception {
        // Adds a note to each beat, so the note indicator starts out showing the value stored as
        // eighth.
        Rhythm.getInstance().plusNote();
        ViewGroup buttons = (ViewGroup) find(TempoCalculationConfigLayout.class).getChildAt(1);
        TextView note = find(TempoNoteIndicator.class);
        String eighth = note.getText().toString();
        List<Float> lengths = new ArrayList<>();
        // Keeps each beat's duration_ms; a missing extra would record 0.
        listen(intent -> lengths.add(intent.getFloatExtra("duration_ms", 0)));

        // Button 2 counts the tempo in quarter notes: the indicator shows the quarter symbol and a
        // note lasts 250 ms. Button 0 restores the eighth, and a note lasts 500 ms.
        buttons.getChildAt(2).performClick();
        assertEquals(SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[0], note.getText().toString());
        playBars(1);
        assertEquals(250f, lengths.get(0), 0.01);

        buttons.getChildAt(0).performClick();
        assertEquals(eighth, note.getText().toString());
        lengths.clear();
        playBars(1);
        assertEquals(500f, lengths.get(0), 0.01);
    }

    @Test
    public void visualBlockSwitchAndModesShowOnTheUpPanelAndTheLeds() throws Exception {
        // The two mode buttons are checked through the LED alphas and the "*" marks on recorded
        // beats.
        VisualBlock block = find(VisualBlock.class);
        slide(find(VisualBlockSwitch.class));
        assertEquals(View.GONE, block.getVisibility());
        slide(find(VisualBlockSwitch.class));
        assertEquals(View.VISIBLE, block.getVisibility());

        activity.findViewById(R.id.visual_block_mode_btn_2).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.visual_mode_2), text(R.id.visual_block_label));
        // In mode 2 only the accent LED is lit, and in the played beats only each bar's downbeat
        // blinks.
        assertArrayEquals(new float[]{1, 0, 0, 0}, leds(), 0);
        playBars(2);
        // Two bars give eight beats. The first five show the downbeats at index 0 and index 4
        // blinking.
        assertEquals(Arrays.asList("0*", "1", "2", "3", "0*"), beats.subList(0, 5));

        activity.findViewById(R.id.visual_block_mode_btn_1).performClick();
        idle(500);
        // Mode 1 lights the accent, sub-accent and normal LEDs, and every beat of the bar blinks.
        assertArrayEquals(new float[]{1, 1, 1, 0}, leds(), 0);
        playBars(1);
        for (String beat : beats.subList(0, 4)) {
            assertTrue(beat, beat.endsWith("*"));
        }
    }

    @Test
    public void trainerPlaysAndMutesTheChosenNumbersOfBars() throws Exception {
        MainScreen.pro();
        slide(find(RhythmTrainerSwitch.class));
        // One press on each plus button sets two played bars and two muted bars. The mute label
        // then reads as plural.
        down(find(PlusPlayBarsButton.class), 1, 1);
        down(find(PlusMuteBarsButton.class), 1, 1);
        assertEquals("2", text(R.id.play_bars_led));
        assertEquals(activity.getString(R.string.bars), text(R.id.mute_bars_label));
        activity.findViewById(R.id.visual_block_mode_btn_2).performClick();
        playBars(6);
        // The bars go two played, two muted, then two played. Muted downbeats here still blink, as
        // "0m*" shows.
        assertEquals("0* 0* 0m* 0m* 0* 0*", downbeats(6));
    }

    @Test
    public void trainerRandomMutesBarsAfterTheLeadInAndMutedBarsCanStayDark() throws Exception {
        MainScreen.pro();
        slide(find(RhythmTrainerSwitch.class));
        slide(find(RhythmTrainerRandomSwitch.class));
        // In random mode the fixed play-bars settings are hidden; only the random chance and the
        // lead-in apply.
        assertEquals(View.GONE, activity.findViewById(R.id.play_bars_config).getVisibility());
        ((SeekBar) activity.findViewById(R.id.random_seekbar)).setProgress(100);
        assertEquals(activity.getString(R.string.random_tip, 100), text(R.id.random_tip));
        down(find(PlusLeadInBeatButton.class), 1, 1);
        assertEquals("2", text(R.id.lead_in_beat_count));
        // This switch's other state keeps muted bars dark, which is why the muted downbeats lack
        // "*".
        slide(find(MutedBarsVisualEffectsSwitch.class));
        activity.findViewById(R.id.visual_block_mode_btn_2).performClick();
        playBars(5);
        // Bar 0 and the lead-in play, then every bar is muted and its downbeat does not blink.
        assertEquals("0* 0* 0* 0m 0m", downbeats(5));
    }

    <T extends View> T find(Class<T> cls) {
        return MainScreen.find(activity, cls);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The lit parts of the accent, sub-accent, normal and pendulum LEDs. */
    float[] leds() {
        // Each LED is a group, and the alpha of its child 1 is its lit part. {1, 0, 0, 0} means
        // only the accent is lit.
        int[] ids = {R.id.settings_visual_led_accent, R.id.settings_visual_led_subacc,
                R.id.settings_visual_led_normal, R.id.settings_visual_led_pendulum};
        float[] lit = new float[ids.length];
        for (int i = 0; i < ids.length; i++) {
            lit[i] = ((ViewGroup) activity.findViewById(ids[i])).getChildAt(1).getAlpha();
        }
        return lit;
    }

    /** A tap on a switch, and the time its knob takes to slide. */
    static void slide(View view) {
        tap(view);
        idle(300);
    }

    static void swipe(View view, float fromX, float toX) {
        // Sends six touch points from fromX to toX at y 100, 10 ms apart, and then lifts at 60 ms.
        // From 100 to 600, x moves in steps of 100.
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            float x = fromX + (toX - fromX) * i / 5;
            // The first event is ACTION_DOWN and the rest are ACTION_MOVE, all sharing the down
            // time t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
        // The wait lets the panel's open or close animation finish before the test reads x.
        idle(500);
    }


    /** Hears each beat after the views do. */
    void listen(Consumer<Intent> beat) {
        // Wraps the consumer in a receiver for PlayService.EVT_BEAT only. Recording it in
        // receivers lets tearDown remove it.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                beat.accept(intent);
            }
        };
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(PlayService.EVT_BEAT));
    }

    /** Presses play and waits until the given number of beats has been heard. */
    void play(int beatCount) throws InterruptedException {
        // Clearing first makes beats hold this run only, so indexes and counts start from this
        // play.
        beats.clear();
        down(find(PlayButton.class), 1, 1);
        // The result of waitFor is asserted, so a run that never reaches beatCount fails the test
        // instead of hanging.
        assertTrue(waitFor(() -> beats.size() >= beatCount));
    }

    /** Presses stop; beats already on their way still arrive. */
    void stop() {
        // The same play button toggles playback off. The second of idling lets beats already
        // posted be recorded.
        down(find(PlayButton.class), 1, 1);
        idle(1000);
    }

    void playBars(int bars) throws InterruptedException {
        // Counts four beats per bar, so playBars(2) waits for eight beats.
        play(bars * 4);
        stop();
    }

    /** The downbeats of the first bars heard. */
    String downbeats(int bars) {
        // Joins beats 0, 4, 8 and so on with spaces. For five bars this needs at least 17 recorded
        // beats.
        StringBuilder s = new StringBuilder(beats.get(0));
        for (int i = 4; i < bars * 4; i += 4) {
            s.append(' ').append(beats.get(i));
        }
        return s.toString();
    }
}
