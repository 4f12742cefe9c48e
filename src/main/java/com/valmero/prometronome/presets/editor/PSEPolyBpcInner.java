/*
 * Edits the inner polyrhythm count, stored as "polyrhythm_bpc_r". Each bind recomputes the allowed
 * range from rhythm mode, note and bpb through Polyrhythm, then clamps the stored value into that
 * range and saves it. Changes to those fields are therefore applied before the dialog opens. The
 * preference is disabled in rhythm mode 0. Every save also refreshes the menu and the activity's
 * polyrhythm title.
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
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.presets.PSEditActivity;
import com.valmero.prometronome.ui.NumberPickerPreference;

public class PSEPolyBpcInner extends NumberPickerPreference
{
    private PSEditActivity mActivity;
    private NumberPicker   mPicker;
    private int            mMax;
    private int            mMin;

    public PSEPolyBpcInner(Context context, AttributeSet attrs)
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
        int rhythmMode = mActivity.getValues().getAsInteger("rhythmMode");
        int note = mActivity.getValues().getAsInteger("note");
        int bpb = mActivity.getValues().getAsInteger("bpb");
        // The bounds are cached for onBindDialogView, so a bind has to happen before the dialog is
        // built.
        mMax = Polyrhythm.getMaxBpc(rhythmMode, note, bpb);
        mMin = Polyrhythm.getMinBpcR(rhythmMode, note, bpb);
        // Example: with a range of 2..6, a stored 9 becomes 6 and a stored 1 becomes 2. The value
        // is saved even when unchanged, which also refreshes the title.
        saveValue(Math.min(Math.max(getValue(), mMin), mMax));

        setSummary(String.valueOf(getValue()));
        setEnabled(rhythmMode != 0);

        super.onBindView(view);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        mPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        // The picker uses the range computed at the last bind.
        mPicker.setMinValue(mMin);
        mPicker.setMaxValue(mMax);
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
                    // Only the positive button saves, and the picker reference is dropped after
                    // it.
                    PSEPolyBpcInner.this.saveValue(mPicker.getValue());
                    dialog.dismiss();
                    mPicker = null;
                }
            }
        });
    }

    protected int getValue()
    {
        ContentValues values = mActivity.getValues();
        return values.getAsInteger("polyrhythm_bpc_r");
    }

    protected void saveValue(int value)
    {
        ContentValues values = mActivity.getValues();
        values.put("polyrhythm_bpc_r", value);
        setSummary(String.valueOf(value));
        mActivity.invalidateOptionsMenu();
        mActivity.reconfigurePolyTitle();
    }

}
