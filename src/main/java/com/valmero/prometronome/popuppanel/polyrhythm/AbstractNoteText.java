/*
 * Draws a row of note glyphs for one side of a polyrhythm, with optional tuplet numbers above it,
 * from a beat count and note value that subclasses supply. reconfigure builds the glyph string and
 * fills mSuperscripts and mShouldDrawSupLine, and onDraw reads that state after the text itself is
 * drawn. reconfigure first runs after inflation, where the symbol font and text size are set and
 * the preference listener is registered; the listener is removed on detach.
 */
package com.valmero.prometronome.popuppanel.polyrhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valmero.prometronome.H;
import com.valmero.prometronome.Note;
import com.valmero.prometronome.Polyrhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.L;

import java.util.ArrayList;

public abstract class AbstractNoteText extends TextView
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Numbers drawn above the notes, one per equal-width slot across the view; when empty, onDraw
     * adds nothing to the text.
     */
    private ArrayList<Integer> mSuperscripts;
    private Paint mSupPaintS;
    private Paint mSupPaintM;
    private Paint mSupLinePaint;
    /**
     * When true, the medium paint is used and each number gets bracket lines; otherwise the small
     * paint is used with no lines.
     */
    private boolean mShouldDrawSupLine;

    public AbstractNoteText(Context context) {
        super(context);
    }

    public AbstractNoteText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mSuperscripts = new ArrayList<>();
        mSupPaintS = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSupPaintS.setColor(H.getColor(R.color.block_highlight));
        mSupPaintS.setTextSize(
                L.popupPanelImageScale() * 12);
        mSupPaintS.setTextAlign(Paint.Align.CENTER);

        mSupPaintM = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSupPaintM.setColor(H.getColor(R.color.block_highlight));
        mSupPaintM.setTextSize(
                L.popupPanelImageScale() * 14);
        mSupPaintM.setTextAlign(Paint.Align.CENTER);

        mSupLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSupLinePaint.setColor(H.getColor(R.color.block_highlight));
        mSupLinePaint.setStyle(Paint.Style.STROKE);
    }

    //region Lifecycle

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setTypeface(FontUtil.getInstance().getFont("fonts/PMSymbol_Regular.ttf"));
        setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                L.popupPanelImageScale() * 44
        );

        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        reconfigure();
    }

    protected void reconfigure() {
        mSuperscripts.clear();
        mShouldDrawSupLine = false;

        String str = "";
        int bpc = getPolyBeats();
        float unit;
        float raw;

        // In bar mode the string depends on how bpc relates to key_bpb (default 4): equal counts
        // give one joined group; a power-of-two bpb splits bpc into groups sized by
        // getBeatsPerGroup; otherwise a power-of-two ratio bpc / bpb gives groups of that ratio,
        // so bpb 3 and bpc 6 give three groups of 2, while any other ratio, such as bpb 3 and bpc
        // 5, gives one group of 5.
        if (Polyrhythm.isBarMode()) {
            int bpb = UserPreferences.getInt("key_bpb", 4);
            if (bpb == bpc) {
                str += Note.getCombineNoteString(getPolyNote(), bpc);
            } else if (1 == bpb || 2 == bpb || 4 == bpb || 8 == bpb || 16 == bpb) {
                int gpc = Polyrhythm.getBeatsPerGroup(bpc);
                for (int i = 0; i < bpc; i += gpc) {
                    str += Note.getCombineNoteString(getPolyNote(), gpc);
                }
            } else {
                float adj = (float) bpc / bpb;
                // Group by the ratio when it is a power of 2
                if (2 == adj || 4 == adj || 8 == adj || 16 == adj) {
                    int multi = bpc / bpb;
                    for (int i = 0; i < bpc; i += multi) {
                        str += Note.getCombineNoteString(getPolyNote(), multi);
                    }
                } else {
                    str += Note.getCombineNoteString(getPolyNote(), bpc);
                }
            }
            // For example bpb 3 with Note.asInt() at 4 gives raw 0.75.
            raw = (float) bpb / Note.asInt(); // whole note, half note, etc
        } else {
            int gpc = Polyrhythm.getBeatsPerGroup(bpc);
            for (int i = 0; i < bpc; i += gpc) {
                str += Note.getCombineNoteString(getPolyNote(), gpc);
            }
            raw = 1f / Note.asInt(); // single note size, in whole note
        }
        // For example in beat mode with Note.asInt() at 4, raw is 0.25; bpc 3 gives a unit of
        // about 0.083, not a power of two, so the superscript 3 is set, while bpc 4 gives 0.0625
        // and none.
        unit = raw / bpc; // smallest beat unit, size, in whole note

        // A beat unit that is not a power of 2 gets a superscript
        if (unit != 1f && unit != 0.5f && unit != 0.25f && unit != 0.125f
                && unit != 0.0625f && unit != 0.03125f) {
            setSup(bpc);
            if (getPolyNote() <= 4) {
                enableSupLine();
            }
        }

        // raw is a power of two here, so raw / bpc is never one for bpc 12, 10 or 6; these cases
        // therefore only replace the single number set above, keeping the line flag, so bpc 6 with
        // raw 0.25 shows 3 twice instead of 6.
        if ((0.0625f == raw) || (0.125f == raw) || (0.25f == raw) || (0.5f == raw)
                || (1f == raw) || (2f == raw) || (4f == raw) || (8f == raw)
                || (16f == raw)) {
            switch (bpc) {
                case 12:
                    setMultiSup(3, 4);
                    break;
                case 10:
                    setMultiSup(5, 2);
                    break;
                case 6:
                    setMultiSup(3, 2);
                    break;
                default:
                    break;
            }
        }

        setText(str);
    }

    /**
     * Replaces any earlier numbers with one, drawn centred across the whole width.
     */
    protected void setSup(int uniSup) {
        mSuperscripts.clear();
        mSuperscripts.add(uniSup);
    }

    /**
     * Replaces any earlier numbers with count copies of uniSup, each centred in its own equal
     * slot.
     */
    protected void setMultiSup(int uniSup, int count) {
        mSuperscripts.clear();
        for (int i = 0; i < count; ++i) {
            mSuperscripts.add(uniSup);
        }
    }

    protected void enableSupLine() {
        mShouldDrawSupLine = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mSuperscripts.isEmpty()) {
            return;
        }

        Paint paint;
        float baseLine;
        // Integer slot width; with 3 numbers on a 100-pixel view each slot is 33 wide.
        int w = getWidth() / mSuperscripts.size();
        if (mShouldDrawSupLine) {
            paint = mSupPaintM;
            baseLine = L.popupPanelImageScale() * 18;
            // Each slot gets a bracket: a short tick inset 6 scaled units from each slot edge,
            // running from 12 to 16 units down, and a top line from the tick to 10 units short of
            // the slot centre, leaving a gap for the number.
            for (int i = 0; i < mSuperscripts.size(); ++i) {
                int left = w * i;
                float x1 = left + L.popupPanelImageScale() * 6;
                float y1 = 12 * L.popupPanelImageScale();
                float y2 = L.popupPanelImageScale() * 16;
                float x = w / 2 + left;
                float x2 = x - L.popupPanelImageScale() * 10;
                canvas.drawLine(x1, y1, x1, y2, mSupLinePaint);
                canvas.drawLine(x1, y1, x2, y1, mSupLinePaint);
                x1 = left + w - L.popupPanelImageScale() * 6;
                x2 = x + L.popupPanelImageScale() * 10;
                canvas.drawLine(x1, y1, x1, y2, mSupLinePaint);
                canvas.drawLine(x1, y1, x2, y1, mSupLinePaint);
            }
        } else {
            paint = mSupPaintS;
            baseLine = L.popupPanelImageScale() * 16;
        }
        // Each number is centred in its slot on the baseline chosen above.
        for (int i = 0; i < mSuperscripts.size(); ++i) {
            canvas.drawText(
                    String.valueOf(mSuperscripts.get(i)),
                    w * i + w / 2, baseLine, paint
            );
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    //endregion

    protected abstract int getPolyBeats();

    protected abstract int getPolyNote();
}
