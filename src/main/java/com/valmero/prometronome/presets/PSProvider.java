/*
 * Serves presets and preset lists from an SQLite file through a content provider, routing each URI
 * through one matcher shared by query, insert, update and delete. Each method maps the matched
 * code to a table, builds any row filter from the last path segment, runs the statement and
 * notifies observers so registered cursors reload. The nested helper creates both tables, links
 * presets to lists with a cascading foreign key, and upgrades older files. onCreate must run
 * before any data call, since it creates the helper they all use.
 */
package com.valmero.prometronome.presets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;

import java.util.UUID;

/**
 * Authority is the fully qualified class name, so it must match the authority under which the
 * provider is declared for the URIs below to resolve.
 */
public class PSProvider extends ContentProvider {
    public static final String AUTHORITY = PSProvider.class.getName();
    
    private static final int C_PRESETS = 1;
    private static final int C_PRESET_ID = 2;
    private static final int C_PRESET_UUID = 3;
    private static final int C_PRESET_LISTS = 4;
    private static final int C_PRESET_LIST_ID = 5;

    private static final UriMatcher sUriMatcher;
    
    static {
        // Rules are checked in the order added, so a last segment made only of digits matches the
        // id rule before the uuid wildcard; a 32 character hex uuid containing letters falls
        // through to the wildcard.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "presets", C_PRESETS);
        sUriMatcher.addURI(AUTHORITY, "presets/#", C_PRESET_ID);
        sUriMatcher.addURI(AUTHORITY, "presets/*", C_PRESET_UUID);
        sUriMatcher.addURI(AUTHORITY, "preset_lists", C_PRESET_LISTS);
        sUriMatcher.addURI(AUTHORITY, "preset_lists/#", C_PRESET_LIST_ID);
    }

    private DatabaseHelper mOpenHelper;

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}
	
	// query methods
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// For id and uuid URIs the caller's selection and arguments are replaced, so any filter
		// passed with them is ignored.
		switch(sUriMatcher.match(uri)) {
		// preset queries
		case C_PRESETS:
			qb.setTables("presets");
			qb.setProjectionMap(Preset.COLUMN_MAP);
			if (TextUtils.isEmpty(sortOrder)) {
				// Default ordering follows order_factor, which insert seeds from the creation
				// time, so presets come back oldest first unless reordered.
				sortOrder = "order_factor";
			}
			break;
		case C_PRESET_ID: {
			qb.setTables("presets");
			qb.setProjectionMap(Preset.COLUMN_MAP);
			selection = "_id = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			break;
		}
		case C_PRESET_UUID: {
			qb.setTables("presets");
			qb.setProjectionMap(Preset.COLUMN_MAP);
			selection = "uuid = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			break;
		}
		// preset list queries
		case C_PRESET_LISTS:
			qb.setTables("preset_lists");
			qb.setProjectionMap(PresetList.COLUMN_MAP);
			if (TextUtils.isEmpty(sortOrder)) {
			    sortOrder = "created_at";
			}
			break;
		case C_PRESET_LIST_ID: {
			qb.setTables("preset_lists");
			qb.setProjectionMap(PresetList.COLUMN_MAP);
			selection = "_id = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Passing the segment as a bound argument rather than into the SQL keeps any characters in
		// it from changing the statement.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs,
        		null, null, sortOrder);
		if (c == null)
			return null;
		
		// Binding the cursor to the request URI lets the notifyChange calls in insert, update and
		// delete prompt it to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Make sure that the fields are all set
        if (!values.containsKey("created_at")) {
            values.put("created_at", System.currentTimeMillis());
        }
        if (!values.containsKey("uuid")) {
        	values.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        }
        switch(sUriMatcher.match(uri)) {
        case C_PRESETS:
            if (!values.containsKey("order_factor")) {
                // Seeding order_factor with created_at places a new preset after older ones; a
                // preset created at 1700 gets order_factor 1700 and sorts after one with 1500.
                values.put("order_factor", values.getAsLong("created_at"));
            }

	        // insertOrThrow raises SQLException on a failed insert, for example a repeated uuid
	        // against the UNIQUE column, so no notification goes out and no URI is returned.
	        long rowId = db.insertOrThrow("presets", null, values);
	        getContext().getContentResolver().notifyChange(uri, null);
	        return Uri.withAppendedPath(Preset.CONTENT_URI, 
	        		String.valueOf(rowId));
        case C_PRESET_LISTS:
        // An id in the URI is not used here; the row still gets a fresh id and the returned URI
        // carries that new id.
        case C_PRESET_LIST_ID:
            rowId = db.insertOrThrow("preset_lists", null, values);
	        getContext().getContentResolver().notifyChange(uri, null);
	        return Uri.withAppendedPath(PresetList.CONTENT_URI, 
	        		String.valueOf(rowId));
        default:
			throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
	    SQLiteDatabase db = mOpenHelper.getWritableDatabase();

	    int count;
	    switch (sUriMatcher.match(uri)) {
	    case C_PRESETS:
	        count = db.update("presets", values,
	        		selection, selectionArgs);
	        getContext().getContentResolver().notifyChange(
        		Preset.CONTENT_URI, null);
	        break;
	    case C_PRESET_ID: {
	        count = db.update("presets", values, 
	        		"_id = ?", 
	        		new String[] { uri.getLastPathSegment() });
	        getContext().getContentResolver().notifyChange(uri, null);
	        break;
	    }
	    case C_PRESET_UUID: {
	        count = db.update("presets", values, 
	        		"uuid = ?", 
	        		new String[] { uri.getLastPathSegment() });
	        getContext().getContentResolver().notifyChange(uri, null);
	        break;
	    }
	    case C_PRESET_LIST_ID: {
	        count = db.update("preset_lists", values, 
	        		"_id = ?", 
	        		new String[] { uri.getLastPathSegment() });
	        getContext().getContentResolver().notifyChange(uri, null);
	        break;
	    }
	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    
	    return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    // Returned counts come straight from SQLiteDatabase and are zero when no row matches the
	    // id or uuid.
	    SQLiteDatabase db = mOpenHelper.getWritableDatabase();

	    int count;
	    switch (sUriMatcher.match(uri)) {
	    case C_PRESETS:
	        count = db.delete("presets", selection, selectionArgs);
	        getContext().getContentResolver().notifyChange(uri, null);
	        break;
	    case C_PRESET_UUID: {
	        count = db.delete("presets",
	        		"uuid = ?", 
	        		new String[] { uri.getLastPathSegment() });
	        getContext().getContentResolver().notifyChange(uri, null);
	        break;
	    }
	    case C_PRESET_LIST_ID: {
	        count = db.delete("preset_lists",
	        		"_id = ?", 
	        		new String[] { uri.getLastPathSegment() });
	        getContext().getContentResolver().notifyChange(uri, null);
	        break;
	    }
	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    return count;
	}
	
    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Bumping DATABASE_VERSION makes the framework call onUpgrade with the old number on next
         * open.
         */
        private static final String DATABASE_NAME = "presets.db";
        private static final int DATABASE_VERSION = 10;

        DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // SQLite leaves foreign keys off for each new connection; turning them on lets
            // deleting a preset list cascade to its presets through list_id, and lets changing a
            // list id cascade to them too.
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// create preset_lists table
        	String sql = "CREATE TABLE preset_lists (" +
        			"_id INTEGER PRIMARY KEY," +
        			"uuid TEXT UNIQUE," +
        			"name TEXT," +
        		    "created_at INTEGER" +
        			");";
        	db.execSQL(sql);
        	
        	// create presets table
        	sql = "CREATE TABLE presets (" +
        			"_id INTEGER PRIMARY KEY," +
        			"uuid TEXT UNIQUE," +
        		    "name TEXT," +
        		    "tempo INTEGER," +
        		    "note INTEGER," +
        		    "bpb INTEGER," +
        		    "acc TEXT," +
        		    "rhythmMode INTEGER," +
                    "subdiv TEXT," +
                    "polyrhythm_bpc_l INTEGER default 4," +
                    "polyrhythm_bpc_r INTEGER default 3," +
        		    "order_factor INTEGER," +
        		    "list_id INTEGER REFERENCES preset_lists(_id)" +
        		    		" ON UPDATE CASCADE ON DELETE CASCADE," +
        		    "created_at INTEGER," +
        		    "bars INTEGER default 4" +
        			");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("-w-", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // A file at version 9 or below only gains the bars column and keeps its rows, while
            // any newer file, say version 10 going to 11, loses both tables and is rebuilt empty.
            if (oldVersion <= 9) {
            	String sql = "ALTER TABLE presets ADD COLUMN bars INTEGER default 4";
            	db.execSQL(sql);
            }
            else {
            	db.execSQL("DROP TABLE IF EXISTS presets");
            	db.execSQL("DROP TABLE IF EXISTS preset_lists");
            	onCreate(db);
            }
        }
    }
}
