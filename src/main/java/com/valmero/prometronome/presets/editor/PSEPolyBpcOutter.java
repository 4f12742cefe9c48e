/*
 * Edits the outer polyrhythm count, stored as "polyrhythm_bpc_l", through a number picker running
 * from 1 to a maximum that Polyrhythm derives from rhythm mode, note and bpb. The editor activity
 * is held only through a SoftReference. Binding, reading and saving check that reference and skip
 * their work once it is empty. The preference is editable only in rhythm mode 1. In mode 2 the
 * value is set to bpb, both on bind and whenever PSEBpb broadcasts EVT_MODIFIED to the receiver
 * registered here; clear() removes that receiver.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.presets.PSEditActivity;
import com.valmero.prometronome.ui.NumberPickerPreference;

import java.lang.ref.SoftReference;

public class PSEPolyBpcOutter extends NumberPickerPreference
{

    /**
     * A soft reference lets the activity be collected; onBindView, getValue and saveValue check
     * get() before use.
     */
    private SoftReference<PSEditActivity> mActivityRef;
    private NumberPicker                  mPicker;
    private int                           mMax;
    /**
     * Current local-broadcast receiver for bpb changes, replaced on every bind.
     */
    BroadcastReceiver                     receiver;

    public PSEPolyBpcOutter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity()
    {
        mActivityRef = new SoftReference<>((PSEditActivity) getContext());
    }

    @Override
    protected void onBindView(View view)
    {
        if (mActivityRef != null && mActivityRef.get() != null)
        {
            int rhythmMode = mActivityRef.get().getValues().getAsInteger("rhythmMode");
            int note = mActivityRef.get().getValues().getAsInteger("note");
            int bpb = mActivityRef.get().getValues().getAsInteger("bpb");
            // Only the maximum is computed; the minimum is fixed at 1.
            mMax = Polyrhythm.getMaxBpc(rhythmMode, note, bpb);
            // Example: with a maximum of 4, a stored 7 is saved as 4 and a stored 0 as 1.
            saveValue(Math.min(Math.max(getValue(), 1), mMax));

            setSummary(String.valueOf(getValue()));

            ContentValues values = mActivityRef.get().getValues();
            int rhythmModePoly = values.getAsInteger("rhythmMode");
            // Only rhythm mode 1 lets the user edit this count.
            setEnabled(rhythmModePoly == 1);

            // in rhythm mode 2 the outer count follows bpb
            if (2 == rhythmModePoly)
            {
                // In mode 2 this replaces the clamped value with bpb, e.g. a bpb of 5 sets the
                // outer count to 5.
                saveValue(values.getAsInteger("bpb"));
            }

            // register for the bpb changed event
            if (receiver != null)
            {
                // Unregistering the previous receiver first keeps a single registration across
                // repeated binds.
                LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance())
                                     .unregisterReceiver(receiver);
            }
            // The receiver is registered on the application-wide LocalBroadcastManager, so it
            // stays active until clear() or the next bind replaces it.
            LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance())
                                 .registerReceiver(receiver = new BroadcastReceiver()
                                 {
                                     @Override
                                     public void onReceive(Context context, Intent intent)
                                     {
                                         ContentValues values =
                                                 mActivityRef.get().getValues();

                                         // The mode is read again at delivery time, so leaving
                                         // mode 2 stops the syncing without unregistering.
                                         if (2 == values.getAsInteger("rhythmMode"))
                                         {
                                             saveValue(values.getAsInteger("bpb"));
                                         }
                                     }
                                 }, new IntentFilter(PSEBpb.EVT_MODIFIED));
        }

        super.onBindView(view);
    }

    public void clear()
    {
        // Logs the activity that the reference still holds, or null once it has been collected.
        LogUtil.d("--psepoly clear::" + String.valueOf(mActivityRef.get()));
        LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance())
                             .unregisterReceiver(receiver);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        mPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        mPicker.setMinValue(1);
        // The maximum comes from the last bind, so the dialog must follow a bind.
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
                    PSEPolyBpcOutter.this.saveValue(mPicker.getValue());
                    dialog.dismiss();
                    mPicker = null;
                }
            }
        });
    }

    protected int getValue()
    {
        // Returns 0 when the activity is no longer available.
        if (mActivityRef != null && mActivityRef.get() != null)
        {
            ContentValues values = mActivityRef.get().getValues();
            return values.getAsInteger("polyrhythm_bpc_l");
        }
        return 0;
    }

    protected void saveValue(int value)
    {
        // Does nothing without the activity; otherwise it updates the summary, the menu and the
        // polyrhythm title in the same way as the inner count.
        if (mActivityRef != null && mActivityRef.get() != null)
        {
            ContentValues values = mActivityRef.get().getValues();

            values.put("polyrhythm_bpc_l", value);
            setSummary(String.valueOf(value));
            mActivityRef.get().invalidateOptionsMenu();
            mActivityRef.get().reconfigurePolyTitle();

        }
    }

}
