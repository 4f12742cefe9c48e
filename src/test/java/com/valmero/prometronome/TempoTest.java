/*
 * Checks that the tempo changes from the main screen's wheel, arrows, tap button and keypad, that
 * it stays between 10 and 500, and how tap tempo averages taps. Each test starts the activity
 * fresh. assertTempo compares Rhythm's beats per minute with the tempo text and the tempo name.
 * drag, tapEvery and keys turn the wheel, tap on the test clock and press keypad keys.
 */
package com.valmero.prometronome;

import static com.valmero.prometronome.MainScreen.down;
import static com.valmero.prometronome.MainScreen.find;
import static com.valmero.prometronome.MainScreen.idle;
import static com.valmero.prometronome.MainScreen.tap;
import static com.valmero.prometronome.MainScreen.touch;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.downpanel.TapButton;
import com.valmero.prometronome.downpanel.wheel.Arrows;
import com.valmero.prometronome.downpanel.wheel.Wheel;
import com.valmero.prometronome.tempo.TPKeyboardGrid;
import com.valmero.prometronome.tempo.TPTextView;
import com.valmero.prometronome.uppanel.TempoNameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Changing the tempo from the main screen and its rules. TapButton reads
 * System.currentTimeMillis; instrumenting its package lets that follow the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN, instrumentedPackages = "com.valmero.prometronome.downpanel")
public class TempoTest {
    MainActivity activity;

    @Before
    public void setUp() {
        activity = MainScreen.start();
    }

    @Test
    public void wheelArrowsTapTempoAndKeypadSetTheTempo() {
        assertTempo(120, "Allegro");
        // 138 degrees is 23 moves of 6 degrees, which takes the tempo from 120 to 133.
        drag(138);
        assertTempo(133, "Vivace");
        Arrows arrows = find(activity, Arrows.class);
        // The left end of the arrows lowers the tempo by one, and the right end raises it by one.
        down(arrows, 1, 1);
        assertTempo(132, "Allegro");
        down(arrows, arrows.getWidth() - 1, 1);
        down(arrows, arrows.getWidth() - 1, 1);
        assertTempo(134, "Vivace");
        // Four taps 500 ms apart give 60000 / 500 = 120 BPM.
        tapEvery(500, 4);
        assertTempo(120, "Allegro");

        tap(activity.findViewById(R.id.tempoText));
        assertEquals(H.CurrentStatus.STATUS_POPUP_TP, H.currentStatus);
        keys("8", "5", "SET");
        assertEquals(H.CurrentStatus.STATUS_NORMAL, H.currentStatus);
        assertTempo(85, "Marcia moderato");
    }

    @Test
    public void tempoStaysWithin10To500() {
        tap(activity.findViewById(R.id.tempoText));
        // 999 is over the limit: a toast shows, the field is clamped to 500, the popup stays open
        // and the tempo is unchanged until SET is pressed again.
        keys("9", "9", "9", "SET");
        assertEquals(activity.getString(R.string.tempo_must_be_less_than_500), ShadowToast.getTextOfLatestToast());
        assertEquals("500", find(activity, TPTextView.class).getText().toString());
        assertEquals(H.CurrentStatus.STATUS_POPUP_TP, H.currentStatus);
        assertTempo(120, "Allegro");
        keys("SET");
        assertTempo(500, "Prestissimo");
        Arrows arrows = find(activity, Arrows.class);
        // At 500, neither the up arrow nor a net forward wheel turn goes any higher.
        down(arrows, arrows.getWidth() - 1, 1);
        assertTempo(500, "Prestissimo");
        drag(-30);
        drag(60);
        assertTempo(500, "Prestissimo");

        tap(activity.findViewById(R.id.tempoText));
        // 5 is below 10, so SET keeps the popup open. C clears the field before 10 is typed.
        keys("5", "SET");
        assertEquals(H.CurrentStatus.STATUS_POPUP_TP, H.currentStatus);
        keys("C", "1", "0", "SET");
        assertTempo(10, "Larghissimo");
        down(arrows, 1, 1);
        drag(-60);
        assertTempo(10, "Larghissimo");
    }

    @Test
    public void tapTempoTakesTheLastFourTapsWithinThreeSeconds() {
        // No idling between taps: the main thread's animations would move the clock on.
        tapEvery(400, 3);
        // Three taps are not enough, so the tempo stays at 120. The fourth tap gives intervals of
        // 400 ms and 150 BPM.
        assertEquals(120, bpm());
        tapEvery(400, 1);
        assertEquals(150, bpm());
        tapEvery(600, 1);
        // The last four taps span 400 + 400 + 600 ms, an average of 466.7 ms, and 60000 / 466.7 =
        // 128.6 is shown as 128.
        assertEquals(128, bpm());
        // A gap of 3001 ms, just over three seconds, starts a new window. The two taps after it
        // leave only three, so 128 holds until the fourth.
        tapEvery(3001, 1);
        tapEvery(500, 2);
        assertEquals(128, bpm());
        tapEvery(500, 1);
        assertEquals(120, bpm());
        // A pause after the second tap starts a new window: no 40 BPM from four taps around it.
        tapEvery(3500, 1);
        tapEvery(500, 1);
        tapEvery(3500, 1);
        tapEvery(500, 2);
        assertEquals(120, bpm());
        tapEvery(500, 1);

        // With the tempo not counted in BPM and the note set to 8, the same 500 ms taps give 60
        // instead of 120.
        UserPreferences.commitBoolean("key_calculate_tempo_as_bpm", false);
        UserPreferences.commitInt("key_note", 8);
        tapEvery(500, 1);
        assertTempo(60, "Adagio");
    }

    int bpm() {
        return Rhythm.getInstance().getBeatsPerMin();
    }

    void assertTempo(int bpm, String name) {
        // idle(0) runs the main looper's pending work so the views show the new tempo before they
        // are read.
        idle(0);
        assertEquals(bpm, bpm());
        assertEquals(String.valueOf(bpm), ((TextView) activity.findViewById(R.id.tempoText)).getText().toString());
        assertEquals(name, find(activity, TempoNameView.class).getText().toString());
    }

    /** Turns the wheel by the given degrees, clockwise when positive, in 6 degree moves. */
    void drag(int degrees) {
        Wheel wheel = find(activity, Wheel.class);
        // Touches a circle of 0.6 times half the width, starting at its top point (angle π/2).
        float cx = wheel.getMeasuredWidth() / 2f, cy = wheel.getMeasuredHeight() / 2f, r = cx * 0.6f;
        double a = Math.PI / 2;
        touch(wheel, MotionEvent.ACTION_DOWN, cx, cy - r);
        for (int i = 0; i < Math.abs(degrees) / 6; i++) {
            // Lowering the angle moves the point right from the top, because y is cy minus r·sin,
            // so positive degrees turn clockwise on screen. The integer division drops any
            // remainder, so drag(10) makes one move.
            a -= Math.signum(degrees) * Math.toRadians(6);
            touch(wheel, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(a), cy - r * (float) Math.sin(a));
        }
        touch(wheel, MotionEvent.ACTION_UP, cx + r * (float) Math.cos(a), cy - r * (float) Math.sin(a));
    }

    /** Taps the tap button count times, each after waiting ms. */
    void tapEvery(long ms, int count) {
        TapButton button = find(activity, TapButton.class);
        for (int i = 0; i < count; i++) {
            // The clock moves before each tap, so even the first tap of a call comes ms after the
            // previous one.
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            down(button, 1, 1);
        }
    }

    /** Taps keys of the tempo keypad by their labels. */
    void keys(String... labels) {
        // For each label, scans every key and taps those whose text matches. A label with no key
        // does nothing.
        ViewGroup grid = find(activity, TPKeyboardGrid.class);
        for (String label : labels) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView key = (TextView) grid.getChildAt(i);
                if (key.getText().toString().equals(label)) tap(key);
            }
        }
    }
}
