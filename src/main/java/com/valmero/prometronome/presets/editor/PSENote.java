/*
 * Lets the user choose the preset's note value from six choices, the powers of two 1 through 32,
 * stored as "note" in the editor activity's ContentValues. Tapping an entry saves at once and
 * closes the dialog. Saving also writes the matching symbol to "subdiv". Each entry and the
 * summary show the note's symbol in the symbol font, followed by its number.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.Note;
import com.valmero.prometronome.presets.PSEditActivity;
import com.valmero.prometronome.ui.PMSymbolSpan;

public class PSENote extends DialogPreference
{
    private PSEditActivity mActivity;

    public PSENote(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity()
    {
        super.onAttachedToActivity();

        mActivity = (PSEditActivity) getContext();
    }

    @Override
    protected void onBindView(View view)
    {
        updateSummary();

        super.onBindView(view);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);

        Spannable[] span = new Spannable[6];
        for (int i = 0; i < span.length; i++)
        {
            // i from 0 to 5 gives 1, 2, 4, 8, 16 and 32.
            int note = (int) Math.pow(2, i);
            span[i] = buildSpanableForNote(note);
        }

        // Removing the positive button leaves tapping an item as the only way to save. The
        // initially checked row is Note.noteToIndex of the stored note.
        builder.setPositiveButton(null, null).setSingleChoiceItems(span,
                Note.noteToIndex(getValue()), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PSENote.this.saveValue(Note.indexToNote(which));
                        dialog.dismiss();
                    }
                });
    }

    protected int getValue()
    {
        ContentValues values = mActivity.getValues();
        return values.getAsInteger("note");
    }

    protected void saveValue(int value)
    {
        ContentValues values = mActivity.getValues();
        values.put("note", value);
        updateSummary();
        // "subdiv" is derived from the note on every save, so the two keys change together.
        values.put("subdiv", Note.asChar(value));
        mActivity.invalidateOptionsMenu();
    }

    private void updateSummary()
    {
        super.setSummary(buildSpanableForNote(getValue()));
    }

    private Spannable buildSpanableForNote(int note)
    {
        // For note 8 the text is the symbol followed by " : 8". Both spans cover only index 0, so
        // only the leading symbol character gets the symbol font and large size.
        Spannable text = new SpannableString(Note.asChar(note) + " : " + note);
        text.setSpan(new PMSymbolSpan(getContext()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextAppearanceSpan textSpan =
                new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Large);
        text.setSpan(textSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
