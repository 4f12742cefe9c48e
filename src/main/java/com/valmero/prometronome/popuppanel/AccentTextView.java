/*
 * Clickable text cell for one beat's accent, drawn with the symbol font. The constructor stores
 * the accent, note value and beat index and renders once. Each click moves the accent one step
 * through a fixed cycle, reports it to the Rhythm singleton by beat index and re-renders the color
 * and character.
 */
package com.valmero.prometronome.popuppanel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valmero.prometronome.H;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.Rhythm.Accent;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.pay.R;

public class AccentTextView extends TextView implements View.OnClickListener {
    private Accent mAccent;
    private int mNote;
    private int mIndex;

    public AccentTextView(Context context, Accent accent, int note, int index) {
        super(context);
        mAccent = accent;
        mNote = note;
        mIndex = index;

        setTypeface(FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf"));

        reconfigure();
        setOnClickListener(this);
    }

    protected void reconfigure() {
        int color;

        // Down beats and mutes get their own colors, while UP and MID share the highlight color.
        switch (mAccent) {
            case DOWN:
                color = H.getColor(R.color.down_beat);
                break;
            case MUTE:
                color = H.getColor(R.color.block_gray);
                break;
            default:
                color = H.getColor(R.color.block_highlight);
                break;
        }

        setTextColor(color);
        setText(getCharFor(mAccent, mNote));
    }

    @Override
    public void onClick(View v) {
        // The cycle is DOWN, MUTE, UP, MID and back to DOWN.
        switch (mAccent) {
            case DOWN: mAccent = Accent.MUTE; break;
            case MUTE: mAccent = Accent.UP; break;
            case UP: mAccent = Accent.MID; break;
            case MID: mAccent = Accent.DOWN; break;
        }

        Rhythm.getInstance().updateAccentForBeat(mIndex, mAccent);

        reconfigure();
    }

    public static String getCharFor(Accent accent, int note){
        // The base character is the digit for log2(note) + 1, so note 4 gives "3". DOWN and MID
        // shift that character up by 25 codes, so "3" becomes "L". MUTE swaps in a fixed character
        // for each of the notes 1, 2, 4, 8, 16 and 32, and any other note keeps the digit; UP
        // always keeps the digit.
        String ascii = (int)(Math.log(note) / Math.log(2) + 1) + "";

        switch (accent) {
            case DOWN:
            case MID:
                ascii = (char) (ascii.charAt(0) + 16 + 9) + "";
                break;
            case MUTE:
                switch (note) {
                    case 1: ascii = "0"; break;
                    case 2: ascii = "7"; break;
                    case 4: ascii = "8"; break;
                    case 8: ascii = "9"; break;
                    case 16: ascii = "/"; break;
                    case 32: ascii = ";"; break;
                }
                break;
        }
        return ascii;
    }
}
