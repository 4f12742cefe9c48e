/*
 * Checks the rules of the Rhythm and Polyrhythm singletons directly, without the screen: what each
 * generated beat holds, the limits on beats per bar, note and polyrhythm counts with the events
 * fired at them, and which accent edits are taken. Listeners and a broadcast receiver append to
 * the shared calls list, which the tests then compare whole. The last test splits generated audio
 * into its two 16-bit channels with channel and compares them with raw samples decoded by sample,
 * at offsets derived from the byte sizes of beats.
 */
package com.valmero.prometronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.musicg.wave.Wave;
import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Rhythm.Accent;
import com.valmero.prometronome.baselib.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of Rhythm and Polyrhythm that playback and the rhythm popup rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class RhythmRulesTest {
    /**
     * Record of listener and broadcast calls in order; JUnit makes a new instance for each test,
     * so it starts empty every time.
     */
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        MainScreen.fresh();
    }

    @Test
    public void aStoredBarIsPlayedWholeWithItsAccents() {
        // Seven beats but only four stored digits: they give DOWN, UP, MID and MUTE for beats 0 to
        // 3, and beats 4 to 6 play as UP.
        UserPreferences.commitInt("key_bpb", 7);
        UserPreferences.commitString("key_accent_config", "3120");
        Rhythm rhythm = Rhythm.getInstance();
        List<Accent> bar = Arrays.asList(Accent.DOWN, Accent.UP, Accent.MID, Accent.MUTE, Accent.UP, Accent.UP, Accent.UP);
        for (int i = 0; i < 14; i++) {
            Beat beat = rhythm.nextBeat();
            assertEquals(i % 7, beat.index());
            assertEquals(bar.get(i % 7), beat.accent());
            // 88200 bytes is 500 ms at 176400 bytes a second, the rate the 250 ms, 44100-byte beat
            // in the note test gives for 16-bit stereo.
            assertEquals(88200, beat.bytes().length);
            if (beat.accent() == Accent.MUTE) assertArrayEquals(new byte[88200], beat.bytes());
        }
        assertEquals(2, rhythm.getCurrentBarIndex());
    }

    @Test
    public void beatsPerBarStayWithin1To16AndKeepOneAccentEach() {
        Rhythm rhythm = Rhythm.getInstance();
        rhythm.addOnBeatsPerBarChangeListener(new Rhythm.OnBeatsPerBarChangeListener() {
            public void onBeatsPerBarChanged(int bpb) { calls.add("" + bpb); }
            public void onMinBeatsPerBarReached() { calls.add("min"); }
            public void onMinBeatsPerBarExited() { calls.add("left min"); }
            public void onMaxBeatsPerBarReached() { calls.add("max"); }
            public void onMaxBeatsPerBarExited() { calls.add("left max"); }
        });
        // Counts clamp to 1..16: setBpb(0) fires min reached, then the change to 1; minus at 1
        // fires nothing; setBpb(20) fires max reached, min left, then 16; plus at 16 fires
        // nothing.
        rhythm.setBpb(0);
        rhythm.minusBpb();
        rhythm.setBpb(20);
        rhythm.plusBpb();
        assertEquals(Arrays.asList("min", "1", "max", "left min", "16"), calls);
        assertEquals(16, UserPreferences.getInt("key_bpb", 0));
        assertEquals(16, rhythm.getAccentConfig().size());
        // Beats added by growing the bar get UP, and shrinking to 3 keeps only the first three
        // accents and fires max left.
        assertEquals(Accent.UP, rhythm.getAccentConfig().get(15));
        rhythm.setBpb(3);
        assertEquals(Arrays.asList(Accent.DOWN, Accent.UP, Accent.UP), rhythm.getAccentConfig());
        assertEquals("left max", calls.get(5));
    }

    @Test
    public void noteStepsByPowersOfTwoWithin1To32AndScalesTheBeat() {
        Rhythm rhythm = Rhythm.getInstance();
        rhythm.addOnNoteChangeListener(new Rhythm.OnNoteChangeListener() {
            public void onMinNoteReached() { calls.add("min"); }
            public void onMinNoteExited() { calls.add("left min"); }
            public void onMaxNoteReached() { calls.add("max"); }
            public void onMaxNoteExited() { calls.add("left max"); }
        });
        List<Integer> notes = new ArrayList<>();
        // Starting from quarters, four plus steps give 8, 16, 32 and a refused step at 32; seven
        // minus steps give 16 down to 1 and two refused steps.
        for (int i = 0; i < 4; i++) {
            rhythm.plusNote();
            notes.add(Note.asInt());
        }
        for (int i = 0; i < 7; i++) {
            rhythm.minusNote();
            notes.add(Note.asInt());
        }
        assertEquals(Arrays.asList(8, 16, 32, 32, 16, 8, 4, 2, 1, 1, 1), notes);
        // A refused step fires the limit event again, so max comes twice and min three times,
        // while min left never fires.
        assertEquals(Arrays.asList("max", "max", "left max", "min", "min", "min"), calls);
        assertEquals(SubdivHelper.SUB_DIV_SYM_FOR_NOTE1[0], UserPreferences.getString("key_subdiv", ""));

        rhythm.setNote(8);
        // For an eighth note the beat lasts 500 ms with key_calculate_tempo_as_bpm at its starting
        // value and 250 ms once it is false, its bytes halving to 44100.
        assertEquals(500f, rhythm.nextBeat().durationInMs(), 0.01);
        UserPreferences.commitBoolean("key_calculate_tempo_as_bpm", false);
        assertEquals(250f, rhythm.nextBeat().durationInMs(), 0.01);
        assertEquals(44100, rhythm.nextBeat().bytes().length);
    }

    @Test
    public void accentChangesOutsideTheBarAreRefused() {
        Rhythm rhythm = Rhythm.getInstance();
        rhythm.addOnAccentChangeListener(() -> calls.add("changed"));
        // Beat 1 lies in the 4-beat bar and is stored as MID; beat 4 is past the end and is
        // dropped without an event, while -1 throws.
        rhythm.updateAccentForBeat(1, Accent.MID);
        rhythm.updateAccentForBeat(4, Accent.MUTE);
        assertThrows(IndexOutOfBoundsException.class, () -> rhythm.updateAccentForBeat(-1, Accent.MUTE));
        assertEquals("3211", UserPreferences.getString("key_accent_config", ""));
        assertEquals(Arrays.asList("changed"), calls);
    }

    @Test
    public void polyrhythmCountsStayWithinTheirLimits() {
        Polyrhythm.getInstance();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls.add(intent.getAction());
            }
        }, filter(Polyrhythm.EVT_MAX_BPC_L_REACHED, Polyrhythm.EVT_MIN_BPC_R_REACHED, Polyrhythm.EVT_MAX_BPC_CHANGED));
        assertEquals(16, Polyrhythm.getMaxBpc(Polyrhythm.MODE_BAR, 4, 4));
        assertEquals(12, Polyrhythm.getMaxBpc(Polyrhythm.MODE_BAR, 8, 3));
        assertEquals(2, Polyrhythm.getMinBpcR(Polyrhythm.MODE_BAR, 4, 9));
        assertEquals(1, Polyrhythm.getMinBpcR(Polyrhythm.MODE_BAR, 8, 3));
        assertEquals(Arrays.asList(16, 15, 7, 3, 1), Arrays.asList(Polyrhythm.getMaxBpc(Polyrhythm.MODE_BEAT, 2, 4),
                Polyrhythm.getMaxBpc(Polyrhythm.MODE_BEAT, 4, 4), Polyrhythm.getMaxBpc(Polyrhythm.MODE_BEAT, 8, 4),
                Polyrhythm.getMaxBpc(Polyrhythm.MODE_BEAT, 16, 4), Polyrhythm.getMaxBpc(Polyrhythm.MODE_BEAT, 32, 4)));

        Polyrhythm.setMode(Polyrhythm.MODE_BEAT);
        // Twenty L+ steps stop at the beat-mode maximum of 15 and ten R- steps at the minimum of
        // 1.
        for (int i = 0; i < 20; i++) Polyrhythm.plusBpcL();
        for (int i = 0; i < 10; i++) Polyrhythm.minusBpcR();
        assertEquals(15, Polyrhythm.getBpcL());
        assertEquals(1, Polyrhythm.getBpcR());
        UserPreferences.commitInt("key_note", 8);
        // Storing an eighth note lowers the left count to 7, the same as getMaxBpc(MODE_BEAT, 8,
        // 4) above.
        assertEquals(7, Polyrhythm.getBpcL());
        // LocalBroadcastManager delivers on the main looper, so it must run before the received
        // actions are read.
        shadowOf(Looper.getMainLooper()).idle();
        // dedupe folds back-to-back repeats, so only the order of distinct events is compared.
        assertEquals(Arrays.asList(Polyrhythm.EVT_MAX_BPC_CHANGED, Polyrhythm.EVT_MAX_BPC_L_REACHED,
                Polyrhythm.EVT_MIN_BPC_R_REACHED, Polyrhythm.EVT_MAX_BPC_CHANGED), dedupe(calls));
    }

    @Test
    public void polyrhythmPlaysTheRightCountAgainstTheBarOrTheBeat() {
        Polyrhythm.getInstance();
        UserPreferences.commitBoolean("key_polyrhythm", true);
        // Bar mode with 3 right counts over a bar of four beats: 4 × 88200 = 352800 bytes, 88200
        // frames, so right hits fall every 29400 frames, 58800 bytes in one channel.
        Polyrhythm.setBpcR(3);
        Rhythm rhythm = Rhythm.getInstance();
        ByteArrayOutputStream bar = new ByteArrayOutputStream();
        for (int i = 0; i < 4; i++) bar.write(rhythm.nextBeat().bytes(), 0, 88200);
        byte[] mid = sample(R.raw.d_2);
        // Channel 0 is named right and channel 1 left here; the left starts with d_3 and has d_1
        // at frame 22050, the second beat.
        byte[] right = channel(bar.toByteArray(), 0), left = channel(bar.toByteArray(), 1);
        for (int slot = 0; slot < 3; slot++) {
            assertArrayEquals(mid, Arrays.copyOfRange(right, slot * 29400 * 2, slot * 29400 * 2 + mid.length));
        }
        assertArrayEquals(sample(R.raw.d_3), Arrays.copyOf(left, mid.length));
        assertArrayEquals(sample(R.raw.d_1), Arrays.copyOfRange(left, 22050 * 2, 22050 * 2 + mid.length));

        // In beat mode the counts divide one 88200-byte beat of 22050 frames: right hits every
        // 7350 frames for 3, and the left's second hit at 11025 for 2.
        Polyrhythm.setMode(Polyrhythm.MODE_BEAT);
        Polyrhythm.setBpcL(2);
        Polyrhythm.setBpcR(3);
        byte[] beat = rhythm.nextBeat().bytes();
        right = channel(beat, 0);
        left = channel(beat, 1);
        for (int slot = 0; slot < 3; slot++) {
            assertArrayEquals(mid, Arrays.copyOfRange(right, slot * 7350 * 2, slot * 7350 * 2 + mid.length));
        }
        assertArrayEquals(sample(R.raw.d_3), Arrays.copyOf(left, mid.length));
        assertArrayEquals(sample(R.raw.d_1), Arrays.copyOfRange(left, 11025 * 2, 11025 * 2 + mid.length));
    }

    static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        return filter;
    }

    /**
     * Keeps a string only when it differs from the one kept last, so a, a, b, a becomes a, b, a.
     */
    static List<String> dedupe(List<String> list) {
        List<String> out = new ArrayList<>();
        for (String s : list) if (out.isEmpty() || !out.get(out.size() - 1).equals(s)) out.add(s);
        return out;
    }

    static byte[] sample(int raw) {
        return new Wave(RuntimeEnvironment.getApplication().getResources().openRawResource(raw)).getBytes();
    }

    /** One channel of 16-bit stereo frames. */
    static byte[] channel(byte[] stereo, int ch) {
        // Each 4-byte frame yields two bytes: for mono offset i the frame starts at stereo offset
        // 2i and the channel adds 2ch, so i = 2 with ch = 1 reads stereo bytes 6 and 7.
        byte[] mono = new byte[stereo.length / 2];
        for (int i = 0; i < mono.length; i += 2) {
            mono[i] = stereo[2 * i + 2 * ch];
            mono[i + 1] = stereo[2 * i + 2 * ch + 1];
        }
        return mono;
    }
}
