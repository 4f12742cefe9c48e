/*
 * Lets the user choose between the two polyrhythm modes of a preset by reading and writing the
 * integer "rhythmMode" in the editing activity's values. Value 1 is shown as "on beat", 2 as "on
 * bar", and any other value as "none". The row is disabled while the value is 0, so PSEPolyrhythm
 * has to switch polyrhythm on before a mode can be picked here. A tap in the dialog saves the mode
 * at once, updates the summary, and asks the activity to rebuild its options menu and poly title.
 * onAttachedToActivity must run before the first bind or dialog, because it sets mActivity and
 * fills the adapter.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.presets.PSEditActivity;

public class PSEPolyMode extends DialogPreference {

    private PSEditActivity mActivity;
    private ArrayAdapter<String> mAdapter;

    public PSEPolyMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        // The context is cast straight to PSEditActivity, so any other host activity throws
        // ClassCastException here.
        mActivity = (PSEditActivity) getContext();

        // The row order is fixed: position 0 is "on bar" and position 1 is "on beat". The click
        // switch and getChosenIndex both depend on that order.
        mAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_single_choice);
        mAdapter.add(mActivity.getString(R.string.on_bar));
        mAdapter.add(mActivity.getString(R.string.on_beat));
    }

    /**
     * 顯示當前取值
     */
    @Override
    protected void onBindView(View view) {
        setSummary(getValueAsString());
        // Only mode 0 disables the row. Modes 1 and 2 both leave it enabled.
        setEnabled(getValue() != 0);

        super.onBindView(view);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // With the positive button removed, tapping a row is the only way to commit a choice.
        // Cancelling leaves the value as it was.
        builder.setPositiveButton(null, null);
        builder.setSingleChoiceItems(
                mAdapter,
                getChosenIndex(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // item 0 is "on bar" (mode 2), item 1 is "on beat" (mode 1)
                        switch (which) {
                            case 0:
                                saveValue(2);
                                break;
                            case 1:
                                saveValue(1);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 取得當前值
     */
    protected int getValue() {
        return mActivity.getValues().getAsInteger("rhythmMode");
    }

    protected String getValueAsString() {
        int resId = R.string.none;
        switch (getValue()) {
            case 1:
                resId = R.string.on_beat;
                break;
            case 2:
                resId = R.string.on_bar;
                break;
        }
        return getContext().getResources().getString(resId);
    }

    protected int getChosenIndex() {
        // Modes 0 and 2 both preselect row 0, and mode 1 preselects row 1. So for example a value
        // of 0 opens the dialog with "on bar" already checked.
        return (getValue() == 0 || getValue() == 2) ? 0 : 1;
    }

    protected void saveValue(int value) {
        mActivity.getValues().put("rhythmMode", value);
        setSummary(getValueAsString());
        mActivity.invalidateOptionsMenu();
        mActivity.reconfigurePolyTitle();
    }
}
