/*
 * Drives the main screen through Robolectric as a user would, tapping the views that open the
 * rhythm popup and checking the popup, the up panel above it and the preferences the taps store.
 * Each test works on the activity setUp starts and finds views by class with MainScreen's find and
 * findAll; one test starts it again to see what a new launch reads back. Gated controls are tried
 * before and after MainScreen.pro: before, a tap must open PayActivity for the feature, which
 * assertPurchase checks, and after, it must take effect. tapOnScreen sends a real touch at a
 * view's place on screen, so it also checks where views lie.
 */
package com.valmero.prometronome;

import static com.valmero.prometronome.MainScreen.find;
import static com.valmero.prometronome.MainScreen.findAll;
import static com.valmero.prometronome.MainScreen.idle;
import static com.valmero.prometronome.MainScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.downpanel.TsButton;
import com.valmero.prometronome.pay.activity.PayActivity;
import com.valmero.prometronome.popuppanel.AccentTextView;
import com.valmero.prometronome.popuppanel.MainPanelMask;
import com.valmero.prometronome.popuppanel.MinusBpbButton;
import com.valmero.prometronome.popuppanel.MinusNoteButton;
import com.valmero.prometronome.popuppanel.PPAccentScreen;
import com.valmero.prometronome.popuppanel.PlusBpbButton;
import com.valmero.prometronome.popuppanel.PlusNoteButton;
import com.valmero.prometronome.popuppanel.SubdivGrid;
import com.valmero.prometronome.popuppanel.SubdivLayout;
import com.valmero.prometronome.popuppanel.polyrhythm.MinusRBpcButton;
import com.valmero.prometronome.popuppanel.polyrhythm.ModeBarButton;
import com.valmero.prometronome.popuppanel.polyrhythm.ModeBeatButton;
import com.valmero.prometronome.popuppanel.polyrhythm.PlusLBpcButton;
import com.valmero.prometronome.popuppanel.polyrhythm.PlusRBpcButton;
import com.valmero.prometronome.popuppanel.polyrhythm.Switch;
import com.valmero.prometronome.uppanel.BeatBlock;
import com.valmero.prometronome.uppanel.BlockLayout;
import com.valmero.prometronome.uppanel.PolygonLayout;
import com.valmero.prometronome.uppanel.SubdivTextView;
import com.valmero.prometronome.uppanel.UPTimeSignature;
import com.valmero.prometronome.uppanel.polyrhythm.BpcText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The rhythm popup of the main screen and the up panel that follows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class RhythmPopupTest {
    /**
     * The screen under test; a test may replace it with a new start, and every find after that
     * searches the new activity.
     */
    MainActivity activity;

    @Before
    public void setUp() {
        activity = MainScreen.start();
    }

    @Test
    public void opensFromItsFourPlacesAndClosesFromTheMaskAndBack() {
        // Set before the first tap because the loop requires all four openers, PolygonLayout among
        // them, to be visible.
        UserPreferences.commitBoolean("key_bar_counter", true);
        MainPanelMask mask = find(activity, MainPanelMask.class);
        List<View> openers = Arrays.asList(find(activity, UPTimeSignature.class), find(activity, SubdivTextView.class),
                find(activity, PolygonLayout.class), find(activity, TsButton.class));
        for (int i = 0; i < openers.size(); i++) {
            assertEquals(View.VISIBLE, openers.get(i).getVisibility());
            tap(openers.get(i));
            assertEquals(View.VISIBLE, mask.getVisibility());
            assertEquals(H.CurrentStatus.STATUS_POPUP_TS, H.currentStatus);
            // Even turns (time signature, polygon) close by tapping the mask and odd turns
            // (subdivision text, TsButton) by the back key, so each way of closing runs twice.
            if (i % 2 == 0) {
                tap(mask);
            } else {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                idle(0);
            }
            assertEquals(View.GONE, mask.getVisibility());
            assertEquals(H.CurrentStatus.STATUS_NORMAL, H.currentStatus);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void beatsNoteAndAccentsChangeThereAndShowInTheUpPanel() {
        tap(find(activity, UPTimeSignature.class));
        // From the starting 4/4, three plus taps give 7 beats and one note step gives eighths, so
        // 7/8; the minus note step returns it to 7/4.
        for (int i = 0; i < 3; i++) tap(find(activity, PlusBpbButton.class));
        tap(find(activity, PlusNoteButton.class));
        assertEquals("7/8", find(activity, UPTimeSignature.class).getText().toString());
        tap(find(activity, MinusNoteButton.class));
        assertEquals("7/4", find(activity, UPTimeSignature.class).getText().toString());
        assertEquals(7, findAll(find(activity, BlockLayout.class), BeatBlock.class).size());
        List<AccentTextView> notes = findAll(find(activity, PPAccentScreen.class), AccentTextView.class);
        assertEquals(7, notes.size());

        // Beat 5 is changed from the popup and beat 6 from its block in the up panel; in the
        // stored digits, one per beat with 3 DOWN, 1 UP, 2 MID and 0 MUTE as read back below, beat
        // 5 is now MID and beat 6 MUTE.
        tap(notes.get(5));
        tap(findAll(find(activity, BlockLayout.class), BeatBlock.class).get(6));
        assertEquals("3111120", UserPreferences.getString("key_accent_config", ""));
        notes = findAll(find(activity, PPAccentScreen.class), AccentTextView.class);
        assertEquals(AccentTextView.getCharFor(Rhythm.Accent.MUTE, 4), notes.get(6).getText().toString());

        // A new start reads the whole stored bar back.
        activity = MainScreen.start();
        // The new start rebuilds the bar from the stored "3111120", and both panels show all seven
        // beats again.
        assertEquals(Arrays.asList(Rhythm.Accent.DOWN, Rhythm.Accent.UP, Rhythm.Accent.UP, Rhythm.Accent.UP,
                Rhythm.Accent.UP, Rhythm.Accent.MID, Rhythm.Accent.MUTE), Rhythm.getInstance().getAccentConfig());
        assertEquals(7, findAll(find(activity, BlockLayout.class), BeatBlock.class).size());
        assertEquals(7, findAll(find(activity, PPAccentScreen.class), AccentTextView.class).size());

        tap(find(activity, UPTimeSignature.class));
        for (int i = 0; i < 7; i++) tap(find(activity, MinusBpbButton.class));
        assertEquals("1/4", find(activity, UPTimeSignature.class).getText().toString());
        assertEquals(1, findAll(find(activity, BlockLayout.class), BeatBlock.class).size());
    }

    @Test
    public void subdivisionGridGivesTheFirstSymbolFreeAndTheOthersToPro() {
        tap(find(activity, SubdivTextView.class));
        ViewGroup grid = find(activity, SubdivGrid.class);
        // Fourteen subdivision symbols; index 0 is the free one, stored and shown as "3".
        assertEquals(14, grid.getChildCount());
        // Without pro the second symbol only opens the purchase screen: the stored subdivision and
        // the selection stay on the first.
        tap(grid.getChildAt(1));
        assertPurchase(UI_CONSTANT.FEATURE_SUBDIV);
        assertEquals("3", UserPreferences.getString("key_subdiv", ""));
        assertTrue(grid.getChildAt(0).isSelected());

        MainScreen.pro();
        tap(grid.getChildAt(1));
        // assertPurchase already took the earlier intent, so null here means the pro tap started
        // no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("t", UserPreferences.getString("key_subdiv", ""));
        assertFalse(grid.getChildAt(0).isSelected());
        assertTrue(grid.getChildAt(1).isSelected());
        assertEquals("t", find(activity, SubdivTextView.class).getText().toString());
        tap(grid.getChildAt(0));
        assertEquals("3", find(activity, SubdivTextView.class).getText().toString());
    }

    @Test
    public void polyrhythmSwitchModeAndCountsShowInTheUpPanel() {
        tap(find(activity, TsButton.class));
        View poly = find(activity, com.valmero.prometronome.popuppanel.polyrhythm.Layout.class);
        View upPoly = find(activity, com.valmero.prometronome.uppanel.polyrhythm.Layout.class);
        TextView ratio = find(activity, BpcText.class);
        assertEquals(View.GONE, poly.getVisibility());
        tap(find(activity, Switch.class));
        idle(500);
        // The lookup defaults to false, so only a written true passes.
        assertTrue(UserPreferences.getBoolean("key_polyrhythm", false));
        assertEquals(View.VISIBLE, poly.getVisibility());
        // Turning polyrhythm on swaps sections: subdivision hides in both the popup and the up
        // panel while both polyrhythm layouts show.
        assertEquals(View.GONE, find(activity, SubdivLayout.class).getVisibility());
        assertEquals(View.VISIBLE, upPoly.getVisibility());
        assertEquals(View.GONE, find(activity, SubdivTextView.class).getVisibility());
        assertEquals("4:5", ratio.getText().toString());

        tap(find(activity, ModeBeatButton.class));
        assertEquals(Polyrhythm.MODE_BEAT, Polyrhythm.getMode());
        // Beat mode keeps counts of its own, starting at 3:5 where bar mode showed 4:5.
        assertEquals("3:5", ratio.getText().toString());
        tap(find(activity, PlusLBpcButton.class));
        // Changing a count needs pro: without it the tap opens the purchase screen and the ratio
        // stays 3:5.
        assertPurchase(UI_CONSTANT.FEATURE_POLYRHYTHM);
        assertEquals("3:5", ratio.getText().toString());
        MainScreen.pro();
        tap(find(activity, PlusLBpcButton.class));
        tap(find(activity, MinusRBpcButton.class));
        assertEquals("4:4", ratio.getText().toString());
        tap(find(activity, ModeBarButton.class));
        // With pro, L+ then R- took 3:5 to 4:5 to 4:4; back in bar mode the earlier 4:5 returns,
        // so each mode holds its counts apart.
        assertEquals("4:5", ratio.getText().toString());

        tap(find(activity, Switch.class));
        idle(500);
        assertFalse(UserPreferences.getBoolean("key_polyrhythm", true));
        assertEquals(View.GONE, poly.getVisibility());
        assertEquals(View.GONE, upPoly.getVisibility());
    }

    @Test
    public void freshStartLaysOutTheRowsAndKeepsThePopupOpenOnTapsInside() {
        // An accent tap changes the beat under the finger: each beat's glyph has its own place.
        tap(find(activity, UPTimeSignature.class));
        List<AccentTextView> notes = findAll(find(activity, PPAccentScreen.class), AccentTextView.class);
        // The second glyph starts past the first one's right edge, so the glyphs do not overlap
        // and a touch lands on one beat only.
        assertTrue(notes.get(1).getX() > notes.get(0).getX() + notes.get(0).getWidth());
        // The touch at beat 1's glyph changes beat 1 alone, seen as the 2 in "3211".
        tapOnScreen(notes.get(1));
        assertEquals("3211", UserPreferences.getString("key_accent_config", ""));

        // R+ works the first time polyrhythm is on: the section lies below the switch.
        MainScreen.pro();
        tap(find(activity, Switch.class));
        idle(500);
        TextView ratio = find(activity, BpcText.class);
        assertEquals("4:5", ratio.getText().toString());
        // Pressed by a real touch, so the button must lie where it is drawn, below the switch; the
        // switch staying on shows the touch did not reach it, and the right count goes from 5 to
        // 6.
        tapOnScreen(find(activity, PlusRBpcButton.class));
        assertTrue(UserPreferences.getBoolean("key_polyrhythm", false));
        assertEquals("4:6", ratio.getText().toString());
        tap(find(activity, Switch.class));
        idle(500);

        // A tap on a disabled control leaves the popup open.
        for (int i = 0; i < 3; i++) tap(find(activity, MinusBpbButton.class));
        // Three taps brought the bar down to one beat, so minus sits at its limit; touching it
        // there must neither close the popup nor change the status.
        tapOnScreen(find(activity, MinusBpbButton.class));
        assertEquals(View.VISIBLE, find(activity, MainPanelMask.class).getVisibility());
        assertEquals(H.CurrentStatus.STATUS_POPUP_TS, H.currentStatus);
        tap(find(activity, MainPanelMask.class));

        // The bar counter, hidden before its first layout, lies beside the beat blocks once shown.
        for (int i = 0; i < 3; i++) tap(find(activity, PlusBpbButton.class));
        // Three plus taps restore four beats; the counter is turned on only while the screen is
        // already showing, and idle(100) comes before it is measured.
        UserPreferences.commitBoolean("key_bar_counter", true);
        idle(100);
        int[] polygon = new int[2], blocks = new int[2];
        View polygonLayout = find(activity, PolygonLayout.class);
        polygonLayout.getLocationInWindow(polygon);
        View blockLayout = find(activity, BlockLayout.class);
        blockLayout.getLocationInWindow(blocks);
        // Window coordinates: a positive x means the counter was placed, and its vertical centre
        // must fall between the top and bottom of the block row.
        assertTrue(polygon[0] > 0);
        int middle = polygon[1] + polygonLayout.getHeight() / 2;
        assertTrue(middle > blocks[1] && middle < blocks[1] + blockLayout.getHeight());
    }

    /** A tap where the view shows on screen, given to the window as a finger gives it. */
    static void tapOnScreen(View view) {
        // The view's centre in window coordinates goes to the root view, so the touch passes
        // through the window's own hit testing; a 40 by 20 view at (100, 200) is touched at (120,
        // 210).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        MainScreen.touch(window, MotionEvent.ACTION_DOWN, x, y);
        MainScreen.touch(window, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    static void assertPurchase(int feature) {
        // Takes the next started activity off Robolectric's queue; if none was started it is null
        // and the next line throws a NullPointerException.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        // show_res_id carries the feature that led to the purchase screen; getIntExtra gives 0
        // when the extra is absent.
        assertEquals(feature, started.getIntExtra("show_res_id", 0));
    }
}
