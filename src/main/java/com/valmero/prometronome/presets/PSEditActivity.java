/*
 * Edits one preset's columns, held in mValues. A null Intent data URI means a new preset filled
 * with defaults; otherwise the row is loaded from the content provider. The PSEditFragment
 * preferences reach the values through getValues. Unsaved edits are detected by comparing
 * mValues.toString() with a snapshot taken at the last load or save, and that comparison enables
 * or dims Save and Revert. Save inserts or updates, and Revert reloads and refreshes the fragment.
 * The polyrhythm category title is rebuilt from rhythmMode each time the fragment resumes.
 */
package com.valmero.prometronome.presets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.SubdivHelper;
import com.valmero.prometronome.presets.editor.PSEAccents;
import com.valmero.prometronome.presets.editor.PSEPolyBpcOutter;

public class PSEditActivity extends Activity {

    /**
     * Null while the preset has not yet been inserted; after the first save it holds the new row's
     * URI.
     */
    private Uri mUri;
    private PSEditFragment mFragment;
    private ContentValues mValues;
    /**
     * String form of mValues at the last load or save, used as the baseline for the modified
     * check.
     */
    private String mPersistedValuesFingerprint;
    /**
     * Set by reconfigurePolyTitle and cleared in onDestroy.
     */
    PSEPolyBpcOutter psePolyBpcOutter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUri = this.getIntent().getData();

        // This must run before the title is set, because the title reads the loaded name.
        reloadValues();

        if (mUri == null) {
            this.getActionBar().setTitle(R.string.new_song);	
        } else {
            this.getActionBar().setTitle(mValues.getAsString("name"));	
        }
        mFragment = new PSEditFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();    
        // Locks the orientation to landscape only when H.isLandScape reports true.
        if (H.isLandScape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }    
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.preset_edit, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Any changed value changes the string form, so modified becomes true.
        boolean modified = !mValues.toString().equals(mPersistedValuesFingerprint); 
        // Save needs a non-empty name plus either unsaved edits or a new preset. For example, an
        // untouched new preset can be saved once; afterwards mUri is set and the snapshot matches,
        // so Save is dimmed.
        boolean saveEnabled = mValues.getAsString("name").length() > 0 && 
                        (modified || mUri == null);
        MenuItem save = menu.findItem(R.id.action_save);
        save.setEnabled(saveEnabled);
        // Alpha 64 of 255 dims a disabled icon to about a quarter of its opacity.
        save.getIcon().setAlpha(saveEnabled ? 255 : 64);

        MenuItem revert = menu.findItem(R.id.action_revert);
        revert.setEnabled(modified);
        revert.getIcon().setAlpha(modified ? 255 : 64);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_revert:
            // Revert discards edits by reloading, redraws the preference views and recomputes
            // which menu items are enabled.
            reloadValues();
            mFragment.reload();
            invalidateOptionsMenu();
            return true;
        case R.id.action_save:
            if (mUri == null) {
                // The returned URI is kept so later saves update this row instead of inserting
                // another one.
                mUri = this.getContentResolver().insert(Preset.CONTENT_URI, mValues);
            } else {
                this.getContentResolver().update(mUri, mValues, null, null);
            }
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
            // A new snapshot clears the modified state, so Save and Revert stay dimmed until the
            // next edit.
            mPersistedValuesFingerprint = mValues.toString();
            invalidateOptionsMenu();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void reloadValues() {
        // A new object replaces the old one, so anything holding the earlier reference must call
        // getValues again after a revert.
        mValues = new ContentValues(9);

        if (mUri == null) {
            // New preset with default values
            mValues.put("name", this.getString(R.string.new_song));
            mValues.put("bpb", 4);
            mValues.put("note", 4);
            mValues.put("tempo", 120);
            // Accent pattern built by joining ordinals, one per beat: a down beat followed by
            // three up beats, matching bpb 4.
            mValues.put("acc", ""+Rhythm.Accent.DOWN.ordinal()+Rhythm.Accent.UP.ordinal()+Rhythm.Accent.UP.ordinal()+Rhythm.Accent.UP.ordinal());
            mValues.put("subdiv", SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[0]);
            mValues.put("rhythmMode", 0);
            mValues.put("polyrhythm_bpc_l", 4);
            mValues.put("polyrhythm_bpc_r", 3);
            // list_id is set only for new presets; the query below does not read it, so an update
            // never changes a preset's list.
            mValues.put("list_id", PresetList.getChosenId());
            mValues.put("bars", 4);
        } else {
            Cursor cursor = this.getContentResolver().query(
                            mUri,
                            new String[]{
                                            "name",
                                            "tempo",
                                            "note",
                                            "bpb",
                                            "acc",
                                            "rhythmMode",
                                            "subdiv",
                                            "polyrhythm_bpc_l",
                                            "polyrhythm_bpc_r",
                                            "bars"
                                            }, 
                            null, null, null);
            // When the row cannot be read, the activity finishes and returns before the snapshot
            // is taken.
            if (cursor == null) {
                finish();
                return;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                finish();
                return;
            }

            // Copies each column of the current row into mValues under the same names.
            DatabaseUtils.cursorRowToContentValues(cursor, mValues);
            cursor.close();
        }
        mPersistedValuesFingerprint = mValues.toString();
    }

    public ContentValues getValues() {
        return mValues;
    }

    public void reconfigurePolyTitle() {
        PreferenceCategory polypref =
                        (PreferenceCategory) mFragment.findPreference("pse_poly_config");
        // The method returns quietly when the fragment has no pse_poly_config category.
        if (polypref == null)
            return;
        // Expects the category's second preference to be a PSEPolyBpcOutter.
        psePolyBpcOutter = (PSEPolyBpcOutter) polypref.getPreference(1);
        // Mode 0 shows the disabled title. Mode 1 uses the stored left count with "BEAT", and mode
        // 2 uses bpb as the left count with "BAR". For example, mode 2 with bpb 4 and a right
        // count of 3 formats 4, 3, "BAR". Any other mode leaves the title unchanged.
        switch (mValues.getAsInteger("rhythmMode")) {
        case 0:
            polypref.setTitle(R.string.pse_polyrhythm_title_disabled);
            break;
        case 2: {
            int bpb = mValues.getAsInteger("bpb");
            int l = bpb;
            int r = mValues.getAsInteger("polyrhythm_bpc_r");
            polypref.setTitle(this.getString(R.string.pse_polyrhythm_title, l, r, "BAR"));
            break;
        } 

        case 1: {
            int l = mValues.getAsInteger("polyrhythm_bpc_l");
            int r = mValues.getAsInteger("polyrhythm_bpc_r");
            polypref.setTitle(this.getString(R.string.pse_polyrhythm_title, l, r, "BEAT"));
            break;
        }
        }
    }

    public static class PSEditFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.edit_preset);

        }

        @Override
        public void onResume() {
            super.onResume();
            ((PSEditActivity)getActivity()).reconfigurePolyTitle();
        }

        public void reload() {
            // Notifying the root adapter makes each preference rebind its view against the
            // reloaded values.
            ListAdapter la = this.getPreferenceScreen().getRootAdapter();
            if(la instanceof BaseAdapter) {
                ((BaseAdapter)la).notifyDataSetChanged();
            }
        }
    }

    /**
     * Forwards a radio button click to the pse_accents preference, which must exist in the
     * fragment.
     */
    public void onAccRadioButtonClicked(View view) {
        PSEAccents prefAcc;
        prefAcc = (PSEAccents) mFragment.findPreference("pse_accents");
        prefAcc.onRadioButtonClicked(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only set if reconfigurePolyTitle found the category.
        if (psePolyBpcOutter != null) {
            psePolyBpcOutter.clear();
        }

    }
}
