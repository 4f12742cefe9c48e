/*
 * Button that lets Pro users save a preset by name into the currently chosen preset list. A click
 * checks the Pro flag, then either shows a dialog with a name field and passes the typed text to
 * Preset.saveAs, or sends the user to the purchase flow for the presets feature.
 */
package com.valmero.prometronome.presets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.ui.ScreenLayout;

public class PSSaveBtn extends PSButton {

	public PSSaveBtn(Context context) {
		super(context);
	}
    
    public PSSaveBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public PSSaveBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(View v) {
        if (PayHelper.getInstance().hasPro()) {
    		Context context = getContext();
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		// The cast requires the button to live in an Activity context; a non-Activity context
    		// would throw ClassCastException here.
    		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
    		Resources resources = context.getResources();
    		View layout = inflater.inflate(
    				R.layout.create_preset_dialog, null);
    		
    		// Padding of 20 is scaled by the default image scale, so a scale of 1.5 gives 30
    		// pixels on every side.
    		int padding = (int)(ScreenLayout.defaultImageScale() * 20); 
    		layout.setPadding(padding, padding, padding, padding);
    		
    		builder.setView(layout)
    			.setTitle(resources.getString(R.string.save_to, 
    					PresetList.getChosenName(getContext())))
    			.setPositiveButton(R.string.save, 
    					new DialogInterface.OnClickListener() {
    				@Override
                    public void onClick(DialogInterface dialog, int id) {
    					// The field is looked up through the dialog when Save is pressed, so the
    					// text typed by that moment is read; an empty field is passed on
    					// unchanged.
    					EditText nameInput = (EditText)((AlertDialog)dialog).findViewById(
 							R.id.create_preset_name_input);
    					String name = nameInput.getText().toString();
    					Preset.saveAs(name);
    				}
    			})
    			.setNegativeButton(
    					com.valmero.prometronome.pay.R.string.cancel, null);
    		AlertDialog dlg = builder.create();
    		dlg.show();
    		// Called after show so the dialog's window exists before the keyboard is requested for
    		// it.
    		CommonUtil.displayKeyboardFor(dlg);
        }
        else {
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_PRESETS);
        }
	}
}
