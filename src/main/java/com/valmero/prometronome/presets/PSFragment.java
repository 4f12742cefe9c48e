package com.valmero.prometronome.presets;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.baselib.UserPreferences;

/**
 * Presets panel list: the names of the chosen list's presets. A tap applies that preset.
 */
public class PSFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private SimpleCursorAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[] { Preset.COL_NAME }, new int[] { android.R.id.text1 }, 0);
        setListAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = mAdapter.getCursor();
        c.moveToPosition(position);
        Preset.cacheCusorAndApply(true, c.getString(c.getColumnIndex(Preset.COL_UUID)), position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), Preset.CONTENT_URI,
                new String[] { Preset._ID, Preset.COL_UUID, Preset.COL_NAME },
                "list_id = ?", new String[] { "" + PresetList.getChosenId() }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // The presets or the chosen list changed: refresh Preset's cached cursor (auto switch).
        Preset.cacheCursor();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (PresetList.PREF_CHOSEN_ID.equals(key)) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }
}
