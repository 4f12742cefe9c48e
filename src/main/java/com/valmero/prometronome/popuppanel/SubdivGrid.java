/*
 * Grid holding one inflated subdivision item per symbol from SubdivHelper, each tagged with its
 * symbol. After inflation it makes sure a subdivision preference is stored, builds the items and
 * starts listening to preferences. A change to the note preference rebuilds every item, and
 * detaching stops the listening.
 */
package com.valmero.prometronome.popuppanel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.SubdivHelper;
import com.valmero.prometronome.baselib.UserPreferences;

public class SubdivGrid extends GridLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SubdivGrid(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SubdivGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // An absent or empty stored subdivision is replaced by the first symbol, so
        // getSubdivSymbols must return at least one element here.
        if (UserPreferences.getString("key_subdiv", "").equals("")) {
            UserPreferences.commitString(
                    "key_subdiv", SubdivHelper.getSubdivSymbols()[0]);
        }

        reconfigure();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    protected void reconfigure() {
        // Clearing first keeps a rebuild from appending a second set of items.
        this.removeAllViews();
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        final String[] subdivSymbols = SubdivHelper.getSubdivSymbols();
        for (int i = 0; i < subdivSymbols.length; i++) {
            // Inflated with attachToRoot false so the item gets GridLayout params from this
            // parent, then added explicitly; the tag carries the item's symbol.
            final View subdivItem = inflater.inflate(R.layout.subdiv_item, this, false);
            this.addView(subdivItem);
            subdivItem.setTag(subdivSymbols[i]);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored; a changed note key rebuilds the whole item set from the current
        // symbols.
        if (key.equals("key_note")) {
            reconfigure();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
