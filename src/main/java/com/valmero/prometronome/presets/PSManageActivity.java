/*
 * Edits preset lists and their presets through the content provider, with loader 0 showing the
 * chosen list's presets. Every list action (choose, create, rename, delete) ends in
 * showChosenList, which retitles the screen and restarts the loader so it queries the newly chosen
 * id. Editing goes to PSEditActivity with the preset's _ID uri. Deleting and moving write straight
 * to the provider by uuid and do not restart the loader themselves.
 */
package com.valmero.prometronome.presets;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;

/**
 * Manages the preset lists and the presets of the chosen list: choose, create, rename or delete
 * the list, add a preset, edit one (tap), and delete or move one (long press).
 */
public class PSManageActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Item ids for the options menu and the row context menu. All nine values are distinct.
     */
    private static final int MENU_NEW = 1;
    private static final int MENU_CHOOSE_LIST = 2;
    private static final int MENU_EDIT = 3;
    private static final int MENU_DELETE = 4;
    private static final int MENU_UP = 5;
    private static final int MENU_DOWN = 6;
    private static final int MENU_NEW_LIST = 7;
    private static final int MENU_RENAME_LIST = 8;
    private static final int MENU_DELETE_LIST = 9;

    private SimpleCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[] { Preset.COL_NAME }, new int[] { android.R.id.text1 }, 0);
        setListAdapter(mAdapter);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        // The title is the chosen list's name; showChosenList keeps it in step after any list
        // change.
        setTitle(PresetList.getChosenName(this));
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_NEW, 0, R.string.new_preset).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_CHOOSE_LIST, 0, R.string.choose_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_NEW_LIST, 0, R.string.new_list);
        menu.add(0, MENU_RENAME_LIST, 0, R.string.rename_list);
        menu.add(0, MENU_DELETE_LIST, 0, R.string.delete_list);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_NEW:
            // A null data URI makes PSEditActivity create a preset in the chosen list.
            startActivity(new Intent(this, PSEditActivity.class));
            return true;
        case MENU_CHOOSE_LIST:
            chooseList();
            return true;
        case MENU_NEW_LIST:
            // An empty starting name with a null uri asks nameList to create a list.
            nameList(R.string.new_list, "", null);
            return true;
        case MENU_RENAME_LIST:
            // The current name is prefilled, and the chosen list's uri makes nameList rename it.
            nameList(R.string.rename_list, PresetList.getChosenName(this), PresetList.getChosenUri());
            return true;
        case MENU_DELETE_LIST:
            // The provider deletes the list's presets with it; the default list is made again if
            // it was the one deleted.
            getContentResolver().delete(PresetList.getChosenUri(), null, null);
            // Id 1 becomes the chosen list before the loader requeries, so the screen never
            // queries the deleted list.
            PresetList.setChosenId(1);
            PresetList.ensureDefaultList();
            showChosenList();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void chooseList() {
        // This cursor belongs to the dialog, not the loader, and is closed by the dismiss listener
        // below.
        final Cursor lists = getContentResolver().query(PresetList.CONTENT_URI,
                new String[] { PresetList._ID, PresetList.COL_NAME }, null, null, null);
        new AlertDialog.Builder(this)
                .setCursor(lists, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in the cursor. Column 0 is _ID, as projected in
                        // the query.
                        lists.moveToPosition(which);
                        PresetList.setChosenId(lists.getInt(0));
                        showChosenList();
                    }
                }, PresetList.COL_NAME)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A pick dismisses the dialog as well as a cancel does, so the cursor is
                        // closed on every path.
                        lists.close();
                    }
                })
                .show();
    }

    /**
     * Asks for a list name and stores it; an empty name is refused. A null uri makes a new list,
     * which becomes the chosen one; otherwise the list at uri is renamed.
     */
    private void nameList(int title, String name, final Uri uri) {
        final EditText input = new EditText(this);
        input.setText(name);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes a name of only spaces count as empty. The dialog then
                        // closes with nothing stored.
                        String name = input.getText().toString().trim();
                        if (name.isEmpty()) {
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put(PresetList.COL_NAME, name);
                        if (uri == null) {
                            Uri list = getContentResolver().insert(PresetList.CONTENT_URI, values);
                            // The new list's id is parsed from the last segment of the uri insert
                            // returns, e.g. a uri ending in /5 chooses list 5.
                            PresetList.setChosenId(Integer.parseInt(list.getLastPathSegment()));
                        } else {
                            getContentResolver().update(uri, values, null, null);
                        }
                        // Runs after both create and rename, so the title shows the name just
                        // stored.
                        showChosenList();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showChosenList() {
        setTitle(PresetList.getChosenName(this));
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // id is the row's _ID, which the cursor adapter takes from the projected _ID column.
        edit(id);
    }

    private void edit(long id) {
        Intent intent = new Intent(this, PSEditActivity.class);
        // Editing addresses a preset by CONTENT_URI plus its _ID, e.g. id 12 gives a uri ending in
        // /12. Moving, by contrast, addresses presets by uuid.
        intent.setData(Uri.withAppendedPath(Preset.CONTENT_URI, String.valueOf(id)));
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_EDIT, 0, R.string.edit);
        menu.add(0, MENU_DELETE, 0, R.string.delete);
        menu.add(0, MENU_UP, 0, R.string.move_up);
        menu.add(0, MENU_DOWN, 0, R.string.move_down);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is both the list row and the cursor row, so the cursor is positioned on
        // the pressed preset before any case reads it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Cursor c = mAdapter.getCursor();
        c.moveToPosition(info.position);
        switch (item.getItemId()) {
        case MENU_EDIT:
            edit(info.id);
            return true;
        case MENU_DELETE:
            // The provider deletes single presets by uuid only.
            Preset.delete(c.getString(c.getColumnIndex(Preset.COL_UUID)));
            return true;
        case MENU_UP:
            // At row 0 the target is -1, which move rejects, so the top preset stays put.
            move(info.position, info.position - 1);
            return true;
        case MENU_DOWN:
            // At the last row the target equals the count, which move also rejects.
            move(info.position, info.position + 1);
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Renumbers the list's order_factor as 0..n-1 with the rows at from and to swapped (seeded
     * presets may share one order_factor, so swapping two values alone is not enough).
     */
    private void move(int from, int to) {
        Cursor c = mAdapter.getCursor();
        // An out-of-range target writes nothing.
        if (to < 0 || to >= c.getCount()) {
            return;
        }
        ContentValues values = new ContentValues();
        // Walks every row until moveToPosition fails past the end, reusing one ContentValues whose
        // order_factor is overwritten each time. Example, four rows moving 1 to 2: the values
        // written are 0, 2, 1, 3.
        for (int i = 0; c.moveToPosition(i); i++) {
            values.put(Preset.COL_ORDER_FACTOR, i == from ? to : i == to ? from : i);
            // One provider update per preset, each addressed by a uri ending in the row's uuid.
            getContentResolver().update(Uri.withAppendedPath(Preset.CONTENT_URI,
                    c.getString(c.getColumnIndex(Preset.COL_UUID))), values, null, null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same query as the presets panel: the chosen id as the only selection argument, read when
        // the loader is created.
        return new CursorLoader(this, Preset.CONTENT_URI,
                new String[] { Preset._ID, Preset.COL_UUID, Preset.COL_NAME },
                "list_id = ?", new String[] { "" + PresetList.getChosenId() }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
