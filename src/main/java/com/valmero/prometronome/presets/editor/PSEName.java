/*
 * Edits the preset name through the standard text dialog, but keeps the value in the editor
 * activity's ContentValues under "name". The value is mirrored into the summary and the action bar
 * title. A TextWatcher on the dialog's EditText keeps the OK button disabled while the text is
 * empty. showDialog sets that state once when the dialog opens.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valmero.prometronome.presets.PSEditActivity;

public class PSEName extends EditTextPreference implements TextWatcher
{
    private PSEditActivity mActivity;
    private EditText       mEditText;

    public PSEName(Context context, AttributeSet attrs)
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
        // Seeds the dialog text and the summary from the values, since nothing is read from
        // SharedPreferences.
        setText(getValue());
        setSummary(getValue());

        super.onBindView(view);
    }

    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText)
    {
        super.onAddEditTextToDialogView(dialogView, editText);

        mEditText = editText;
        // Removing the watcher first keeps it registered only once if the same EditText is passed
        // in again.
        mEditText.removeTextChangedListener(this);
        mEditText.addTextChangedListener(this);
    }

    @Override
    protected void showDialog(Bundle state)
    {
        super.showDialog(state);

        // The watcher fires only on edits, so the initial state is set here after the dialog
        // exists; for example, an empty name opens with OK disabled.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null)
        {
            return;
        }
        if (mEditText == null)
        {
            return;
        }
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        int len = mEditText.getText().toString().length();
        button.setEnabled(len > 0);
    }

    protected String getValue()
    {
        ContentValues values = mActivity.getValues();
        return values.getAsString("name");
    }

    @Override
    protected boolean persistString(String value)
    {
        // The name goes only into the activity's ContentValues. Returning false tells the base
        // class that nothing was written to SharedPreferences.
        mActivity.getValues().put("name", value);
        setSummary(value);
        mActivity.invalidateOptionsMenu();
        
        mActivity.getActionBar().setTitle(value);
        
        return false;
    }

    @Override
    public void afterTextChanged(Editable arg0)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Runs on every text change: OK is enabled only while the text has at least one character.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null)
        {
            return;
        }
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(s.length() > 0);
    }
}
