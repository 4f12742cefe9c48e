/*
 * Picks the active sound set from a dialog listing the tone_names array and passes the choice to
 * WavHelper, which also supplies the current set for the summary. List positions and set numbers
 * are offset: set 0 sits at the end of the list and set n at position n − 1. getNameIndex and
 * getWavIndexFromNameIndex convert between them in each direction.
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
import com.valmero.prometronome.WavHelper;

public class STTone extends DialogPreference {

    private String[] mNames;

    public STTone(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();
        mNames = res.getStringArray(R.array.tone_names);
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
                        // Converts the list position back to a set number before passing it to
                        // WavHelper.
                        WavHelper.setWavSet(getWavIndexFromNameIndex(which));
                        dialog.dismiss();
                        updateSummary();
                    }
                });
    }

    private void updateSummary() {
        super.setSummary(mNames[getNameIndex()]);
    }

    // Wav set 0 is listed last; the others are shifted down by one.
    private int getNameIndex() {
        int toneIndex = WavHelper.getCurrentWavSet();
        if (toneIndex == 0) {
            return mNames.length - 1;
        } else {
            return --toneIndex;
        }
    }

    /**
     * Inverse of getNameIndex: with five names, position 4 gives set 0 and position 1 gives set 2.
     * Incrementing the parameter changes only the local copy.
     */
    private int getWavIndexFromNameIndex(int nameIndex) {
        if (mNames.length - 1 == nameIndex) {
            return 0;
        } else {
            return ++nameIndex;
        }
    }
}
