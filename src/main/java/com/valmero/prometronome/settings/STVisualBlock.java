/*
 * Chooses the visual block display from the visual_modes array in a single-choice dialog. The
 * choice is stored as two UserPreferences values: the on/off flag key_visual_block_switch and the
 * int key_visual_block_mode. The first four list entries select modes 1 to 4 with the flag on; any
 * later entry only clears the flag and leaves the last mode stored. getNameIndex reverses this
 * mapping for both the preselected item and the summary.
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

public class STVisualBlock extends DialogPreference {

    /**
     * Entry order must match the mapping in onClick and getNameIndex; the last entry stands for
     * off.
     */
    private String[] mNames;

    public STVisualBlock(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();
        mNames = res
                .getStringArray(R.array.visual_modes);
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
                        // Name indices 0-3 map to block modes 1-4; any later entry turns the block off.
                        UserPreferences
                                .commitBoolean(
                                        "key_visual_block_switch",
                                        true);
                        // The flag is already set to true above, so picking a mode turns the block
                        // on; the default branch undoes that for the off entry.
                        switch (which) {
                        case 0:
                            UserPreferences.commitInt(
                                    "key_visual_block_mode",
                                    1);
                            break;
                        case 1:
                            UserPreferences.commitInt(
                                    "key_visual_block_mode",
                                    2);
                            break;
                        case 2:
                            UserPreferences.commitInt(
                                    "key_visual_block_mode",
                                    3);
                            break;
                        case 3:
                            UserPreferences.commitInt(
                                    "key_visual_block_mode",
                                    4);
                            break;
                        // Leaves key_visual_block_mode untouched; only the flag records the off
                        // choice.
                        default:
                            UserPreferences
                                    .commitBoolean(
                                            "key_visual_block_switch",
                                            false);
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
        // Both defaults favour mode 4 with the block on, so position 3 is shown until something is
        // stored. For example, flag on with mode 2 gives position 1, and flag off gives the last
        // position whatever the mode.
        if (UserPreferences.getBoolean(
                "key_visual_block_switch", true)) {
            switch (UserPreferences.getInt(
                    "key_visual_block_mode",
                    4)) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            // Any stored mode other than 1 to 3, including 4, shows as position 3.
            default:
                return 3;
            }
        } else {
            return mNames.length - 1;
        }
    }
}
