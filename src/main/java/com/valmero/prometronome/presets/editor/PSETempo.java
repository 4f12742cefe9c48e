/*
 * Edits a preset's "tempo" integer with a NumberPicker shown in a dialog, reading and writing the
 * editing activity's values. The summary shows the stored number. Only the OK button commits: it
 * saves the picker value, updates the summary and invalidates the activity's menu. Closing the
 * dialog any other way keeps the old tempo.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.presets.PSEditActivity;
import com.valmero.prometronome.ui.NumberPickerPreference;

public class PSETempo extends NumberPickerPreference {

    private PSEditActivity mActivity;
    private NumberPicker mPicker;

    public PSETempo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity() {
        mActivity = (PSEditActivity) getContext();
    }

    @Override
    protected void onBindView(View view) {
        setSummary(String.valueOf(getValue()));
        super.onBindView(view);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        // The bounds are set before setValue, because NumberPicker clamps to its current range. A
        // stored tempo outside 10 to 500 shows as the nearest bound, for example 600 shows as 500.
        mPicker.setMinValue(10);
        mPicker.setMaxValue(500);
        mPicker.setValue(getValue());
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    saveValue(mPicker.getValue());
                    dialog.dismiss();
                    // The picker reference is cleared after saving. onBindDialogView looks it up
                    // again each time the dialog opens.
                    mPicker = null;
                }
            }
        });
    }

    protected int getValue() {
        return mActivity.getValues().getAsInteger("tempo");
    }

    protected void saveValue(int value) {
        mActivity.getValues().put("tempo", value);
        setSummary(String.valueOf(value));
        mActivity.invalidateOptionsMenu();
    }
}
