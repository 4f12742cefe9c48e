/*
 * Edits the preset's beats per bar (1..16), stored as "bpb" in the editor activity's
 * ContentValues. Saving also resizes the "acc" accent string to one character per beat. It then
 * broadcasts EVT_MODIFIED locally so that dependent preferences, such as PSEPolyBpcOutter, can
 * follow the new value.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.presets.PSEditActivity;
import com.valmero.prometronome.ui.NumberPickerPreference;

public class PSEBpb extends NumberPickerPreference
{
    /**
     * Local broadcast action sent after every save; PSEPolyBpcOutter registers a receiver for it.
     */
    public static final String EVT_MODIFIED = CommonUtil.prefix("modified", PSEBpb.class);

    private PSEditActivity mActivity;
    private NumberPicker   mPicker;

    public PSEBpb(Context context, AttributeSet attrs)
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
        setSummary(String.valueOf(getValue()));

        super.onBindView(view);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        // The picker range matches the 1..16 beats that the accent string is resized to.
        mPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        mPicker.setMinValue(1);
        mPicker.setMaxValue(16);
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
                    // Only the positive button saves and broadcasts.
                    PSEBpb.this.saveValue(mPicker.getValue());
                    dialog.dismiss();
                    mPicker = null;
                }
            }
        });
    }

    protected int getValue()
    {
        ContentValues values = mActivity.getValues();
        return values.getAsInteger("bpb");
    }

    protected void saveValue(int value)
    {
        ContentValues values = mActivity.getValues();
        values.put("bpb", value);
        setSummary(String.valueOf(value));
        String acc = values.getAsString("acc");
        int currentBpb = acc.length();
        // Example: with an "acc" of length 4, choosing 3 keeps the first three characters,
        // choosing 6 appends two UP ordinals, and choosing 4 leaves it unchanged.
        if (currentBpb > value) {
            // fewer beats: drop the accents beyond the new count
            values.put("acc", acc.substring(0, value));
        } else if (acc.length() < value) {
            // more beats: give each added beat an UP accent
            StringBuffer newAcc = new StringBuffer(acc);
            // The bound uses the length of the original acc, which does not grow as newAcc is
            // appended to.
            for (int i = 0; i < value - acc.length(); i++) {
                newAcc.append(Rhythm.Accent.UP.ordinal());
            }
            values.put("acc", newAcc.toString());
        }
        // The broadcast goes out after "bpb" and "acc" are both updated, so receivers read the new
        // values.
        mActivity.invalidateOptionsMenu();

        // Notify listeners that bpb changed
        LocalBroadcastManager.getInstance(getContext())
                             .sendBroadcast(new Intent(EVT_MODIFIED));
    }
}
