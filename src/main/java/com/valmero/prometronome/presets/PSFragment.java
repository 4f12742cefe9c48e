/*
 * Shows the presets of the chosen list in a single-choice list fed by a CursorLoader over
 * Preset.CONTENT_URI, filtered on list_id. The loader restarts when the chosen-list preference
 * changes. Each load swaps the adapter's cursor and refreshes Preset's cached cursor. An
 * EVT_SONG_CHG local broadcast moves the check and scroll to the reported row. The preference
 * listener and the receiver are added in onViewCreated and removed in onDestroyView, so both live
 * as long as the list view.
 */
package com.valmero.prometronome.presets;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.baselib.UserPreferences;

/**
 * Presets panel list: the names of the chosen list's presets. A tap applies that preset; the
 * applied one is checked, and the check follows auto switch.
 */
public class PSFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private SimpleCursorAdapter mAdapter;
    /**
     * The receiver calls getListView, so it must only be registered while the fragment's view
     * exists.
     */
    private final BroadcastReceiver mSongChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra checks and scrolls to the first row (default 0).
            int pos = intent.getIntExtra(PlayService.EXTRA_CURRENT_POS, 0);
            getListView().setItemChecked(pos, true);
            getListView().smoothScrollToPosition(pos);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_activated_1,
                null, new String[] { Preset.COL_NAME }, new int[] { android.R.id.text1 }, 0);
        setListAdapter(mAdapter);
        // Single choice lets setItemChecked keep exactly one row in the activated state of
        // simple_list_item_activated_1.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Loader id 0 is the only loader here; restartLoader reuses the same id to requery.
        getLoaderManager().initLoader(0, null, this);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSongChanged,
                new IntentFilter(PlayService.EVT_SONG_CHG));
    }

    /** The main screen's PSEmptyView (none in landscape) shows while the list is empty. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setEmptyView(getActivity().findViewById(R.id.presets_empty));
    }

    @Override
    public void onDestroyView() {
        // Both callbacks are removed before super tears the view down, so neither reaches a
        // destroyed list.
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSongChanged);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = mAdapter.getCursor();
        // List positions and cursor rows match, because the adapter shows the loader's cursor as
        // is.
        c.moveToPosition(position);
        Preset.cacheCusorAndApply(true, c.getString(c.getColumnIndex(Preset.COL_UUID)), position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The chosen id is read once, when the loader is created, so a new chosen list needs
        // restartLoader. The id is concatenated into a string because selection arguments are
        // strings. With no sort order, rows come in the provider's default order.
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
        // The adapter lets go of the cursor the loader is about to release.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only a change of the chosen list needs a new query; other keys are ignored.
        if (PresetList.PREF_CHOSEN_ID.equals(key)) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }
}
