/*
 * Makes the spanned text measure and draw in one typeface, loaded from assets when the span is
 * built.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text (a note symbol character) in the PMSymbol font.
 */
public class PMSymbolSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    public PMSymbolSpan(Context context) {
        // Each new span reads the font file again; reusing a span avoids that.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/PMSymbol_Regular.ttf");
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Set for measuring as well as drawing, so line widths fit the glyphs drawn.
        paint.setTypeface(mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
