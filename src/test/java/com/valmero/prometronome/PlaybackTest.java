/*
 * Checks play and stop from the main screen's play button. Each test starts a fresh main activity,
 * records the beat, bar and stop broadcasts from PlayService, and captures up to four beats of
 * audio bytes for each AudioTrack through Robolectric's audio listener. A test starts play with a
 * touch-down, waits for the play thread's output with waitFor, and stops with a second touch-down.
 * It then compares the events, the keep-screen-on flag, the button icon and the captured bytes
 * with values built from the raw samples. Captured tracks are looked up by creation order, so each
 * test counts on every play making a new track.
 */
package com.valmero.prometronome;

import static com.valmero.prometronome.MainScreen.down;
import static com.valmero.prometronome.MainScreen.find;
import static com.valmero.prometronome.MainScreen.idle;
import static com.valmero.prometronome.MainScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.musicg.wave.Wave;
import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.settingspanel.ToneChanger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Play and stop from the play button and the sound set the beats are made of. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class PlaybackTest {
    /** 500 ms at 120 bpm, 44100 frames a second, 2 channels of 2 bytes. */
    static final int BEAT = 88200;

    MainActivity activity;
    View play;
    /**
     * Every beat, bar and stop broadcast, in the order the receiver got them; count() and
     * actions() read it after the play.
     */
    final List<Intent> events = new ArrayList<>();
    /** The first 4 beats written to each AudioTrack, in the order the tracks were made. */
    final Map<AudioTrack, ByteArrayOutputStream> tracks = new LinkedHashMap<>();

    @Before
    public void setUp() {
        // The listener is added before the activity starts, so no write from the first play is
        // missed. It runs on the thread that writes the audio, so tracks is locked here and in
        // written().
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (tracks) {
                ByteArrayOutputStream out = tracks.computeIfAbsent(track, t -> new ByteArrayOutputStream());
                // The size is checked before the write, so a single write that crosses 4 * BEAT
                // (352800 bytes) is kept whole.
                if (out.size() < 4 * BEAT) out.write(data, 0, data.length);
            }
        });
        activity = MainScreen.start();
        play = activity.findViewById(R.id.play_button);
        IntentFilter filter = new IntentFilter(PlayService.EVT_BEAT);
        filter.addAction(PlayService.EVT_BAR);
        filter.addAction(PlayService.EVT_STOP);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
    }

    @Test
    public void playButtonPlaysBarsOfSamplesUntilStopped() throws Exception {
        // A touch-down alone toggles play; stop() sends the same event to end it.
        down(play, 1, 1);
        // Two bar events mean at least the eight beats checked below have arrived.
        assertTrue(waitFor(() -> count(PlayService.EVT_BAR) >= 2));
        assertTrue(screenKeptOn());
        assertEquals(R.drawable.ic_stop_btn, icon());
        stop();

        List<Intent> beats = new ArrayList<>();
        for (Intent e : events) if (e.getAction().equals(PlayService.EVT_BEAT)) beats.add(e);
        // Beat indexes run 0 to 3 within a bar. Index 0 is accented DOWN and the rest UP. Each
        // beat lasts 500 ms, matching BEAT at 120 bpm.
        for (int i = 0; i < 8; i++) {
            Intent beat = beats.get(i);
            assertEquals(i % 4, beat.getIntExtra(Beat.INDEX, -1));
            assertEquals(i % 4 == 0 ? Rhythm.Accent.DOWN : Rhythm.Accent.UP, beat.getSerializableExtra(Beat.ACCENT));
            assertEquals(500f, beat.getFloatExtra(Beat.DURATION_MS, 0), 0.01);
            assertFalse(beat.getBooleanExtra(Beat.IS_MUTED, true));
        }
        // The first bar event comes straight after the bar's last beat, so the event before it has
        // index 3.
        int bar = actions().indexOf(PlayService.EVT_BAR);
        assertEquals(3, events.get(bar - 1).getIntExtra(Beat.INDEX, -1));
        assertTrue(actions().contains(PlayService.EVT_STOP));
        assertFalse(screenKeptOn());
        assertEquals(R.drawable.ic_play_btn, icon());

        // Track 0 opens with sample d_3 on the downbeat and d_1 on the next beat, each widened to
        // stereo by beat().
        byte[] written = written(0);
        assertArrayEquals(beat(R.raw.d_3), Arrays.copyOfRange(written, 0, BEAT));
        assertArrayEquals(beat(R.raw.d_1), Arrays.copyOfRange(written, BEAT, 2 * BEAT));
    }

    @Test
    public void countInClicksABarFirstAndShowsItsIndex() throws Exception {
        // Clicks go out at the clock's pace, so the count-in lasts until it is stopped.
        PracticeTest.paceAudio();
        // Sets a count-in of one bar before play.
        UserPreferences.commitInt("key_count_in_bar", 1);
        TextView index = activity.findViewById(R.id.count_in_bar_index);
        List<String> shown = new ArrayList<>();
        index.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                // Each shown value is recorded, with " hidden" added when the index view is not
                // visible at that moment.
                shown.add(s + (index.getVisibility() == View.VISIBLE ? "" : " hidden"));
            }
        });

        down(play, 1, 1);
        // The count-in writes to track 0 and the music to track 1, so the wait ends once the music
        // has begun.
        assertTrue(waitFor(() -> count(PlayService.EVT_BEAT) >= 1 && written(1).length > 0));
        stop();

        // The count-in beats are posted 10 ms late; here the writes never wait, so the hiding
        // event can come before them.
        shown.remove("0 hidden");
        // The count-in counts down over its four beats.
        assertEquals(Arrays.asList("4", "3", "2", "1"), shown);
        byte[] countIn = written(0);
        // One count-in bar is exactly four beats of bytes.
        assertEquals(4 * BEAT, countIn.length);
        byte[] click = new Wave(activity.getResources().openRawResource(R.raw.drumstick)).getBytes();
        // The click is compared with the raw sample bytes, with no stereo widening as beat() does.
        assertArrayEquals(click, Arrays.copyOf(countIn, click.length));
        assertEquals(0, events.get(0).getIntExtra(Beat.INDEX, -1));
        assertArrayEquals(beat(R.raw.d_3), Arrays.copyOf(written(1), BEAT));

        // Stopped during the count-in, nothing plays on and the screen may sleep again.
        UserPreferences.commitInt("key_count_in_bar", 4);
        // A four-bar count-in, stopped while still counting, makes the third track.
        down(play, 1, 1);
        assertTrue(waitFor(() -> written(2).length > 0));
        stop();
        assertFalse(screenKeptOn());
        assertEquals(R.drawable.ic_play_btn, icon());
        // Three tracks: the count-in and the music of the first play, and the count-in of the
        // second. No music track follows the second play.
        assertEquals(3, tracks.size());
    }

    @Test
    public void muteReminderShowsOnlyWhenPlayingAtVolumeZero() throws Exception {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        // At volume 5 no reminder appears, so the welcome dialog stays the latest.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        playAndStop();
        assertEquals(welcome, ShadowAlertDialog.getLatestAlertDialog());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // At volume 0 with the reminder turned off, still no new dialog.
        UserPreferences.commitBoolean("key_mute_reminder", false);
        playAndStop();
        assertEquals(welcome, ShadowAlertDialog.getLatestAlertDialog());

        UserPreferences.commitBoolean("key_mute_reminder", true);
        // At volume 0 with the reminder on, play opens the reminder dialog with the oops title and
        // an adjust-volume button.
        playAndStop();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(welcome, reminder);
        assertEquals(activity.getString(R.string.oops), shadowOf(reminder).getTitle().toString());
        assertEquals(activity.getString(R.string.volume_too_low), shadowOf(reminder).getMessage().toString());
        assertEquals(activity.getString(R.string.adjust_volume), reminder.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void soundSetChangesTheSamplesOfTheBeats() throws Exception {
        ToneChanger tone = find(activity, ToneChanger.class);
        // Child 1 of the tone changer holds the label showing the current set; children 0 and 2
        // are the buttons that step back and forward.
        TextView led = (TextView) ((android.view.ViewGroup) tone.getChildAt(1)).getChildAt(1);
        // One click forward shows set 2, whose first beat is sample rm_2.
        tone.getChildAt(2).performClick();
        assertEquals("2", led.getText().toString());
        playAndStop();
        assertArrayEquals(beat(R.raw.rm_2), Arrays.copyOf(written(0), BEAT));

        tone.getChildAt(0).performClick();
        // Two clicks back from set 2 reach the mute set.
        tone.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.mute), led.getText().toString());
        playAndStop();
        // The mute set writes zeros for the whole first beat.
        assertArrayEquals(new byte[BEAT], Arrays.copyOf(written(1), BEAT));
    }

    void playAndStop() throws Exception {
        // The next play makes the next track, so its index is the count of tracks taken before the
        // press.
        int track = tracks.size();
        down(play, 1, 1);
        assertTrue(waitFor(() -> written(track).length >= BEAT));
        stop();
    }

    void stop() {
        down(play, 1, 1);
        // Runs what the stop posted to the main thread before the caller checks the screen.
        idle(0);
    }

    int count(String action) {
        return (int) events.stream().filter(e -> e.getAction().equals(action)).count();
    }

    List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent e : events) actions.add(e.getAction());
        return actions;
    }

    boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    int icon() {
        // Robolectric's shadow gives the resource id the current drawable was made from.
        return shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId();
    }

    byte[] written(int track) {
        synchronized (tracks) {
            // Copies under the lock while the play thread may still write. Returns an empty array
            // while the track does not exist yet.
            return tracks.size() > track ? new ArrayList<>(tracks.values()).get(track).toByteArray() : new byte[0];
        }
    }

    /** One beat of a mono sample as the track gets it: each frame on both channels, then silence. */
    byte[] beat(int raw) {
        byte[] mono = new Wave(activity.getResources().openRawResource(raw)).getBytes();
        byte[] beat = new byte[BEAT];
        // For the 16-bit mono sample at byte i, the stereo frame starts at 2 * i and repeats both
        // bytes for left and right. For example, bytes 0 and 1 go to 0, 1, 2 and 3, and bytes 2
        // and 3 go to 4 to 7. A trailing odd byte is dropped, and the rest of the 88200 bytes
        // stays zero.
        for (int i = 0; i + 1 < mono.length; i += 2) {
            beat[2 * i] = beat[2 * i + 2] = mono[i];
            beat[2 * i + 1] = beat[2 * i + 3] = mono[i + 1];
        }
        return beat;
    }
}
