/*
 * Robolectric tests that drive the presets panel on the main screen and the manage screen through
 * real clicks, dialogs and menus, then check the Rhythm singleton, the list views and the
 * preset-list content provider. Each test starts MainActivity with MainScreen.start and then calls
 * list(), which waits until the panel shows five rows, so later steps can rely on fixed positions:
 * row 0 is expected to apply 7 beats per bar at 126 bpm, and row 1 74 bpm. Effects that land
 * asynchronously are awaited with waitFor rather than asserted at once. StageTest also uses the
 * static helpers at the end, above all pace and list.
 */
package com.valmero.prometronome.presets;

import static com.valmero.prometronome.ScriptedApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Launcher;
import com.valmero.prometronome.MainScreen;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.downpanel.PresetsButton;
import com.valmero.prometronome.pay.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class PresetsTest {

    @Test
    public void panelListsTheChosenListAndATapAppliesAPreset() throws Exception {
        MainActivity a = MainScreen.start();
        ListView list = list(a);
        // The title is awaited rather than read at once because the panel only fills after the
        // button's click is handled.
        MainScreen.find(a, PresetsButton.class).performClick();
        TextView title = a.findViewById(R.id.presets_title);
        waitFor(() -> "My presets".equals(title.getText().toString()));

        // A null view is enough for the list's item-click listener; the id is read back from the
        // adapter so it matches the row at that position.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // The beat count is awaited first because applying a preset is not finished when
        // performItemClick returns; once it is 7, the tempo of the same preset is checked.
        waitFor(() -> Rhythm.getInstance().getBeatsPerBar() == 7);
        assertEquals(126, Rhythm.getInstance().getBeatsPerMin());
        // The panel marks the applied preset as the checked row.
        assertEquals(0, list.getCheckedItemPosition());
    }

    @Test
    public void saveIsProGatedAndAddsTheRhythmToTheChosenList() throws Exception {
        MainActivity a = MainScreen.start();
        ListView list = list(a);
        View save = MainScreen.find(a, PSSaveBtn.class);
        // Before MainScreen.pro() is called, saving starts PayActivity instead of opening a
        // dialog; getNextStartedActivity returns the start intent that was recorded.
        save.performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        MainScreen.pro();
        ContentValues gig = new ContentValues();
        gig.put(PresetList.COL_NAME, "Gig");
        // insert returns the new row's URI, whose last segment is its id, so the new, empty list
        // "Gig" becomes the chosen one.
        PresetList.setChosenId(Integer.parseInt(a.getContentResolver()
                .insert(PresetList.CONTENT_URI, gig).getLastPathSegment()));
        // The panel follows the chosen list by itself, so an empty list gives zero rows and shows
        // the empty view.
        waitFor(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.presets_empty).getVisibility());

        save.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The save dialog's title names the chosen list, so here it must say Gig and not the
        // default list.
        assertEquals("Save to Gig", shadowOf(d).getTitle().toString());
        ((EditText) d.findViewById(R.id.create_preset_name_input)).setText("Opener");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 1);
        // getView with a null convertView builds a fresh row, so the text comes from the adapter's
        // data and not from a recycled view.
        assertEquals("Opener", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.presets_empty).getVisibility());
    }

    @Test
    public void autoSwitchMovesOnAfterThePresetsBarsAndTheListFollows() throws Exception {
        // The audio listener is registered before the activity starts, so every write from the
        // play thread is paced.
        pace();
        MainActivity a = MainScreen.start();
        ListView list = list(a);
        a.findViewById(R.id.auto_switch_btn).performClick();
        List<Integer> switched = new ArrayList<>();
        // A one-element array serves as a counter that the anonymous receiver can change; a plain
        // local int could not be assigned from it.
        int[] stops = {0};
        IntentFilter filter = new IntentFilter(PlayService.EVT_SONG_CHG);
        filter.addAction(PlayService.EVT_STOP);
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PlayService.EVT_STOP.equals(intent.getAction())) {
                    stops[0]++;
                } else {
                    // -1 is recorded if a song-change broadcast comes without a position.
                    switched.add(intent.getIntExtra(PlayService.EXTRA_CURRENT_POS, -1));
                }
            }
        }, filter);
        // Row 1 is the 74 bpm preset, so auto switch starts from it and should move on to row 2.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        waitFor(() -> Rhythm.getInstance().getBeatsPerMin() == 74);

        View play = a.findViewById(R.id.play_button);
        // The first press starts playback; the second one comes only after the first song change,
        // and the test then waits for EVT_STOP.
        MainScreen.down(play, 1, 1);
        waitFor(() -> !switched.isEmpty());
        MainScreen.down(play, 1, 1);
        waitFor(() -> stops[0] > 0);
        // Hey Jude's 4 bars, then the Cajon rhythm.
        assertEquals(2, (int) switched.get(0));
        // However many switches arrive before the stop, the panel's checked row must equal the
        // last position that was broadcast.
        assertEquals((int) switched.get(switched.size() - 1), list.getCheckedItemPosition());
        assertEquals(View.VISIBLE, a.findViewById(R.id.auto_switch_progress).getVisibility());
    }

    @Test
    public void manageMakesChoosesRenamesAndDeletesListsAndEditsMovesAndDeletesPresets() throws Exception {
        MainActivity a = MainScreen.start();
        list(a);
        MainScreen.pro();
        // Robolectric records the start of the manage screen but does not launch it, so the
        // recorded intent is used to build and set up PSManageActivity by hand.
        MainScreen.find(a, PSEditBtn.class).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PSManageActivity m = Robolectric.buildActivity(PSManageActivity.class, started).setup().get();
        ListView list = m.getListView();
        waitFor(() -> list.getCount() == 5);
        assertEquals("My presets", m.getTitle().toString());

        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals(PSEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the preset's own URI: the row id is appended to Preset.CONTENT_URI,
        // so id 2 gives that URI plus "/2".
        assertEquals(Uri.withAppendedPath(Preset.CONTENT_URI, "" + list.getItemIdAtPosition(1)), edit.getData());

        String first = name(list, 0);
        String second = name(list, 1);
        // Move down on row 0 swaps the first two rows; Delete on the new row 0 then removes the
        // former second row, so the former first row is on top again and four rows remain.
        contextMenu(list, 0, "Move down");
        waitFor(() -> second.equals(name(list, 0)));
        assertEquals(first, name(list, 1));
        contextMenu(list, 0, "Delete");
        waitFor(() -> list.getCount() == 4);
        assertEquals(first, name(list, 0));

        // An empty name is refused; a named new list becomes the chosen one.
        nameList(m, "New list", " ");
        assertEquals(Arrays.asList("My presets"), lists(m));
        nameList(m, "New list", "Gig");
        waitFor(() -> list.getCount() == 0);
        assertEquals("Gig", m.getTitle().toString());
        assertEquals(Arrays.asList("My presets", "Gig"), lists(m));
        // The main activity's panel becomes empty as well, because both screens show the same
        // chosen list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.presets_empty).getVisibility());

        option(m, "Choose list");
        // The choices come in provider order: item 0 is the default list, with 4 presets left, and
        // item 1 is Gig, with none.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> list.getCount() == 4);
        option(m, "Choose list");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> list.getCount() == 0);
        // Renaming keeps Gig as the chosen list, so only its name in the title and in the provider
        // changes.
        nameList(m, "Rename list", "Late gig");
        assertEquals("Late gig", m.getTitle().toString());
        assertEquals(Arrays.asList("My presets", "Late gig"), lists(m));

        // Deleting the chosen list falls back to the default list.
        option(m, "Delete list");
        // After the chosen list is deleted, the four remaining default presets are shown again.
        waitFor(() -> list.getCount() == 4);
        assertEquals("My presets", m.getTitle().toString());
        assertEquals(Arrays.asList("My presets"), lists(m));
    }

    /** Picks the item of the screen's options menu. */
    static void option(PSManageActivity m, String title) {
        // A PopupMenu supplies a Menu object that onCreateOptionsMenu can fill, so items can be
        // found by their titles without a displayed menu.
        Menu menu = new PopupMenu(m, null).getMenu();
        m.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                m.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        // If no item has that title, the test fails and the error names the missing title.
        throw new AssertionError(title);
    }

    /** Picks the list option and answers its name dialog with OK. */
    static void nameList(PSManageActivity m, String title, String name) {
        option(m, title);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        MainScreen.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tasks posted to the main looper run here, so the dialog's effect has landed before the
        // caller asserts, as lists(m) does right after each call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the stored lists, as the provider gives them. */
    static List<String> lists(PSManageActivity m) {
        List<String> names = new ArrayList<>();
        // Sorting by _ID returns the names in the order the lists were created, which lets the
        // tests compare them with a fixed list such as My presets, Gig.
        try (Cursor c = m.getContentResolver().query(PresetList.CONTENT_URI,
                new String[] { PresetList.COL_NAME }, null, null, PresetList._ID)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /** Long-presses the row and picks the item of its context menu. */
    static void contextMenu(ListView list, int position, String item) {
        // Running the looper first lets the list lay out its rows; getChildAt counts visible rows,
        // so it matches the position only while the list is scrolled to the top.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position).performLongClick();
        // The row's context menu is expected as the latest AlertDialog, and its entries are
        // matched by the text of the adapter items.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(item);
    }

    static String name(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the returned name reflects
        // the adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Robolectric's track takes data at once, so the play thread would race ahead of the beats it
     * posts; a short wait every 32 writes (1 KB) keeps them coming in turn.
     */
    static void pace() {
        int[] writes = {0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // Only the 32nd, 64th and further multiples of 32 writes park the writing thread for
            // 100,000 ns (0.1 ms); all other writes pass straight through.
            if (++writes[0] % 32 == 0) LockSupport.parkNanos(100_000);
        });
    }

    /** The presets panel's list, once Preset.init has seeded the default list. */
    static ListView list(MainActivity a) throws Exception {
        // The panel's fragment is looked up through the framework FragmentManager, by the id of
        // the list's container.
        ListView list = ((PSFragment) a.getFragmentManager().findFragmentById(R.id.presets_list)).getListView();
        waitFor(() -> list.getCount() == 5);
        return list;
    }

}
