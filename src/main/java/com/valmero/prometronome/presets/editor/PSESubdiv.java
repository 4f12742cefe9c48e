/*
 * Shows and edits a preset's subdivision symbol, the string "subdiv", and draws it in a symbol
 * font loaded from an asset. The symbols offered depend on the preset's "note" value. Each bind
 * rebuilds the list through reconfigureNote, so a changed note shows up the next time the row is
 * drawn. The row is enabled only while "rhythmMode" is 0. Picking an item saves it at once,
 * updates the summary and invalidates the activity's menu. onAttachedToActivity must run before
 * binding, because reconfigureNote fills the adapter it creates.
 */
package com.valmero.prometronome.presets.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmero.prometronome.SubdivHelper;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.presets.PSEditActivity;

import java.util.Arrays;

public class PSESubdiv extends DialogPreference {

    private PSEditActivity mActivity;
    private String[] mSubdivSyms;
    private Adapter mAdapter;
    /**
     * The font is loaded once per instance when the preference is built. Both the summary and
     * every dialog row use it, so the stored strings appear as symbols.
     */
    private Typeface mSymbleFont = FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf");

    public PSESubdiv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        mActivity = (PSEditActivity) getContext();
        mAdapter = new Adapter();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);
        TextView summaryTV = (TextView) view.findViewById(android.R.id.summary);
        // The summary text is the symbol itself, so it gets the large style and the symbol font.
        // This is done after super.getView because the summary TextView only exists once that view
        // has been inflated or reused.
        summaryTV.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
        summaryTV.setTypeface(mSymbleFont);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        // reconfigureNote has to run before super.onBindView. onPrepareDialogBuilder reads
        // mSubdivSyms, which stays null until the first bind.
        reconfigureNote();
        setEnabled(mActivity.getValues().getAsInteger("rhythmMode") == 0);
        super.onBindView(view);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setPositiveButton(null, null);
        builder.setSingleChoiceItems(
                mAdapter,
                Arrays.asList(mSubdivSyms).indexOf(getValue()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter holds the entries of mSubdivSyms in the same order, so the
                        // tapped position maps straight to the symbol that gets stored.
                        saveValue(mAdapter.getItem(which));
                        dialog.dismiss();
                    }
                });
    }

    protected String getValue() {
        return mActivity.getValues().getAsString("subdiv");
    }

    protected void saveValue(String value) {
        mActivity.getValues().put("subdiv", value);
        setSummary(value);
        mActivity.invalidateOptionsMenu();
    }

    private void reconfigureNote() {
        int note = mActivity.getValues().getAsInteger("note");
        // Notes 1, 2, 4, 8 and 16 each pick their own table. Any other value, 32 included, falls
        // through to the NOTE32 table.
        switch (note) {
            case 1:
                mSubdivSyms = SubdivHelper.SUB_DIV_SYM_FOR_NOTE1;
                break;
            case 2:
                mSubdivSyms = SubdivHelper.SUB_DIV_SYM_FOR_NOTE2;
                break;
            case 4:
                mSubdivSyms = SubdivHelper.SUB_DIV_SYM_FOR_NOTE4;
                break;
            case 8:
                mSubdivSyms = SubdivHelper.SUB_DIV_SYM_FOR_NOTE8;
                break;
            case 16:
                mSubdivSyms = SubdivHelper.SUB_DIV_SYM_FOR_NOTE16;
                break;
            default:
                mSubdivSyms = SubdivHelper.SUB_DIV_SYM_FOR_NOTE32;
                break;
        }

        setSummary(getValue());
        // The list is cleared before the current table is added, so repeated binds replace the
        // rows instead of appending copies.
        mAdapter.clear();
        mAdapter.addAll(mSubdivSyms);
    }

    private class Adapter extends ArrayAdapter<String> {
        public Adapter() {
            super(PSESubdiv.this.getContext(), android.R.layout
                    .simple_list_item_single_choice);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // The style and font are set only when a row view is newly inflated. A recycled view
            // keeps the styling it got then. The cast works because the single-choice layout's
            // root is a TextView.
            if (convertView == null) {
                TextView t = (TextView) v;
                t.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
                t.setTypeface(mSymbleFont);
            }

            return v;
        }
    }
}
