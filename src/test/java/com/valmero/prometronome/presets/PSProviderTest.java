/*
 * Exercises the presets content provider through a ContentResolver on Preset.CONTENT_URI and
 * PresetList.CONTENT_URI. It checks inserts with a filled-in uuid, creation time and order factor;
 * reads, updates and deletes by id or uuid path; and the tie between a preset and its list. Other
 * tests apply stored rows to the running Rhythm, Polyrhythm and preferences, and round-trip a list
 * through the JSON share format and importPresetLists. setUp makes sure the default list exists,
 * because the shared helpers insert the same sample row into list 1 by default.
 */
package com.valmero.prometronome.presets;

import static com.valmero.prometronome.ScriptedApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.valmero.prometronome.MainScreen;
import com.valmero.prometronome.Note;
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The presets store (PSProvider), applying a preset, and the JSON share and import. */
@RunWith(RobolectricTestRunner.class)
public class PSProviderTest {
    ContentResolver cr;

    /**
     * Runs before each test. Without list 1, every insert that uses list_id 1 would hit the
     * constraint that the second test shows.
     */
    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        PresetList.ensureDefaultList();
    }

    @Test
    public void insertFillsUuidTimeAndOrderAndQueriesFindRowsByIdOrUuid() {
        // Inserted without an order factor, so the provider fills one in.
        Uri a = insert("A", 0, 1);
        ContentValues first = values("First", 0, 1);
        // Order factor 0 sorts this row ahead of A, whose order factor is its creation time. The
        // query passes no sort order, yet returns First, then A.
        first.put(Preset.COL_ORDER_FACTOR, 0);
        cr.insert(Preset.CONTENT_URI, first);

        Cursor c = cr.query(Preset.CONTENT_URI, null, "list_id = ?", new String[] { "1" }, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("First", c.getString(c.getColumnIndex("name")));
        c.moveToNext();
        String uuid = c.getString(c.getColumnIndex("uuid"));
        // The generated uuid is 32 lowercase hex digits with no dashes.
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        // When no order factor is given, it is set to the same value as created_at.
        assertEquals(c.getLong(c.getColumnIndex("created_at")), c.getLong(c.getColumnIndex("order_factor")));
        c.close();

        // An id or uuid path wins over the caller's selection.
        for (Uri uri : new Uri[] { a, Uri.withAppendedPath(Preset.CONTENT_URI, uuid) }) {
            // The selection alone would match First, yet both URIs return only A.
            c = cr.query(uri, null, "name = ?", new String[] { "First" }, null);
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("A", c.getString(c.getColumnIndex("name")));
            c.close();
        }
        // The default list made in setUp is named "My presets" and is the chosen list.
        assertEquals("My presets", PresetList.getChosenName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void updatesAndDeletesGoByIdUuidOrListAndAListTakesItsPresets() {
        Uri a = insert("A", 0, 1);
        String uuid = column(a, "uuid");
        ContentValues name = new ContentValues();
        name.put(Preset.COL_NAME, "B");
        // Updating by the numeric id path changes exactly one row, and so does updating by the
        // uuid path.
        assertEquals(1, cr.update(a, name, null, null));
        name.put(Preset.COL_NAME, "C");
        assertEquals(1, cr.update(Uri.withAppendedPath(Preset.CONTENT_URI, uuid), name, null, null));
        assertEquals("C", column(a, "name"));
        try {
            // Deleting by the numeric id path throws IllegalArgumentException; a preset is removed
            // through its uuid with Preset.delete.
            cr.delete(a, null, null);
            fail("presets are deleted by uuid");
        } catch (IllegalArgumentException expected) {
        }
        Preset.delete(uuid);
        assertEquals(0, count(Preset.CONTENT_URI));

        ContentValues gig = new ContentValues();
        gig.put(PresetList.COL_NAME, "Gig");
        // Inserting a list returns a URI whose last segment is the new list id.
        Uri list = cr.insert(PresetList.CONTENT_URI, gig);
        int listId = Integer.parseInt(list.getLastPathSegment());
        insert("In gig", 0, listId);
        try {
            // List 99 does not exist, so the constraint on list_id rejects the row with
            // SQLiteConstraintException.
            insert("Nowhere", 0, 99);
            fail("a preset needs its list");
        } catch (SQLiteConstraintException expected) {
        }
        // Deleting the list also removes its preset. That leaves zero presets and one list, the
        // default.
        cr.delete(list, null, null);
        assertEquals(0, count(Preset.CONTENT_URI));
        assertEquals(1, count(PresetList.CONTENT_URI));
    }

    @Test
    public void applyingAPresetSetsTempoMeterAccentsAndRhythmMode() throws Exception {
        MainScreen.fresh();
        // Clears the static cached cursor. Being static, it would otherwise outlive a test and the
        // apply could read stale rows.
        ReflectionHelpers.setStaticField(Preset.class, "currentPresetCursor", null);
        insert("Sub", Preset.RHYTHM_MODE_SUBDIV, 1);
        // A poly-on-beat row with outer count 3 and inner count 2.
        ContentValues beat = values("Beat", Preset.RHYTHM_MODE_POLY_ON_BEAT, 1);
        beat.put(Preset.COL_POLY_BPC_OUTTER, 3);
        beat.put(Preset.COL_POLY_BPC_INNER, 2);
        cr.insert(Preset.CONTENT_URI, beat);
        Rhythm r = Rhythm.getInstance();

        // Applies position 1, the Beat row, with no uuid check. The effect is awaited through
        // isUsingPreset rather than asserted right away.
        Preset.cacheCusorAndApply(true, null, 1);
        waitFor(() -> r.isUsingPreset);
        // These come from values(): 90 bpm, 3 beats per bar, note 8, and acc "302", read back as
        // down, mute and mid.
        assertEquals(90, r.getBeatsPerMin());
        assertEquals(3, r.getBeatsPerBar());
        assertEquals(8, Note.asInt());
        assertEquals(Arrays.asList(Rhythm.Accent.DOWN, Rhythm.Accent.MUTE, Rhythm.Accent.MID), r.getAccentConfig());
        assertTrue(UserPreferences.getBoolean("key_polyrhythm", false));
        // Poly-on-beat shows as Polyrhythm mode 1, with the outer count as the left count and the
        // inner count as the right.
        assertEquals(1, Polyrhythm.getMode());
        assertEquals(3, Polyrhythm.getBpcL());
        assertEquals(2, Polyrhythm.getBpcR());

        // A uuid that is not the row's at that position applies nothing.
        r.isUsingPreset = false;
        // A uuid that does not match the row at position 0 applies nothing. With no flag change to
        // wait for, a fixed 200 ms sleep gives a stray apply time to show.
        Preset.cacheCusorAndApply(true, "not-this-one", 0);
        Thread.sleep(200);
        assertFalse(r.isUsingPreset);
        // Position 0 is the Sub row. Applying it stores polyrhythm as false (the default of true
        // would otherwise show) and subdiv "4".
        Preset.cacheCusorAndApply(true, null, 0);
        waitFor(() -> r.isUsingPreset);
        assertFalse(UserPreferences.getBoolean("key_polyrhythm", true));
        assertEquals("4", UserPreferences.getString("key_subdiv", ""));
    }

    @Test
    public void aSharedListImportsBackWithItsPresets() throws Exception {
        insert("Sub", Preset.RHYTHM_MODE_SUBDIV, 1);
        ContentValues bar = values("Bar", Preset.RHYTHM_MODE_POLY_ON_BAR, 1);
        bar.put(Preset.COL_POLY_BPC_INNER, 5);
        bar.put(Preset.COL_BARS, 6);
        Uri barUri = cr.insert(Preset.CONTENT_URI, bar);

        // Sharing list 1 gives an "albums" array with one album, which holds both presets as
        // "melodies".
        JSONObject shared = Preset.buildJsonForShareFromList(1);
        JSONObject album = shared.getJSONArray("albums").getJSONObject(0);
        assertEquals("My presets", album.getString("name"));
        JSONArray melodies = album.getJSONArray("melodies");
        assertEquals(2, melodies.length());
        JSONObject sub = melodies.getJSONObject(0);
        assertEquals(90, sub.getInt("bpm"));
        // The stored acc is "302" but the shared value is "231", so the share format does not copy
        // the acc column unchanged.
        assertEquals("231", sub.getString("acc"));
        // The bar-mode preset's inner count of 5 is shared as "polyBar".
        assertEquals(5, melodies.getJSONObject(1).getInt("polyBar"));
        // Sharing a chosen set of ids gives a single album object with the given name, not an
        // "albums" array.
        JSONObject picked = Preset.buildJsonForShareFrom(
                Arrays.asList(Integer.valueOf(barUri.getLastPathSegment())), "Picked");
        assertEquals("Picked", picked.getString("name"));
        assertEquals(1, picked.getJSONArray("melodies").length());

        // Returns the number of lists made, one here; both presets land in that new list.
        assertEquals(1, Preset.importPresetLists(RuntimeEnvironment.getApplication(),
                shared.getJSONArray("albums")));
        // list_id != 1 keeps only the imported rows.
        Cursor c = cr.query(Preset.CONTENT_URI, null, "list_id != 1", null, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // Each listed column of the first imported row equals, as text, the same column of the
        // table's first row, which is the original Sub preset.
        for (String col : new String[] { "name", "tempo", "note", "bpb", "acc", "subdiv", "bars" }) {
            assertEquals(col, column(Preset.CONTENT_URI, col), c.getString(c.getColumnIndex(col)));
        }
        c.moveToNext();
        // The bar preset returns in bar mode, with polyBar stored as polyrhythm_bpc_r and its 6
        // bars kept.
        assertEquals(Preset.RHYTHM_MODE_POLY_ON_BAR, c.getInt(c.getColumnIndex("rhythmMode")));
        assertEquals(5, c.getInt(c.getColumnIndex("polyrhythm_bpc_r")));
        assertEquals(6, c.getInt(c.getColumnIndex("bars")));
        c.close();
    }

    /** 90 bpm, 3 eighths accented down, mute, mid. */
    static ContentValues values(String name, int mode, int listId) {
        ContentValues v = new ContentValues();
        v.put(Preset.COL_NAME, name);
        v.put(Preset.COL_TEMPO, 90);
        v.put(Preset.COL_NOTE, 8);
        v.put(Preset.COL_BPB, 3);
        v.put(Preset.COL_ACC, "302");
        v.put(Preset.COL_SUBDIV, "4");
        v.put(Preset.COL_RHYTHM_MODE, mode);
        // The list must already exist, as the constraint check in the second test shows.
        v.put(Preset.COL_LIST_ID, listId);
        return v;
    }

    Uri insert(String name, int mode, int listId) {
        return cr.insert(Preset.CONTENT_URI, values(name, mode, listId));
    }

    /** The column of the first row of the uri. */
    String column(Uri uri, String col) {
        // Only the first row is read, so for the whole-table URI the result follows the provider's
        // default order.
        Cursor c = cr.query(uri, null, null, null, null);
        c.moveToFirst();
        String v = c.getString(c.getColumnIndex(col));
        c.close();
        return v;
    }

    int count(Uri uri) {
        Cursor c = cr.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
