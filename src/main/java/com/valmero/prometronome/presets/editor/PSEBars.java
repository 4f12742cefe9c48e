/*
 * Edits the preset's bar count with a number picker limited to 1..500. It reads and writes "bars"
 * in the editor activity's ContentValues rather than in SharedPreferences. The summary shows the
 * current count. OK stores the picked value, updates the summary and refreshes the options menu.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.presets.PSEditActivity;
import com.valmero.prometronome.ui.NumberPickerPreference;

public class PSEBars extends NumberPickerPreference
{
    private PSEditActivity mActivity;
    private NumberPicker   mPicker;

    public PSEBars(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity()
    {
        mActivity = (PSEditActivity) getContext();
    }

    @Override
    protected void onBindView(View view)
    {
        // The summary is refreshed from the values before the base class binds it.
        setSummary(String.valueOf(getValue()));

        super.onBindView(view);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        // mPicker exists only while the dialog is shown; it is set here and cleared after OK.
        mPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        mPicker.setMinValue(1);
        mPicker.setMaxValue(500);
        mPicker.setValue(getValue());
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    // Only the positive button saves, so any other way of closing the dialog
                    // leaves "bars" unchanged.
                    PSEBars.this.saveValue(mPicker.getValue());
                    dialog.dismiss();
                    mPicker = null;
                }
            }
        });
    }

    protected int getValue()
    {
        ContentValues values = mActivity.getValues();
        // This value is unboxed, so "bars" must hold an integer.
        return values.getAsInteger("bars");
    }

    protected void saveValue(int value)
    {
        mActivity.getValues().put("bars", value);
        setSummary(String.valueOf(value));
        mActivity.invalidateOptionsMenu();
    }
}
