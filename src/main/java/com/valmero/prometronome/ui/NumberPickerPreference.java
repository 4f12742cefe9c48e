package com.valmero.prometronome.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.valmero.android.prometronome.R;

/**
 * A dialog preference whose content is the number_picker_dialog layout (a NumberPicker with id
 * number_picker). Subclasses set its range, read it and store the value.
 */
public class NumberPickerPreference extends DialogPreference {

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.number_picker_dialog);
    }
}
