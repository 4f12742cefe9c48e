/*
 * Describes the preset_lists table behind the PSProvider content provider: its columns, content
 * URI, default sort and identity projection map. It also tracks which list is chosen by keeping
 * that list's row id in user preferences. ensureDefaultList creates row 1 on demand, so the
 * default chosen id of 1 refers to an existing list.
 */
package com.valmero.prometronome;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.presets.PSProvider;

import java.util.HashMap;

/**
 * プリセットリスト
 */
public class PresetList implements BaseColumns, PMBaseColumns {
	public static final String TABLE_NAME = "preset_lists";

	// Name
	public static final String COL_NAME = "name";

	private static final String SCHEME = "content://";

	public static final Uri CONTENT_URI = Uri.parse(SCHEME + PSProvider.AUTHORITY + "/" + TABLE_NAME);

	public static final String DEFAULT_SORT_ORDER = "created_at";

	public static final HashMap<String, String> COLUMN_MAP = new HashMap<String, String>();
	static {
		COLUMN_MAP.put(_ID, _ID);
		COLUMN_MAP.put("uuid", "uuid");
		COLUMN_MAP.put(COL_NAME, COL_NAME);
		COLUMN_MAP.put("created_at", "created_at");
	}

	public static final String PREF_CHOSEN_ID = "com.valmero.prometronome.x.pref_chosen";

	public static Uri getChosenUri() {
		return Uri.withAppendedPath(CONTENT_URI, String.valueOf(getChosenId()));
	}

	public static int getChosenId() {
		// Falls back to 1, the id of the list that ensureDefaultList creates, when no id has been
		// stored.
		return UserPreferences.getInt(PREF_CHOSEN_ID, 1);
	}

	public static void setChosenId(final int pId) {
		UserPreferences.commitInt(PREF_CHOSEN_ID, pId);
	}

	public static String getChosenName(final Context pContext) {
		final Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(PresetList.getChosenId()));
		final String[] cols = { PresetList.COL_NAME };

		Cursor cursor = pContext.getContentResolver().query(uri, cols, null, null, null);

		// The chosen row is expected to exist; the name comes from the first row of the result.
		cursor.moveToFirst();
		String name = cursor.getString(cursor.getColumnIndex(PresetList.COL_NAME));

		cursor.close();

		return name;
	}

	public static Uri ensureDefaultList() {
		final Context context = ProMetronomeApplication.getInstance();
		final ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(1));

		final String[] cols = { _ID };
		final Cursor cursor = resolver.query(uri, cols, null, null, null);
		// A null cursor is treated like an empty one, so the default list is created in both
		// cases.
		if (cursor == null || cursor.getCount() == 0) {
			// No default list yet: create it and select it

			final ContentValues values = new ContentValues();
			// Forcing _ID to 1 makes the new row match the default chosen id.
			values.put(_ID, 1);
			values.put(PresetList.COL_NAME, context.getString(R.string.default_presetlist));

			try {
				uri = resolver.insert(uri, values);
			} catch (final SQLiteConstraintException e) {
				e.printStackTrace();
			}

			// The default list is selected even when the insert failed.
			setChosenId(1);
		}
		if (cursor != null) cursor.close();

		return uri;
	}

}
