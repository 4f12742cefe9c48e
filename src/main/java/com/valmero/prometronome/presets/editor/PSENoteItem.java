/*
 * List row that shows a note symbol in the symbol font. The whole RelativeLayout is made checkable
 * by forwarding every Checkable call to its text1 CheckedTextView, so a choice list can mark the
 * row. The font is loaded when the view is constructed and applied once inflation finishes.
 */
package com.valmero.prometronome.presets.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.valmero.prometronome.baselib.util.FontUtil;

public class PSENoteItem extends RelativeLayout implements Checkable
{
    private CheckedTextView mText1;
    private Typeface        mSymbleFont
                                               = FontUtil.getInstance()
                                                         .getFont("fonts/PMSymbol_Regular.ttf");

    public PSENoteItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The layout must contain a CheckedTextView with id text1. The Checkable methods
        // dereference it, so they work only after inflation.
        mText1 = (CheckedTextView) findViewById(android.R.id.text1);
        mText1.setTypeface(mSymbleFont);
    }

    @Override
    public boolean isChecked()
    {
        return mText1.isChecked();
    }

    @Override
    public void setChecked(boolean checked)
    {
        mText1.setChecked(checked);
    }

    @Override
    public void toggle()
    {
        mText1.toggle();
    }

}
