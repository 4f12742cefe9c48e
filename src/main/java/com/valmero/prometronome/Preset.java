/*
 * Stores metronome presets as rows of a content-provider table and moves them between that table,
 * the live Rhythm and Polyrhythm state, user preferences and a JSON share format. saveAs and
 * override read the current tempo, note, beats per bar, accent, subdivision and polyrhythm
 * settings and write them as a row. applyCursorData does the reverse, from a cached cursor over
 * the chosen preset list. That cursor and its list id are static state shared with the worker
 * threads started by cacheCusorAndApply and preLoadPolyrhythm. Those threads lock on the class and
 * replace any earlier worker held by the single instance. init runs migration of an older
 * preferences file and first-run seeding off the main thread.
 */
package com.valmero.prometronome;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.presets.PSProvider;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preset can be normal, subdiv or polyrhythm
 */
public class Preset implements BaseColumns, PMBaseColumns {
    private static final String SCHEME = "content://";
    /**
     * Addresses the whole presets table; override and delete append a uuid string to it to address
     * one preset.
     */
    public static final Uri CONTENT_URI =
            Uri.parse(SCHEME + PSProvider.AUTHORITY + "/presets");
    public static final String TABLE_NAME = "presets";
    public static final String COL_NAME = "name";
    public static final String COL_TEMPO = "tempo";
    public static final String COL_NOTE = "note";
    public static final String COL_BPB = "bpb";
    public static final String COL_ACC = "acc";
    public static final String COL_SUBDIV = "subdiv";
    /**
     * Holds one of the RHYTHM_MODE_* values below, which decides which polyrhythm columns are
     * meaningful for the row.
     */
    public static final String COL_RHYTHM_MODE = "rhythmMode";
    /**
     * The outer count is written by saveAs and override only in on-beat mode; on-bar rows carry
     * just the inner count, which is all applyCursorData reads for that mode.
     */
    public static final String COL_POLY_BPC_OUTTER = "polyrhythm_bpc_l";
    public static final String COL_POLY_BPC_INNER = "polyrhythm_bpc_r";
    /**
     * Links a preset to a PresetList row; the cached cursor is filtered on this column with the
     * chosen list id.
     */
    public static final String COL_LIST_ID = "list_id";
    /**
     * A stored 0 or an unreadable value is read as 4 by getCurrentPresetBars.
     */
    public static final String COL_BARS = "bars";
    public static final String COL_ORDER_FACTOR = "order_factor";
    /**
     * Column name usable directly as an ORDER BY clause.
     */
    public static final String DEFAULT_SORT_ORDER = COL_ORDER_FACTOR;
    /**
     * Identity map of column names, filled in the static block; it also lists uuid and created_at,
     * which have no constants here.
     */
    public static final HashMap<String, String> COLUMN_MAP = new HashMap<>();

    /**
     * These numbers are stored in the rhythmMode column and exported unchanged as "rythmMode" in
     * shared JSON, so both the database and the share format depend on them.
     */
    public static final int RHYTHM_MODE_SUBDIV = 0;
    public static final int RHYTHM_MODE_POLY_ON_BEAT = 1;
    public static final int RHYTHM_MODE_POLY_ON_BAR = 2;
    public static Rhythm cacheRhythm;

    /**
     * Name of the SharedPreferences file that migrate reads older presets from and then clears.
     */
    public static final String FILENAME = "presets_1";
    private static final String KEY_INITIALISED = "key_presets_initialised";

    static {
        // Each entry maps a column name to itself, so every column the provider may return is
        // listed, including the ones without a constant.
        COLUMN_MAP.put(_ID, _ID);
        COLUMN_MAP.put("uuid", "uuid");
        COLUMN_MAP.put(COL_NAME, COL_NAME);
        COLUMN_MAP.put(COL_TEMPO, COL_TEMPO);
        COLUMN_MAP.put(COL_NOTE, COL_NOTE);
        COLUMN_MAP.put(COL_BPB, COL_BPB);
        COLUMN_MAP.put(COL_ACC, COL_ACC);
        COLUMN_MAP.put(COL_RHYTHM_MODE, COL_RHYTHM_MODE);
        COLUMN_MAP.put(COL_SUBDIV, COL_SUBDIV);
        COLUMN_MAP.put(COL_POLY_BPC_OUTTER, COL_POLY_BPC_OUTTER);
        COLUMN_MAP.put(COL_POLY_BPC_INNER, COL_POLY_BPC_INNER);
        COLUMN_MAP.put(COL_ORDER_FACTOR, COL_ORDER_FACTOR);
        COLUMN_MAP.put(COL_LIST_ID, COL_LIST_ID);
        COLUMN_MAP.put("created_at", "created_at");
        COLUMN_MAP.put(COL_BARS, COL_BARS);
    }

    /**
     * Created lazily by the methods that start workers; it only carries mApplyThread. After
     * cleanup the next such call builds a fresh one.
     */
    private static Preset sInstance;
    /**
     * The list id that currentPresetCursor was queried for; it is compared with
     * PresetList.getChosenId() to detect that the user switched lists.
     */
    private static int currentPresetId;
    /**
     * Rows of the chosen list, positioned on the preset being played. It is null until a worker
     * first queries it and again after dropCachedCursor.
     */
    private static Cursor currentPresetCursor = null;

    /**
     * The most recently started worker; it is interrupted before a newer worker replaces it.
     */
    private Thread mApplyThread;

    /**
     * Only the static methods create the instance, through sInstance.
     */
    private Preset() {

    }

    /**
     * Drops the instance and its thread reference but leaves the cached cursor and list id in
     * place.
     */
    public static void cleanup() {
        sInstance = null;
    }

    /**
     * Inserts a new row into the chosen list built from the current Rhythm, Note, Polyrhythm and
     * preference state.
     */
    public static void saveAs(String name) {
        Rhythm r = Rhythm.getInstance();
        ContentResolver cr = ProMetronomeApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues(10);
        values.put(COL_NAME, name);
        values.put(COL_NOTE, Note.asInt());
        values.put(COL_TEMPO, r.getBeatsPerMin());
        values.put(COL_BPB, r.getBeatsPerBar());
        // The defaults "3" and "" are stored when the accent or subdivision preference has never
        // been set.
        values.put(COL_ACC, UserPreferences.getString("key_accent_config", "3"));
        values.put(COL_SUBDIV, UserPreferences.getString("key_subdiv", ""));

        // Polyrhythm off stores subdivision mode. In on-bar mode only the inner count is stored,
        // matching what applyCursorData reads back for that mode.
        if (UserPreferences.getBoolean("key_polyrhythm", false)) {
            if (Polyrhythm.MODE_BEAT == Polyrhythm.getMode()) {
                values.put(COL_RHYTHM_MODE, RHYTHM_MODE_POLY_ON_BEAT);
                values.put(COL_POLY_BPC_OUTTER, Polyrhythm.getBpcL());
                values.put(COL_POLY_BPC_INNER, Polyrhythm.getBpcR());
            } else {
                values.put(COL_RHYTHM_MODE, RHYTHM_MODE_POLY_ON_BAR);
                values.put(COL_POLY_BPC_INNER, Polyrhythm.getBpcR());
            }
        } else {
            values.put(COL_RHYTHM_MODE, RHYTHM_MODE_SUBDIV);
        }

        values.put(COL_LIST_ID, PresetList.getChosenId());
        // A constraint failure is printed and ignored, and the cursor is still dropped below.
        try {
            cr.insert(CONTENT_URI, values);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        // Dropping the cursor forces the next worker to query again, so the new row becomes
        // visible in the cached list.
        dropCachedCursor();
    }

    /**
     * Rewrites the settings columns of an existing preset with the current state and keeps the
     * rest of its row. A null or empty query result is logged and nothing is written.
     */
    public static void override(String uuid) {
        ContentResolver cr = ProMetronomeApplication.getInstance().getContentResolver();

        Uri qUri = Uri.withAppendedPath(CONTENT_URI, uuid);
        Cursor cur = cr.query(qUri, null, null, null, null);
        if (cur == null) {
            Log.e("-w-", "null cursor for uuid " + uuid + " in Preset.override");
            return;
        }

        if (!cur.moveToFirst()) {
            Log.e("-w-", "empty cursor for uuid " + uuid + " in Preset.override");
            cur.close();
            return;
        }

        // Starting from the full stored row means columns not overwritten below, such as name,
        // uuid and list id, are written back with their own values.
        ContentValues values = new ContentValues(cur.getColumnCount());
        DatabaseUtils.cursorRowToContentValues(cur, values);
        cur.close();

        Rhythm r = Rhythm.getInstance();
        // do not support name / id at this time
        values.put(COL_NOTE, Note.asInt());
        values.put(COL_TEMPO, r.getBeatsPerMin());
        values.put(COL_BPB, r.getBeatsPerBar());
        values.put(COL_ACC, UserPreferences.getString("key_accent_config", "3"));
        values.put(COL_SUBDIV, UserPreferences.getString("key_subdiv", ""));

        // In on-bar mode the outer count is not overwritten, so it keeps whatever value the stored
        // row already had.
        if (UserPreferences.getBoolean("key_polyrhythm", false)) {
            if (Polyrhythm.MODE_BEAT == Polyrhythm.getMode()) {
                values.put(COL_RHYTHM_MODE, RHYTHM_MODE_POLY_ON_BEAT);
                values.put(COL_POLY_BPC_OUTTER, Polyrhythm.getBpcL());
                values.put(COL_POLY_BPC_INNER, Polyrhythm.getBpcR());
            } else {
                values.put(COL_RHYTHM_MODE, RHYTHM_MODE_POLY_ON_BAR);
                values.put(COL_POLY_BPC_INNER, Polyrhythm.getBpcR());
            }
        } else {
            values.put(COL_RHYTHM_MODE, RHYTHM_MODE_SUBDIV);
        }

        // The update uses the same uuid URI as the query above.
        cr.update(qUri, values, null, null);

        dropCachedCursor();
    }

    /**
     * Advances the cached cursor and wraps around. For example, with 3 rows at position 2,
     * moveToNext fails and the cursor goes back to position 0. With no cursor cached it does
     * nothing.
     */
    public static void moveToNextPosition() {
        if (currentPresetCursor != null) {
            if (!currentPresetCursor.moveToNext()) {
                currentPresetCursor.moveToFirst();
            }
        }
    }

    /**
     * Closes and nulls the cached cursor under the lock the apply and preload threads read it with.
     */
    private static synchronized void dropCachedCursor() {
        if (currentPresetCursor != null) {
            currentPresetCursor.close();
            currentPresetCursor = null;
        }
    }

    /**
     * Clears the thread reference only if it is still the calling thread, so a newer thread stays
     * interruptible; after cleanup() there is nothing to clear.
     */
    private static void clearApplyThread() {
        // sInstance is read once into a local so a concurrent cleanup cannot null it between the
        // check and the write.
        Preset p = sInstance;
        if (p != null && p.mApplyThread == Thread.currentThread()) {
            p.mApplyThread = null;
        }
    }

    /**
     * Drops the cursor and starts a worker that queries it again without applying any row. Until
     * that worker finishes, callers see no cursor.
     */
    public static void cacheCursor() {
        dropCachedCursor();
        cacheCusorAndApply(false, null, 0);
    }

    /**
     * Requires a cached cursor; it reports the row the player is on.
     */
    public static int getCurrentPosition() {
        return currentPresetCursor.getPosition();
    }

    /**
     * Returns the bars value of the row under the cached cursor. It falls back to 4 when there is
     * no cursor, the cursor is empty, the read throws or the stored value is 0. For example, a
     * stored 8 gives 8 and a stored 0 gives 4.
     */
    public static int getCurrentPresetBars(){
        if (sInstance == null){
            sInstance = new Preset();
        }

        LogUtil.d("preset currentPresetCursor:" + currentPresetCursor);
        int bars = 4;
        if (currentPresetCursor != null && currentPresetCursor.getCount()>0){
            LogUtil.d("preset currentPresetCursor count:" + currentPresetCursor.getCount());

            try {
                // Any exception from locating or reading the column is printed and leaves the
                // default of 4.
                bars = currentPresetCursor.getInt(currentPresetCursor.getColumnIndex(COL_BARS));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bars == 0){
                bars = 4;
            }

        }

        return bars;
    }

    /**
     * Returns at once. The started worker makes sure the cached cursor matches the chosen list,
     * querying on first use or when the list id changed. If asked, it then applies the row
     * selected by uuid and position through applyCursorData.
     */
    public static void cacheCusorAndApply(final boolean applyData, final String uuid, final int position) {
        if (sInstance == null) {
            sInstance = new Preset();
        }

        // Interrupting only signals the old thread. It may still be running and will compete for
        // the class lock, so workers touch the cursor one at a time.
        if (sInstance.mApplyThread != null) {
            sInstance.mApplyThread.interrupt();
            // TODO, need to wait the killed?
        }
        sInstance.mApplyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the same monitor that the static synchronized dropCachedCursor and
                // applyCursorData use, so the cursor is not closed or replaced during a read. The
                // nested call from this thread re-enters the lock.
                synchronized (Preset.class) {
                    // init cursor if not yet
                    if (currentPresetCursor == null) {
                        // init for first time
                        currentPresetId = PresetList.getChosenId();
                        // The chosen list id is passed as a bound argument and no sort order is
                        // given, so the provider's default order applies.
                        currentPresetCursor = ProMetronomeApplication.getInstance()
                                .getContentResolver()
                                .query(Uri.withAppendedPath(Preset.CONTENT_URI, ""), null, "list_id = ?", new String[]{"" + PresetList.getChosenId()}, null);
                        // On an empty list moveToFirst returns false and the cursor stays off any
                        // row.
                        currentPresetCursor.moveToFirst();
                    } else if (currentPresetCursor != null) {
                        // check to see if list is changed
                        if (currentPresetId != PresetList.getChosenId()) {
                            // The old cursor is closed before the reference is replaced, so it is
                            // not left open.
                            currentPresetCursor.close();
                            currentPresetId = PresetList.getChosenId();
                            currentPresetCursor = ProMetronomeApplication.getInstance()
                                    .getContentResolver()
                                    .query(Uri.withAppendedPath(Preset.CONTENT_URI, ""), null, "list_id = ?", new String[]{"" + PresetList.getChosenId()}, null);
                            currentPresetCursor.moveToFirst();
                        }
                    }

                    // in case of failure
                    if (currentPresetCursor == null) {
                        // A null query result leaves nothing to apply.
                        return;
                    }

                    // apply data only if requested
                    if (applyData) {
                        applyCursorData(uuid, position);
                    }
                }

                // Runs after the lock is released and clears the reference only if no newer worker
                // has replaced this one.
                clearApplyThread();
            }
        });
        sInstance.mApplyThread.start();

    }

    // TODO, we need to find a way to control the frequency of this operation
    public static void applyPreLoadedPolyrhythm() {
        // Delegates to the Polyrhythm singleton; it is called separately from preLoadPolyrhythm,
        // whose worker only hands data to cacheReconfigBytes.
        Polyrhythm.getInstance().updateCacheReconfigBytes();
    }

    /**
     * Moves the cached cursor to position on the caller's thread, or keeps the current row when
     * position is -1. A worker then prepares Polyrhythm data for on-bar presets. Nothing starts
     * when no cursor is cached or the position is out of range.
     */
    public static void preLoadPolyrhythm(int position) {
        if (sInstance == null) {
            sInstance = new Preset();
        }

        if (currentPresetCursor == null) {
            return;
        }
        // in case the data have changed in background working thread
        if (position == -1 || currentPresetCursor.moveToPosition(position)) {
            // interrupt old first
            if (sInstance.mApplyThread != null) {
                sInstance.mApplyThread.interrupt();
            }
            // create a new thread
            // for interrupt
            sInstance.mApplyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (Preset.class) {
                        // The static is read again under the lock because cacheCursor may have
                        // dropped it after the caller-thread check.
                        Cursor c = currentPresetCursor;
                        if (c == null) return;
                        int rhythmMode = c.getInt(c.getColumnIndex(COL_RHYTHM_MODE));
                        // Only on-bar presets are prepared; other modes leave Polyrhythm
                        // untouched.
                        if (rhythmMode == RHYTHM_MODE_POLY_ON_BAR) {
                            int beats = c.getInt(c.getColumnIndex(COL_BPB));
                            int bpm = c.getInt(c.getColumnIndex(COL_TEMPO));
                            int bpcBar = c.getInt(c.getColumnIndex(COL_POLY_BPC_INNER));
                            // Milliseconds per beat. For example, 120 bpm gives 120/60 = 2 beats
                            // per second and 1000/2 = 500 ms.
                            float bpcMs = (float) (1000.0 / (bpm / 60.0));
                            // When tempo is not counted as bpm (the preference defaults to true),
                            // the length is scaled by 4 over the note value. For example, note 8
                            // turns 500 ms into 250 ms and note 2 turns it into 1000 ms.
                            if (!UserPreferences.getBoolean("key_calculate_tempo_as_bpm", true)) {
                                // depend on note
                                bpcMs = bpcMs * (4f / c.getInt(c.getColumnIndex(COL_NOTE)));
                            }
                            // Passes the beat length, the beats per bar and the inner count stored
                            // for on-bar mode.
                            Polyrhythm.getInstance().cacheReconfigBytes(bpcMs, beats, bpcBar);
                        }
                    }
                    clearApplyThread();
                }
            });
            sInstance.mApplyThread.start();
        }
    }

    /**
     * Applies whichever row the cached cursor is on, without moving it.
     */
    public static void applyCursorData() {
        applyCursorData(null, -1);
    }

    /**
     * With no uuid and position -1, the current row is applied. With no uuid and a position of 0
     * or more, the cursor moves there and the call stops if that fails. With both a uuid and a
     * position, the row at that position must also carry that uuid. A uuid with position -1
     * applies the current row unchecked.
     */
    private static synchronized void applyCursorData(final String uuid, final int position) {
        // Reads the shared cursor once while holding the class lock.
        Cursor c = currentPresetCursor;
        if (c != null) {
            if (uuid != null || position != -1) {
                // use position if uuid not available
                // rely on uuid if position not available
                // use uuid to make sure it is the right position
                if (uuid == null && position > -1) {
                    if (!c.moveToPosition(position)) {
                        return;
                    }
                } else if (uuid != null && position > -1) {
                    if (!c.moveToPosition(position)) {
                        return;
                    }
                    String realUuid = c.getString(c.getColumnIndex("uuid"));
                    if (!uuid.equals(realUuid)) {
                        return;
                    }
                }
            }

            // 1) apply core values
            Rhythm r = Rhythm.getInstance();
            // Beat and bar counters are reset before the new meter is set, so indexes from the
            // previous preset are not carried into it.
            r.resetCurrentBeatIndex();
            r.resetCurrentBarIndex();
            int bpb = c.getInt(c.getColumnIndex(Preset.COL_BPB));
            int tempo = c.getInt(c.getColumnIndex(Preset.COL_TEMPO));
            int note = c.getInt(c.getColumnIndex(Preset.COL_NOTE));
            r.setBpm(tempo);
            r.setBpb(bpb);
            r.setNote(note);
            // The beat length is cached from the same tempo and note just set.
            r.cacheBeatLength(tempo, note);

            // 2) apply accent
            UserPreferences.commitString("key_accent_config", c.getString(c.getColumnIndex(Preset.COL_ACC)));
            // The accent string is committed to the same preference key that saveAs reads before
            // Rhythm reloads its accent configuration.
            r.reloadAccentConfig();

            // 3) apply subdiv
            UserPreferences.commitString("key_subdiv", c.getString(c.getColumnIndex(Preset.COL_SUBDIV)));

            // 4) apply polyrhythm
            int rhythmMode = c.getInt(c.getColumnIndex(Preset.COL_RHYTHM_MODE));
            // On-bar sets only the inner count and on-beat sets both counts. An unknown mode value
            // leaves the polyrhythm preference unchanged.
            switch (rhythmMode) {
                case Preset.RHYTHM_MODE_POLY_ON_BAR:
                    UserPreferences.commitBoolean("key_polyrhythm", true);
                    Polyrhythm.setMode(Polyrhythm.MODE_BAR);
                    Polyrhythm.setBpcR(c.getInt(c.getColumnIndex(Preset.COL_POLY_BPC_INNER)));
                    break;
                case Preset.RHYTHM_MODE_POLY_ON_BEAT:
                    UserPreferences.commitBoolean("key_polyrhythm", true);
                    Polyrhythm.setMode(Polyrhythm.MODE_BEAT);
                    Polyrhythm.setBpcL(c.getInt(c.getColumnIndex(Preset.COL_POLY_BPC_OUTTER)));
                    Polyrhythm.setBpcR(c.getInt(c.getColumnIndex(Preset.COL_POLY_BPC_INNER)));
                    break;
                case Preset.RHYTHM_MODE_SUBDIV:
                    UserPreferences.commitBoolean("key_polyrhythm", false);
                    break;
            }

            // Set for every applied row, whatever its mode.
            r.isUsingPreset = true;
        }
    }

    /**
     * Work runs on an AsyncTask background thread. migrate runs first, so shouldInitialise checks
     * the list state after any migration.
     */
    public static void init() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                migrate();
                if (shouldInitialise()) {
                    initInternal();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Inserts five example presets into the default list. Each insert catches its own constraint
     * failure, so one failure does not stop the others.
     */
    private static void initInternal() {
        Context ctx = ProMetronomeApplication.getInstance();
        ContentResolver cr = ctx.getContentResolver();

        // find default preset list id
        Uri uri = PresetList.ensureDefaultList();
        // ensureDefaultList returns the URI of the default list; its _id becomes the list id of
        // every seed row, and the query is expected to return one row.
        Cursor cur = cr.query(uri, new String[]{
                "_id",
                "uuid"
        }, null, null, null);
        cur.moveToFirst();
        int defPresetListId = cur.getInt(cur.getColumnIndex("_id"));
        cur.close();

        /* money */
        ContentValues values1 = new ContentValues(10);
        // Each accent string has one character per beat, matching its bpb: 7 here, 4 for the next
        // two seeds and 8 for the third.
        values1.put(COL_NAME, ctx.getString(R.string.money_pink_floyd));
        values1.put(COL_NOTE, 4);
        values1.put(COL_TEMPO, 126);
        values1.put(COL_BPB, 7);
        values1.put(COL_ACC, "3112111");
        // Uses entry 0 of SubdivHelper.SUB_DIV_SYM_FOR_NOTE4; the subdivision example below uses
        // entry 10.
        values1.put(COL_SUBDIV, SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[0]);
        values1.put(COL_RHYTHM_MODE, RHYTHM_MODE_SUBDIV);
        values1.put(COL_LIST_ID, defPresetListId);
        try {
            cr.insert(CONTENT_URI, values1);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        /* hey jude */
        ContentValues values2 = new ContentValues(10);
        values2.put(COL_NAME, ctx.getString(R.string.hey_jude_beatles));
        values2.put(COL_NOTE, 4);
        values2.put(COL_TEMPO, 74);
        values2.put(COL_BPB, 4);
        values2.put(COL_ACC, "3111");
        values2.put(COL_SUBDIV, SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[0]);
        values2.put(COL_RHYTHM_MODE, RHYTHM_MODE_SUBDIV);
        values2.put(COL_LIST_ID, defPresetListId);
        try {
            cr.insert(CONTENT_URI, values2);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        /* Cajon rhythm */
        ContentValues values3 = new ContentValues(10);
        values3.put(COL_NAME, ctx.getString(R.string.cajon_rhythm));
        values3.put(COL_NOTE, 4);
        // The third seed uses 300 bpm with 8 beats per bar.
        values3.put(COL_TEMPO, 300);
        values3.put(COL_BPB, 8);
        values3.put(COL_ACC, "31121121");
        values3.put(COL_SUBDIV, SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[0]);
        values3.put(COL_RHYTHM_MODE, RHYTHM_MODE_SUBDIV);
        values3.put(COL_LIST_ID, defPresetListId);
        try {
            cr.insert(CONTENT_URI, values3);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        /* subdiv */
        ContentValues values4 = new ContentValues(10);
        values4.put(COL_NAME, ctx.getString(R.string.subdiv_example));
        values4.put(COL_NOTE, 4);
        values4.put(COL_TEMPO, 120);
        values4.put(COL_BPB, 4);
        values4.put(COL_ACC, "3111");
        values4.put(COL_SUBDIV, SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[10]);
        values4.put(COL_RHYTHM_MODE, RHYTHM_MODE_SUBDIV);
        values4.put(COL_LIST_ID, defPresetListId);
        try {
            cr.insert(CONTENT_URI, values4);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        /* poly */
        ContentValues values5 = new ContentValues(10);
        values5.put(Preset.COL_NAME, ctx.getString(R.string.polyrhythm_example));
        values5.put(Preset.COL_NOTE, 4);
        values5.put(Preset.COL_TEMPO, 120);
        values5.put(Preset.COL_BPB, 4);
        values5.put(Preset.COL_ACC, "3111");
        // applyCursorData reads only the inner count 5 for this on-bar row; buildAry exports 4 as
        // poly1 and 5 as polyBar and poly2.
        values5.put(Preset.COL_POLY_BPC_INNER, 5);
        values5.put(Preset.COL_POLY_BPC_OUTTER, 4);
        values5.put(Preset.COL_RHYTHM_MODE, RHYTHM_MODE_POLY_ON_BAR);
        values5.put(COL_LIST_ID, defPresetListId);
        try {
            cr.insert(CONTENT_URI, values5);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the PresetList row addressed by "1" is absent or its query returns null;
     * any matching row means seeding is skipped.
     */
    private static boolean shouldInitialise() {
        Cursor cur = ProMetronomeApplication.getInstance().getContentResolver().query(Uri.withAppendedPath(PresetList.CONTENT_URI, "" + 1),
                new String[]{_ID},
                null, null, null);
        if (cur == null) {
            return true;
        }
        int count = cur.getCount();
        cur.close();
        return count == 0;
    }

    /**
     * Deletes the preset whose uuid is appended to CONTENT_URI.
     */
    public static void delete(String uuid) {
        ProMetronomeApplication.getInstance().getContentResolver()
                .delete(Uri.withAppendedPath(Preset.CONTENT_URI, uuid),
                        null, null);
    }

    /**
     * Selects presets by _id, with the ids joined into the clause. For example, {3, 7} gives "_id
     * in (3,7)". The result holds the melodies array, the given name and a new uuid as id.
     */
    public static JSONObject buildJsonForShareFrom(Collection<Integer> selection, String name) throws JSONException {
        JSONArray ary = new JSONArray();
        ContentResolver cr = ProMetronomeApplication.getInstance().getContentResolver();
        Cursor cur = cr.query(Preset.CONTENT_URI,
                null,
                Preset._ID + " in (" + TextUtils.join(",", selection) + ")",
                null, null);
        buildAry(cur, ary);
        cur.close();

        JSONObject obj = new JSONObject();
        obj.put("melodies", ary);
        obj.put("name", name);
        obj.put("id", CommonUtil.getUuid());
        return obj;
    }

    /**
     * Exports one list in album form: {albums: [{melodies, name, id}], currentAlbumID}. The name
     * and id come from the list row, and currentAlbumID is a new uuid on every call.
     */
    public static JSONObject buildJsonForShareFromList(int listId) throws JSONException {
        JSONArray ary = new JSONArray();
        ContentResolver cr = ProMetronomeApplication.getInstance().getContentResolver();
        // The int list id is concatenated into the selection.
        Cursor cur = cr.query(CONTENT_URI, null, COL_LIST_ID + " = " + listId, null, null);
        buildAry(cur, ary);
        cur.close();

        JSONObject songsObj = new JSONObject();
        songsObj.put("melodies", ary);

        Cursor listCur = cr.query(Uri.withAppendedPath(PresetList.CONTENT_URI, String.valueOf(listId)),
                new String[]{"name", "uuid"}, null, null, null);
        // The list row is expected to exist; its name and uuid label the album entry.
        listCur.moveToFirst();
        songsObj.put("name", listCur.getString(listCur.getColumnIndex("name")));
        songsObj.put("id", listCur.getString(listCur.getColumnIndex("uuid")));
        listCur.close();

        JSONArray albumAry = new JSONArray();
        albumAry.put(songsObj);

        JSONObject ablumJson = new JSONObject();
        ablumJson.put("albums", albumAry);
        ablumJson.put("currentAlbumID", CommonUtil.getUuid());

        return ablumJson;
    }

    /**
     * Appends one JSON object per cursor row. A null cursor adds nothing.
     */
    private static void buildAry(Cursor cur, JSONArray ary) throws JSONException {
        if (cur == null) {
            return;
        }
        // Rewinding to -1 makes the loop visit every row whatever position the cursor was on.
        cur.moveToPosition(-1);
        while (cur.moveToNext()) {
            JSONObject obj = new JSONObject();
            obj.put("id", cur.getString(cur.getColumnIndex("uuid")));
            obj.put("name", cur.getString(cur.getColumnIndex(COL_NAME)));
            obj.put("bpm", cur.getInt(cur.getColumnIndex(COL_TEMPO)));
            int note = cur.getInt(cur.getColumnIndex(COL_NOTE));
            obj.put("note", note);
            obj.put("beat", cur.getInt(cur.getColumnIndex(COL_BPB)));
            obj.put("bars", cur.getInt(cur.getColumnIndex(COL_BARS)));
            // Accent strings go through AccentHelper into the share format; fromJson reverses
            // this.
            obj.put("acc", AccentHelper.toShareServiceFormat(cur.getString(cur.getColumnIndex(COL_ACC))));

            int rythmMode = cur.getInt(cur.getColumnIndex(COL_RHYTHM_MODE));
            obj.put("rythmMode", rythmMode);
            // Every known mode fills subdivision, polyBar, poly1 and poly2. For subdivision rows
            // the poly keys are 1, for on-beat rows polyBar is 1, and for on-bar rows polyBar
            // repeats the inner count. An unknown mode writes none of these keys.
            switch (rythmMode) {
                case RHYTHM_MODE_SUBDIV:
                    obj.put("subdivision", SubdivHelper.toShareServiceFormat(note, cur.getString(cur.getColumnIndex(COL_SUBDIV))));
                    obj.put("polyBar", 1);
                    obj.put("poly1", 1);
                    obj.put("poly2", 1);
                    break;
                case RHYTHM_MODE_POLY_ON_BEAT:
                    obj.put("poly1", cur.getInt(cur.getColumnIndex(COL_POLY_BPC_OUTTER)));
                    obj.put("poly2", cur.getInt(cur.getColumnIndex(COL_POLY_BPC_INNER)));
                    obj.put("subdivision", SubdivHelper.toShareServiceFormat(note, null));
                    obj.put("polyBar", 1);
                    break;
                case RHYTHM_MODE_POLY_ON_BAR:
                    obj.put("polyBar", cur.getInt(cur.getColumnIndex(COL_POLY_BPC_INNER)));
                    obj.put("subdivision", SubdivHelper.toShareServiceFormat(note, null));
                    obj.put("poly1", cur.getInt(cur.getColumnIndex(COL_POLY_BPC_OUTTER)));
                    obj.put("poly2", cur.getInt(cur.getColumnIndex(COL_POLY_BPC_INNER)));
                    break;
            }

            // add to ary
            ary.put(obj);
        }
    }

    /**
     * Inserts one melody object as a preset in listId and returns the provider's URI for it.
     * Missing keys become 0 or an empty string through the opt getters. polyBar is not read; an
     * on-bar row takes its inner count from poly2, which buildAry writes with the same value.
     */
    public static Uri fromJson(Context ctx, JSONObject melodyObj, int listId) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(Preset.COL_NAME, melodyObj.optString("name"));
        // bpm is read as a string and stored as given.
        values.put(Preset.COL_TEMPO, melodyObj.optString("bpm"));
        int note = melodyObj.optInt("note");
        values.put(Preset.COL_NOTE, note);
        values.put(Preset.COL_BPB, melodyObj.optInt("beat"));
        // A missing bars key stores 0, which getCurrentPresetBars later reads as 4.
        values.put(Preset.COL_BARS, melodyObj.optInt("bars"));
        values.put(Preset.COL_ACC, AccentHelper.fromShareServiceFormat(melodyObj.optString("acc")));
        int rythmMode = melodyObj.optInt("rythmMode");
        values.put(Preset.COL_RHYTHM_MODE, rythmMode);
        // An unknown mode stores only the common columns.
        switch (rythmMode) {
            case RHYTHM_MODE_SUBDIV:
                values.put(Preset.COL_SUBDIV, SubdivHelper.fromShareServiceFormat(note, melodyObj.optString("subdivision")));
                break;
            case RHYTHM_MODE_POLY_ON_BEAT:
                values.put(Preset.COL_POLY_BPC_OUTTER, melodyObj.optInt("poly1"));
                values.put(Preset.COL_POLY_BPC_INNER, melodyObj.optInt("poly2"));
                break;
            case RHYTHM_MODE_POLY_ON_BAR:
                values.put(Preset.COL_POLY_BPC_OUTTER, melodyObj.optInt("poly1"));
                values.put(Preset.COL_POLY_BPC_INNER, melodyObj.optInt("poly2"));
                break;
        }

        // put list id
        values.put(Preset.COL_LIST_ID, listId);

        // The insert is not wrapped here; importPresets catches its runtime failures.
        return ctx.getContentResolver().insert(Preset.CONTENT_URI, values);
    }

    /**
     * Import/pull presets from share server
     *
     * @return Number of melodies imported
     */
    public static int importPresets(Context ctx, JSONArray melodies, int listId) {
        int len = melodies.length();
        int imported = 0;
        JSONObject melody;
        for (int i = 0; i < len; i++) {
            try {
                melody = melodies.getJSONObject(i);
                fromJson(ctx, melody, listId);
                imported++;
            } catch (RuntimeException e) {
                H.onError(ctx, e);
            } catch (JSONException e) {
                H.onError(ctx, e);
            }
        }

        return imported;
    }

    /**
     * Import/pull presets lists from share server
     *
     * @return Number of lists imported
     */
    public static int importPresetLists(Context ctx, JSONArray lists) {
        int len = lists.length();
        LogUtil.d("handleImport importPresetLists length::" + len);
        int list_count = 0;

        for (int i = 0; i < len; i++) {
            try {
                JSONObject list = lists.getJSONObject(i);
                // create list
                ContentValues values = new ContentValues();
                values.put("name", list.getString("name"));
                // The list row is inserted before the melodies array is read, so a list without a
                // melodies key still leaves an empty list behind but is not counted.
                Uri newListUri = ctx.getContentResolver().insert(PresetList.CONTENT_URI, values);
                // The new list id is parsed from the last path segment of the returned URI; a
                // non-numeric segment throws and is caught below.
                int listId = Integer.valueOf(newListUri.getLastPathSegment());
                // insert songs associate to the list
                importPresets(ctx, list.getJSONArray("melodies"), listId);
                list_count++;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("handleImport importPresetLists exception::" + e.getMessage());
                H.onError(ctx, e);
            }
        }
        return list_count;
    }

    /**
     * Moves presets from the old SharedPreferences file into the default list, keeping each uuid,
     * then clears the file. An empty file returns before any list is created.
     */
    private static void migrate() {
        // load old presets and transform them into new ones
        Context ctx = ProMetronomeApplication.getInstance();
        SharedPreferences oldFile = ctx.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        if (oldFile.getAll().size() == 0) {
            return;
        }

        ContentResolver cr = ctx.getContentResolver();

        // find or create default preset list
        Uri uri = PresetList.ensureDefaultList();
        Cursor cur = cr.query(uri, new String[]{
                "_id",
                "uuid"
        }, null, null, null);
        cur.moveToFirst();
        int defPresetListId = cur.getInt(cur.getColumnIndex("_id"));
        cur.close();

        // Each stored value is a JSON object whose fields use the old key names read below.
        for (String key : oldFile.getAll().keySet()) {
            String value = oldFile.getString(key, null);
            @SuppressWarnings("unchecked") Map<String, String> m = new Gson().fromJson(value, HashMap.class);
            ContentValues values = new ContentValues(10);
            values.put("uuid", m.get("uuid"));
            values.put(COL_NAME, m.get("name"));
            values.put(COL_NOTE, m.get("note"));
            values.put(COL_TEMPO, m.get("tempo"));
            values.put(COL_BPB, m.get("bpb"));
            values.put(COL_ACC, m.get("accent_config"));
            values.put(COL_SUBDIV, m.get("subdiv"));

            // The old polyrhythm_mode 1 maps to on-beat and any other value maps to on-bar; on-bar
            // keeps only the right-side count, as saveAs does.
            if (Boolean.parseBoolean(m.get("polyrhythm"))) {
                // get poly mode
                if (1 == Integer.parseInt(m.get("polyrhythm_mode"))) {
                    values.put(COL_RHYTHM_MODE, RHYTHM_MODE_POLY_ON_BEAT);
                    values.put(COL_POLY_BPC_OUTTER, m.get("polyrhythm_bpc_l"));
                    values.put(COL_POLY_BPC_INNER, m.get("polyrhythm_bpc_r"));
                } else {
                    values.put(COL_RHYTHM_MODE, RHYTHM_MODE_POLY_ON_BAR);
                    values.put(COL_POLY_BPC_INNER, m.get("polyrhythm_bpc_r"));
                }
            } else {
                values.put(COL_RHYTHM_MODE, RHYTHM_MODE_SUBDIV);
            }

            values.put(COL_LIST_ID, defPresetListId);

            // insertion
            try {
                // A constraint failure skips only that entry; the file is still cleared
                // afterwards.
                cr.insert(CONTENT_URI, values);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
        }
        // delete finally
        oldFile.edit().clear().commit();
    }
}
