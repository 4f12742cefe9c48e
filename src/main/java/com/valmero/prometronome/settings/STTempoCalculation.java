/*
 * Toggles the boolean key_calculate_tempo_as_bpm through a two-item single-choice dialog whose
 * labels come from string resources. True maps to list index 0 and false to index 1. The same
 * mapping drives both the dialog's preselected item and the summary text.
 */
package com.valmero.prometronome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.UserPreferences;

public class STTempoCalculation extends DialogPreference {

    private String[] mNames;

    public STTempoCalculation(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();
        // Order matters: index 0 is the label for true and index 1 the label for false, matching
        // getNameIndex.
        mNames = new String[] {
                res.getString(R.string.as_bpm),
                res.getString(R.string.as_quarter)
        };
    }

    @Override
    protected void onBindView(View view) {
        updateSummary();
        super.onBindView(view);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        builder.setPositiveButton(null, null);
        builder.setSingleChoiceItems(mNames, getNameIndex(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 stores true; any other index stores false.
                        switch (which) {
                        case 0:
                            UserPreferences.commitBoolean(
                                    "key_calculate_tempo_as_bpm",
                                    true);
                            break;
                        default:
                            UserPreferences.commitBoolean(
                                    "key_calculate_tempo_as_bpm",
                                    false);
                            break;
                        }
                        dialog.dismiss();
                        updateSummary();
                    }
                });
    }

    private void updateSummary() {
        super.setSummary(mNames[getNameIndex()]);
    }

    private int getNameIndex() {
        // Defaults to true, so before any choice is stored the first label is shown and
        // preselected; for example, a stored false gives index 1.
        return UserPreferences.getBoolean(
                "key_calculate_tempo_as_bpm", true) ? 0 : 1;
    }
}
