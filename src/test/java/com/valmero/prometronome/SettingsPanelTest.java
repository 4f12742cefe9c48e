package com.valmero.prometronome;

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
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.data.db.entity.CustomerVip;
import com.valmero.prometronome.baselib.data.db.entity.User;
import com.valmero.prometronome.baselib.event.PrePlayEvent;
import com.valmero.prometronome.baselib.util.UserCache;
import com.valmero.prometronome.downpanel.SettingsButton;
import com.valmero.prometronome.downpanel.TapButton;
import com.valmero.prometronome.pay.activity.PayActivity;
import com.valmero.prometronome.settingspanel.*;
import com.valmero.prometronome.ui.FlashScreenMask;
import com.valmero.prometronome.ui.PlayButton;
import com.valmero.prometronome.ui.SoundManager;
import com.valmero.prometronome.ui.VisualBlock;
import com.valmero.prometronome.uppanel.PolygonLayout;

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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The settings panel (PLAN job 7): each control and the part of the program that reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class SettingsPanelTest {
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    /** Each EVT_BEAT as its index, with "m" when muted and "*" when the visual block blinked. */
    final List<String> beats = new ArrayList<>();
    final List<Integer> countIn = new ArrayList<>();
    final List<BroadcastReceiver> receivers = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // As in a new process: Rhythm listens to the preferences of the Application it was made in.
        ReflectionHelpers.setStaticField(Rhythm.class, "sRhythm", null);
        activity = Launcher.startMainActivity();
        final View highlight = activity.findViewById(R.id.visual_block_highlight);
        highlight.setBackgroundColor(0);
        listen(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String beat = intent.getIntExtra("index", -1) + (intent.getBooleanExtra("is_muted", false) ? "m" : "");
                // Runs after the visual block's blink for this beat, which colours its highlight.
                highlight.post(() -> {
                    beats.add(beat + (((ColorDrawable) highlight.getBackground()).getColor() != 0 ? "*" : ""));
                    highlight.setBackgroundColor(0);
                });
            }
        });
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
    }

    void listen(BroadcastReceiver receiver) {
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("EVT_BEAT"));
    }

    @Subscribe
    public void onPrePlay(PrePlayEvent event) {
        if (event.start) countIn.add(event.beatIndex);
    }

    @Test
    public void panelOpensByButtonOrSwipeAndClosesBySwipeTapOutsideOrBack() {
        View panel = activity.findViewById(R.id.settingsPanel);
        View downPanelBg = activity.findViewById(R.id.downPanelBg);
        float hidden = panel.getX();
        assertTrue(hidden < 0);

        find(SettingsButton.class).performClick();
        idle(500);
        assertEquals(0f, panel.getX(), 0);
        assertEquals(H.CurrentStatus.STATUS_SETTING, H.currentStatus);
        activity.onBackPressed();
        idle(500);
        assertEquals(hidden, panel.getX(), 0);

        swipe(downPanelBg, 100, 600);
        assertEquals(0f, panel.getX(), 0);
        tap(downPanelBg);
        assertEquals(hidden, panel.getX(), 0);

        swipe(downPanelBg, 100, 600);
        swipe(panel, 600, 100);
        assertEquals(hidden, panel.getX(), 0);
        assertEquals(H.CurrentStatus.STATUS_NORMAL, H.currentStatus);
    }

    @Test
    public void proSwitchesVibrateFlashTheScreenAndTheLedOnTheDownbeat() {
        tap(find(VibrateOnBeatSwitch.class));
        assertEquals(PayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pro();
        tap(find(VibrateOnBeatSwitch.class));
        tap(find(FlashScreenOnBeatSwitch.class));
        // The LED asks for the camera first, and turns on when slid again once it is granted.
        tap(find(FlashLedOnBeatSwitch.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_agree).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        tap(find(FlashLedOnBeatSwitch.class));

        final View mask = find(FlashScreenMask.class);
        final List<Float> flashes = new ArrayList<>();
        listen(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mask.post(() -> flashes.add(mask.getAlpha()));
            }
        });
        assertEquals(0f, mask.getAlpha(), 0);
        playBars(2);
        assertEquals(Float.valueOf(1f), flashes.get(0));
        assertEquals(90, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mLedManager"), "mCam");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void playbackSwitchesChangeTheScreenTheClicksAndHowPlayStarts() {
        tap(find(BarCounterSwitch.class));
        assertEquals(View.VISIBLE, find(PolygonLayout.class).getVisibility());

        ToneChanger tone = find(ToneChanger.class);
        clickPlayed();
        tap(find(UISoundEffectSwitch.class));
        tone.getChildAt(2).performClick();
        assertFalse(clickPlayed());
        tap(find(UISoundEffectSwitch.class));
        tone.getChildAt(2).performClick();
        assertTrue(clickPlayed());

        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        tap(find(MuteReminderSwitch.class));
        tap(find(AllowParallelMusicPlaying.class));
        tap(find(PostNotificationSwitch.class));
        android.app.Dialog welcome = ShadowDialog.getLatestDialog();
        ShadowAudioManager audio = shadowOf(app.getSystemService(AudioManager.class));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        play(1);
        assertSame(welcome, ShadowDialog.getLatestDialog());
        assertNull(audio.getLastAudioFocusRequest());
        assertEquals(0, notifications.size());
        stop();
        // and the other way round
        tap(find(MuteReminderSwitch.class));
        tap(find(AllowParallelMusicPlaying.class));
        tap(find(PostNotificationSwitch.class));
        play(1);
        assertEquals("Oops", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNotNull(audio.getLastAudioFocusRequest());
        assertEquals(1, notifications.size());
        stop();
    }

    @Test
    public void tempoAsQuarterNotesScalesTheBeatAndTheTapTempoByTheNote() {
        Rhythm.getInstance().plusNote();
        ViewGroup buttons = (ViewGroup) find(TempoCalculationConfigLayout.class).getChildAt(1);
        final List<Float> lengths = new ArrayList<>();
        listen(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lengths.add(intent.getFloatExtra("duration_ms", 0));
            }
        });
        buttons.getChildAt(2).performClick();
        playBars(1);
        assertEquals(250f, lengths.get(0), 0.5f);
        int[] tapped = tapTempo();
        assertEquals(tapped[1] / 2, tapped[0], 2);
        buttons.getChildAt(0).performClick();
        tapped = tapTempo();
        assertEquals(tapped[1], tapped[0], 2);
    }

    @Test
    public void toneSetChangesTheSamplesPlayedAndMuteSilencesThem() {
        ToneChanger tone = find(ToneChanger.class);
        TextView name = (TextView) ((ViewGroup) tone.getChildAt(1)).getChildAt(1);
        assertEquals("1", name.getText().toString());
        byte[] set1 = firstWrite();
        tone.getChildAt(2).performClick();
        assertEquals("2", name.getText().toString());
        byte[] set2 = firstWrite();
        assertFalse(java.util.Arrays.equals(set1, set2));
        tone.getChildAt(0).performClick();
        tone.getChildAt(0).performClick();
        assertEquals("Mute", name.getText().toString());
        assertArrayEquals(new byte[set1.length], firstWrite());
    }

    @Test
    public void countInBarsPlayThatManyBarsOfCountInFirst() {
        CountInBarChanger changer = find(CountInBarChanger.class);
        TextView led = (TextView) ((ViewGroup) changer.getChildAt(1)).getChildAt(1);
        changer.getChildAt(2).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pro();
        changer.getChildAt(2).performClick();
        assertEquals("1", led.getText().toString());
        playBars(1);
        assertEquals(java.util.Arrays.asList(4, 3, 2, 1), countIn.subList(0, 4));
    }

    @Test
    public void visualBlockSwitchAndModesShowOnTheUpPanelAndTheLeds() {
        VisualBlock block = find(VisualBlock.class);
        tap(find(VisualBlockSwitch.class));
        assertEquals(View.GONE, block.getVisibility());
        tap(find(VisualBlockSwitch.class));
        assertEquals(View.VISIBLE, block.getVisibility());

        activity.findViewById(R.id.visual_block_mode_btn_2).performClick();
        idle(500);
        assertEquals("Downbeats", ((TextView) activity.findViewById(R.id.visual_block_label)).getText().toString());
        float[] leds = {lit(R.id.settings_visual_led_accent), lit(R.id.settings_visual_led_subacc),
                lit(R.id.settings_visual_led_normal), lit(R.id.settings_visual_led_pendulum)};
        assertArrayEquals(new float[]{1, 0, 0, 0}, leds, 0);
        playBars(2);
        assertEquals(java.util.Arrays.asList("0*", "1", "2", "3", "0*"), beats.subList(0, 5));

        activity.findViewById(R.id.visual_block_mode_btn_1).performClick();
        idle(500);
        assertEquals(1f, lit(R.id.settings_visual_led_normal), 0);
        playBars(1);
        assertEquals(java.util.Arrays.asList("0*", "1*", "2*", "3*"), beats.subList(0, 4));
    }

    @Test
    public void trainerMutesTheChosenBarsOrRandomBarsAfterTheLeadIn() {
        tap(find(RhythmTrainerSwitch.class));
        assertEquals(PayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pro();
        tap(find(RhythmTrainerSwitch.class));
        press(find(PlusPlayBarsButton.class));
        assertEquals("2", ((TextView) activity.findViewById(R.id.play_bars_led)).getText().toString());
        assertEquals("bars", ((TextView) activity.findViewById(R.id.play_bars_label)).getText().toString());
        activity.findViewById(R.id.visual_block_mode_btn_2).performClick();
        playBars(6);
        assertEquals("0* 0* 0m* 0* 0* 0m*", downbeats(6));

        // Muted bars no longer blink; random mutes every bar (100%) after bar 0 and the lead-in.
        tap(find(MutedBarsVisualEffectsSwitch.class));
        tap(find(RhythmTrainerRandomSwitch.class));
        assertEquals(View.GONE, activity.findViewById(R.id.play_bars_config).getVisibility());
        ((SeekBar) activity.findViewById(R.id.random_seekbar)).setProgress(100);
        assertEquals("Mute 100% of the bars at random", ((TextView) activity.findViewById(R.id.random_tip)).getText().toString());
        press(find(PlusLeadInBeatButton.class));
        assertEquals("2", ((TextView) activity.findViewById(R.id.lead_in_beat_count)).getText().toString());
        playBars(5);
        assertEquals("0* 0* 0* 0m 0m", downbeats(5));
    }

    // ---- helpers

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends View> T find(Class<T> cls) {
        return find(activity.getWindow().getDecorView(), cls);
    }

    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static void tap(View view) {
        press(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
    }

    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
        idle(500);
    }

    void pro() {
        CustomerVip vip = new CustomerVip();
        vip.setStatus(1);
        User user = new User();
        user.setVip(vip);
        UserCache.getInstance().setUser(user);
    }

    /** Presses play and waits until the given number of beats has been heard. */
    void play(int beatCount) {
        beats.clear();
        press(find(PlayButton.class));
        for (int i = 0; i < 100 && beats.size() < beatCount; i++) {
            sleep(20);
            idle(20);
        }
    }

    /** Presses stop; beats already scheduled still arrive. */
    void stop() {
        press(find(PlayButton.class));
        idle(1000);
    }

    void playBars(int bars) {
        play(bars * 4);
        stop();
    }

    /** The first bars' downbeats. */
    String downbeats(int bars) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bars * 4; i += 4) {
            s.append(i == 0 ? "" : " ").append(beats.get(i));
        }
        return s.toString();
    }

    /** The first chunk of sound that playback writes to the audio track. */
    byte[] firstWrite() {
        final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> writes.add(data.clone());
        ShadowAudioTrack.addAudioDataListener(listener);
        playBars(1);
        ShadowAudioTrack.removeAudioDataListener(listener);
        return writes.get(0);
    }

    boolean clickPlayed() {
        Object pool = ReflectionHelpers.getField(SoundManager.getInstance(), "mSoundPool");
        boolean played = shadowOf((android.media.SoundPool) pool).wasResourcePlayed(R.raw.click);
        shadowOf((android.media.SoundPool) pool).clearPlayed();
        return played;
    }

    float lit(int ledId) {
        return ((ViewGroup) activity.findViewById(ledId)).getChildAt(1).getAlpha();
    }

    /** Taps four times about 500 ms apart; gives the tempo set and the BPM of the tap times. */
    int[] tapTempo() {
        View tap = find(TapButton.class);
        long first = System.currentTimeMillis();
        long last = first;
        press(tap);
        for (int i = 0; i < 3; i++) {
            sleep(500);
            last = System.currentTimeMillis();
            press(tap);
        }
        return new int[]{Rhythm.getInstance().getBeatsPerMin(), (int) (180000.0 / (last - first))};
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
