/*
 * Lets the user pick an accent for each beat of the preset being edited, and writes the result to
 * the editor activity's shared ContentValues under "acc". On each bind the accent string is loaded
 * into mAccents, one element per character. The inner Adapter draws one row of four radio buttons
 * per beat from that array. Radio clicks change mAccents in place. OK joins the array back into
 * "acc", and Cancel reloads it from the values, which drops the edits. The "note" value is read
 * alongside so that each row shows the accent symbols for the current note.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.Rhythm.Accent;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.popuppanel.AccentTextView;
import com.valmero.prometronome.presets.PSEditActivity;

public class PSEAccents extends DialogPreference
{
    /**
     * Editor activity; its getValues() holds the preset fields that this preference reads and
     * writes.
     */
    private PSEditActivity mActivity;
    private Typeface       mFont;
    /**
     * Working copy of the accents, one single-character string per beat holding an Accent ordinal;
     * it stays null until the first bind.
     */
    private String[]       mAccents;
    /**
     * Note value from the preset, passed to AccentTextView.getCharFor so the button symbols match
     * it.
     */
    private int            mNote;
    private Adapter        mAdapter;

    public PSEAccents(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity()
    {
        super.onAttachedToActivity();

        // The cast throws unless the hosting context is a PSEditActivity.
        mActivity = (PSEditActivity) getContext();
        mAdapter = new Adapter();
        // Symbol font, applied only to the radio buttons of newly inflated rows.
        mFont = FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf");
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        // Reloading on every bind picks up changes made to "acc" elsewhere before the dialog
        // opens, such as PSEBpb trimming or extending it.
        reconfigureAcc();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);

        // The rows carry their own radio buttons, so the list gets no item listener, and both
        // dialog buttons are routed to onClick below.
        builder.setSingleChoiceItems(mAdapter, 0, null)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // Joining with an empty separator restores the one-character-per-beat format, e.g.
                // ["0","2","1"] becomes "021". Invalidating the menu lets the activity refresh its
                // actions for the changed preset.
                ContentValues values = mActivity.getValues();
                values.put("acc", TextUtils.join("", mAccents));
                mActivity.invalidateOptionsMenu();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel discards the in-dialog edits by rebuilding mAccents from the unchanged
                // "acc".
                reconfigureAcc();
                break;
        }
        dialog.dismiss();
    }

    private void reconfigureAcc()
    {
        ContentValues values = mActivity.getValues();

        mAccents =
                values.getAsString("acc").split("(?!^)");// split Char one by one
        // This value is unboxed, so "note" must be present in the values.
        mNote = values.getAsInteger("note");
    }

    /**
     * Records the accent chosen for one beat. Unchecked events return early, so only the newly
     * selected button writes.
     */
    public void onRadioButtonClicked(View view)
    {
        final boolean checked = ((RadioButton) view).isChecked();
        if (!checked)
        {
            return;
        }

        View container = (View) view.getParent();
        // The beat index is the Integer tag that getView sets on the radios view, which must be
        // the button's direct parent.
        int n = (Integer) container.getTag();
        switch (view.getId())
        {
            case R.id.acc_down:
                // The ordinal is stored as a string so that the join in onClick rebuilds the digit
                // string.
                mAccents[n] = String.valueOf(Accent.DOWN.ordinal());
                break;
            case R.id.acc_mid:
                mAccents[n] = String.valueOf(Accent.MID.ordinal());
                break;
            case R.id.acc_up:
                mAccents[n] = String.valueOf(Accent.UP.ordinal());
                break;
            case R.id.acc_mute:
                mAccents[n] = String.valueOf(Accent.MUTE.ordinal());
                break;
        }
    }

    /**
     * Supplies the dialog's single-choice list from mAccents, with one row per beat and the beat
     * position as the item id.
     */
    private class Adapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Returns zero rows until reconfigureAcc has filled mAccents.
            return mAccents == null ? 0 : mAccents.length;
        }

        @Override
        public Accent getItem(int position)
        {
            // Each element is one digit, parsed and used as an index into Accent.values(); for
            // example "2" selects the third constant.
            int n = Integer.parseInt(mAccents[position]);
            return Accent.values()[n];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // size and font are set only on freshly inflated rows
            final boolean inflated = convertView == null;
            if (convertView == null)
            {
                convertView =
                        mActivity.getLayoutInflater().inflate(
                                R.layout.preset_acc_edit_li, parent, false);
            }

            View radiongroup = convertView.findViewById(R.id.radios);
            // The tag is set on every call because a recycled row may now stand for a different
            // beat.
            radiongroup.setTag(position);

            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            // Labels are 1-based, so position 0 shows beat 1.
            String beatN = getContext().getString(R.string.beat_n, position + 1);
            text.setText(beatN);

            RadioButton down = (RadioButton) convertView.findViewById(R.id.acc_down);
            RadioButton mid = (RadioButton) convertView.findViewById(R.id.acc_mid);
            RadioButton up = (RadioButton) convertView.findViewById(R.id.acc_up);
            RadioButton mute = (RadioButton) convertView.findViewById(R.id.acc_mute);

            if (inflated)
            {
                down.setTextSize(34);
                mid.setTextSize(34);
                up.setTextSize(34);
                mute.setTextSize(34);

                down.setTypeface(mFont);
                mid.setTypeface(mFont);
                up.setTypeface(mFont);
                mute.setTypeface(mFont);
            }

            // The symbols depend on mNote, so they are set on every call rather than only when a
            // row is inflated.
            down.setText(AccentTextView.getCharFor(Accent.DOWN, mNote));
            mid.setText(AccentTextView.getCharFor(Accent.MID, mNote));
            up.setText(AccentTextView.getCharFor(Accent.UP, mNote));
            mute.setText(AccentTextView.getCharFor(Accent.MUTE, mNote));

            down.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.down_beat));
            mid.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.block_highlight));
            up.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.block_highlight));
            mute.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.block_gray));

            // Any accent other than DOWN, MID or UP checks the mute button.
            switch (getItem(position))
            {
                case DOWN:
                    down.setChecked(true);
                    break;
                case MID:
                    mid.setChecked(true);
                    break;
                case UP:
                    up.setChecked(true);
                    break;
                case MUTE:
                default:
                    mute.setChecked(true);
                    break;
            }

            return convertView;
        }
    }
}
