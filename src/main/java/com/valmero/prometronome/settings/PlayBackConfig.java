/*
 * Offers a single-choice dialog of bar counts 0 through 16. It stores the picked count under
 * key_count_in_bar in UserPreferences and shows the stored count as the preference summary. The
 * stored int also serves as the index into the label array, so reading and writing need no
 * conversion.
 */
package com.valmero.prometronome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.baselib.UserPreferences;

public class PlayBackConfig extends DialogPreference {

    private String[] mNames;

    public PlayBackConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        context.getResources();
        // Seventeen labels, 0 to 16; label i is the text of count i, so a stored value is its own
        // list index.
        mNames = new String[17];
        for (int i = 0; i < mNames.length; i++) {
            mNames[i] = String.valueOf(i);
        }
    }

    @Override
    protected void onBindView(View view) {
        updateSummary();
        super.onBindView(view);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // With no positive button, tapping an item commits the choice and dismisses the dialog at
        // once.
        builder.setPositiveButton(null, null);
        builder.setSingleChoiceItems(mNames, getNameIndex(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserPreferences.commitInt(
                                "key_count_in_bar", which);
                        dialog.dismiss();
                        updateSummary();
                    }
                });
    }

    private void updateSummary() {
        super.setSummary(mNames[getNameIndex()]);
    }

    private int getNameIndex() {
        return UserPreferences.getInt("key_count_in_bar", 0);
    }
}
