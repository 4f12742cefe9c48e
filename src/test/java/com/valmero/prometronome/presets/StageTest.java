/*
 * Robolectric tests of stage mode on the main screen: opening the grid, playing and stopping
 * presets by tapping cells, paging with the previous and next buttons, the auto-stop bar gate, and
 * leaving with the back button or onBackPressed. They reuse PresetsTest.pace and PresetsTest.list
 * and count EVT_BEAT and EVT_STOP broadcasts to see playback start and stop. Paging is checked by
 * waiting on the grid's first visible position, which only settles as the paused Choreographer's
 * clock moves.
 */
package com.valmero.prometronome.presets;

import static com.valmero.prometronome.ScriptedApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.MainScreen;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.stage.StageGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = com.valmero.prometronome.Launcher.SCREEN)
public class StageTest {

    @Before
    public void setUp() {
        // Frames run only as the clock moves: the grid's smooth scroll then ends with the clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void stageGridPlaysByTapPagesStopsAtTheGateAndGoesBack() throws Exception {
        PresetsTest.pace();
        MainActivity a = MainScreen.start();
        PresetsTest.list(a);
        // Three more presets take the default list from five to eight, enough for a second page in
        // the grid; Next then shows position 6 first.
        for (int i = 0; i < 3; i++) {
            Preset.saveAs("Extra " + i);
        }
        int[] beats = {0};
        int[] stops = {0};
        IntentFilter filter = new IntentFilter(PlayService.EVT_BEAT);
        filter.addAction(PlayService.EVT_STOP);
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                (PlayService.EVT_STOP.equals(intent.getAction()) ? stops : beats)[0]++;
            }
        }, filter);

        a.findViewById(R.id.stage_mode_btn).performClick();
        // The stage grid is added after the click, so the test waits first for the view and then
        // for its cells.
        waitFor(() -> a.findViewById(R.id.stage_grid_view) != null);
        StageGridView grid = a.findViewById(R.id.stage_grid_view);
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals("My presets", ((TextView) a.findViewById(R.id.stage_title)).getText().toString());
        View previous = a.findViewById(R.id.stage_previous_btn);
        View next = a.findViewById(R.id.stage_next_btn);
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());
        // The auto-stop bar opens hidden below the grid.
        int[] bar = new int[2], cells = new int[2];
        a.findViewById(R.id.stage_auto_stop_config_panel).getLocationInWindow(bar);
        grid.getLocationInWindow(cells);
        // Index 1 of getLocationInWindow's result is the y coordinate, so the bar's top must be at
        // or below the grid's bottom edge.
        assertTrue(bar[1] >= cells[1] + grid.getHeight());

        // Tapping cell 1 plays the 74 bpm preset; tapping the same cell again stops it.
        tap(grid, 1);
        waitFor(() -> beats[0] > 0);
        assertEquals(74, Rhythm.getInstance().getBeatsPerMin());
        tap(grid, 1);
        waitFor(() -> stops[0] > 0);

        next.performClick();
        // Both conditions are awaited because the buttons and the scroll position settle only when
        // the smooth scroll finishes.
        waitFor(() -> previous.isEnabled() && grid.getFirstVisiblePosition() == 6);
        assertFalse(next.isEnabled());
        previous.performClick();
        waitFor(() -> !previous.isEnabled() && grid.getFirstVisiblePosition() == 0);

        a.findViewById(R.id.stage_bottom_bar).performClick();
        // Plus raises the bar gate from 0 to 1, which is stored in the preferences and shown in
        // both status texts.
        a.findViewById(R.id.stage_auto_stop_plus_btn).performClick();
        assertEquals(1, UserPreferences.getInt("key_stage_bar_gate", 0));
        assertEquals("Stops after 1 bars", text(a, R.id.stage_auto_stop_status));
        assertEquals("Auto stop: on", text(a, R.id.stage_bottom_bar_status));
        a.findViewById(R.id.stage_auto_stop_ok_btn).performClick();
        // With the gate at 1, cell 0 plays the 126 bpm preset and stops by itself after one bar,
        // so the stop count passes 1 without a second tap.
        tap(grid, 0);
        waitFor(() -> stops[0] > 1);
        assertEquals(126, Rhythm.getInstance().getBeatsPerMin());

        // Back empties the stage placeholder and returns the status to the playlist and the play
        // type to normal.
        a.findViewById(R.id.stage_back_btn).performClick();
        ViewGroup stage = a.findViewById(R.id.stage_placeholder);
        waitFor(() -> stage.getChildCount() == 0);
        assertEquals(H.CurrentStatus.STATUS_PLAYLIST, H.currentStatus);
        assertEquals(PlayService.PlayType.PLAY_NORMAL, PlayService.playType);
    }

    @Test
    public void backLeavesStageModeAlsoAfterTheScreenWasOff() throws Exception {
        MainActivity a = MainScreen.start();
        PresetsTest.list(a);
        a.findViewById(R.id.stage_mode_btn).performClick();
        waitFor(() -> a.findViewById(R.id.stage_grid_view) != null);
        // The screen goes off and on: the activity stops and starts again, as ActivityController does.
        ReflectionHelpers.callInstanceMethod(a, "performPause");
        ReflectionHelpers.callInstanceMethod(a, "performStop", from(boolean.class, true), from(String.class, "stop"));
        ReflectionHelpers.callInstanceMethod(a, "performRestart", from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(a, "performResume", from(boolean.class, false), from(String.class, "resume"));

        // After that cycle, onBackPressed must still close stage mode.
        a.onBackPressed();
        ViewGroup stage = a.findViewById(R.id.stage_placeholder);
        waitFor(() -> stage.getChildCount() == 0);
    }

    static void tap(StageGridView grid, int position) {
        // Unlike the list taps in PresetsTest, the cell's view is passed; getChildAt(position)
        // matches the adapter position only while the first page is shown, as it is at each call
        // here.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
