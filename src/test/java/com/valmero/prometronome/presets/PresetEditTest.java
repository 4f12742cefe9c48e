/*
 * Drives PSEditActivity, a preference list that edits one preset's ContentValues, by tapping
 * preferences as a user would and answering their dialogs. click finds a preference by key in the
 * list adapter, scrolls to it, clicks it and runs the main looper; pick also sets the dialog's
 * NumberPicker and presses its positive button. menu builds and prepares the options menu by hand,
 * so its enabled states are only as fresh as the last onPrepareOptionsMenu call. The tests cover
 * editing, reverting and saving an existing row, inserting a new preset into the chosen list, and
 * keeping beats, accents, note, subdivision and polyrhythm counts in step.
 */
package com.valmero.prometronome.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.SubdivHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test calls ensureDefaultList itself, because a new preset is saved into list 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetEditTest {

    @Test
    public void editsAPresetRevertsAndSaves() {
        PresetList.ensureDefaultList();
        ContentValues v = new ContentValues();
        v.put(Preset.COL_NAME, "Song");
        v.put(Preset.COL_TEMPO, 100);
        v.put(Preset.COL_NOTE, 4);
        v.put(Preset.COL_BPB, 4);
        v.put(Preset.COL_ACC, "3111");
        v.put(Preset.COL_SUBDIV, "");
        v.put(Preset.COL_RHYTHM_MODE, 0);
        v.put(Preset.COL_LIST_ID, 1);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Preset.CONTENT_URI, v);

        // Giving the row's URI as the intent's data makes the activity edit that row rather than a
        // new preset.
        PSEditActivity a = Robolectric.buildActivity(PSEditActivity.class,
                new Intent().setData(uri)).setup().get();
        Menu menu = menu(a);
        // Save starts disabled while nothing has changed.
        assertFalse(menu.findItem(R.id.action_save).isEnabled());

        pick(a, "pse_tempo", 140);
        // The menu is made by hand, so it must be prepared again to refresh the enabled states
        // after an edit.
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_revert).isEnabled());
        // Revert restores the stored tempo of 100, which discards the first 140.
        a.onOptionsItemSelected(menu.findItem(R.id.action_revert));
        assertEquals(100, (int) a.getValues().getAsInteger("tempo"));

        pick(a, "pse_tempo", 140);
        pick(a, "pse_bars", 8);
        click(a, "pse_name");
        // The name dialog takes its text from the field with id android.R.id.edit.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText("Intro");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any main-looper work left by the button before the action bar title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Intro", a.getActionBar().getTitle());
        // Saving writes tempo, bars and name back to the same URI.
        a.onOptionsItemSelected(menu.findItem(R.id.action_save));
        Cursor c = a.getContentResolver().query(uri, null, null, null, null);
        c.moveToFirst();
        assertEquals(140, c.getInt(c.getColumnIndex("tempo")));
        assertEquals(8, c.getInt(c.getColumnIndex("bars")));
        assertEquals("Intro", c.getString(c.getColumnIndex("name")));
        c.close();
    }

    @Test
    public void newPresetGetsAPolyrhythmAndIsInsertedIntoTheChosenList() {
        PresetList.ensureDefaultList();
        PSEditActivity a = Robolectric.setupActivity(PSEditActivity.class);
        // With no data URI, the new preset is titled "New song".
        assertEquals("New song", a.getActionBar().getTitle());

        click(a, "pse_polyrhythm");
        // Turning polyrhythm on sets rhythmMode to 2; picking item 1 of the mode dialog then sets
        // it to 1.
        assertEquals(2, (int) a.getValues().getAsInteger("rhythmMode"));
        click(a, "pse_poly_mode");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(1, (int) a.getValues().getAsInteger("rhythmMode"));
        // The outer and inner counts are saved as polyrhythm_bpc_l and polyrhythm_bpc_r, with 3
        // and 5 as the result.
        pick(a, "pse_poly_bpc_outter", 3);
        pick(a, "pse_poly_bpc_inner", 5);
        // The new row is inserted into list 1, and the store then holds just this one preset.
        a.onOptionsItemSelected(menu(a).findItem(R.id.action_save));

        Cursor c = a.getContentResolver().query(Preset.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("New song", c.getString(c.getColumnIndex("name")));
        assertEquals(1, c.getInt(c.getColumnIndex("list_id")));
        assertEquals(3, c.getInt(c.getColumnIndex("polyrhythm_bpc_l")));
        assertEquals(5, c.getInt(c.getColumnIndex("polyrhythm_bpc_r")));
        c.close();
    }

    @Test
    public void beatsAccentsNoteAndSubdivisionStayInStep() {
        PresetList.ensureDefaultList();
        PSEditActivity a = Robolectric.setupActivity(PSEditActivity.class);
        // The same object the activity edits, so each later assertion on v sees the latest change.
        ContentValues v = a.getValues();
        pick(a, "pse_bpb", 6);
        // Changing beats per bar resizes the accent string: a leading 3 and then a 1 for each
        // other beat. So 6 gives "311111" and 3 gives "311".
        assertEquals("311111", v.getAsString("acc"));
        pick(a, "pse_bpb", 3);
        assertEquals("311", v.getAsString("acc"));

        click(a, "pse_accents");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lets the accent dialog lay out its rows before row 1 is reached by index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Muting row 1 turns its "1" into "0", so "311" becomes "301".
        d.getListView().getChildAt(1).findViewById(R.id.acc_mute).performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("301", v.getAsString("acc"));

        click(a, "pse_note");
        // Item 3 sets note 8, and changing the note resets subdiv to the first symbol listed for
        // eighths.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        assertEquals(8, (int) v.getAsInteger("note"));
        assertEquals(SubdivHelper.SUB_DIV_SYM_FOR_NOTE8[0], v.getAsString("subdiv"));
        click(a, "pse_subdiv");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(SubdivHelper.SUB_DIV_SYM_FOR_NOTE8[2], v.getAsString("subdiv"));

        // In the bar mode the outer count follows the beats per bar.
        click(a, "pse_polyrhythm");
        pick(a, "pse_bpb", 5);
        // With 5 beats per bar, polyrhythm_bpc_l becomes 5.
        assertEquals(5, (int) v.getAsInteger("polyrhythm_bpc_l"));
    }

    /** The activity's options menu, made and prepared as the action bar does. */
    static Menu menu(PSEditActivity a) {
        // A PopupMenu supplies a Menu without needing an action bar.
        Menu m = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        return m;
    }

    /** Taps the preference with the key and sets its number picker dialog to value. */
    static void pick(PSEditActivity a, String key, int value) {
        click(a, key);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.number_picker)).setValue(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(PSEditActivity a, String key) {
        ListView list = a.findViewById(android.R.id.list);
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof Preference && key.equals(((Preference) ad.getItem(i)).getKey())) {
                // Scrolled into view first, as a user does: rows set their state when bound.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The view argument is null, so the click reaches the list by position and id
                // only.
                list.performItemClick(null, i, ad.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No preference with the key was found; the error names the key.
        throw new AssertionError(key);
    }
}
