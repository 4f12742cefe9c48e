/*
 * Title text that shows the name of the chosen preset list and opens preset management when
 * tapped. It watches two sources: a content observer on the chosen list's URI, and a shared
 * preference listener that re-targets that observer when the chosen list changes. Either event
 * rereads the name, and both registrations made after inflation are removed when the view leaves
 * the window.
 */
package com.valmero.prometronome.presets;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.blackpixels.BPTextView;

public class PSTitleText extends BPTextView implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener {

	private ContentObserver mContentObserver = 
			new ContentObserver(getHandler()) {
    	@Override
    	public void onChange(boolean selfChange, final Uri uri) {
    		onConfigureText();
    	}

    	@Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }		
	};
	
	public PSTitleText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
    	Typeface typeface = FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf");
    	setTypeface(typeface);
		
		onConfigureUri();
		UserPreferences.registerOnSharedPreferenceChangeListener(this);
		setOnClickListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
		
        getContext().getApplicationContext().getContentResolver().
        	unregisterContentObserver(mContentObserver);
	}
	
	private void onConfigureUri() {
		ContentResolver resolver = getContext().getApplicationContext().getContentResolver();
		// Unregistering first keeps the observer on only the current chosen URI, so a switch of
		// list stops updates from the old one.
		resolver.unregisterContentObserver(mContentObserver);
		// With descendants off, only changes notified on exactly this URI reach the observer.
		resolver.registerContentObserver(PresetList.getChosenUri(), false, mContentObserver);
		onConfigureText();
	}
	
	private void onConfigureText() {
		post(new Runnable() {

			@Override
			public void run() {
				Uri uri = PresetList.getChosenUri();
				Cursor cursor = getContext().getContentResolver().query(
						uri, 
						new String[] { "name" }, 
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int idx = cursor.getColumnIndex("name");
						// If the provider's projection does not name the column "name", the first
						// column is read instead.
						if (idx == -1)
							idx = 0;
						
						setText(cursor.getString(idx));
					}
					cursor.close();
				}				
			}
			
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only the chosen-list preference triggers a re-target; other keys are ignored.
		if (key.equals("com.valmero.prometronome.x.pref_chosen")) {
			onConfigureUri();
		}
		
	}

	@Override
	public void onClick(View view) {
        // Non-Pro users are sent to the purchase flow for presets instead of the management
        // screen.
        if (PayHelper.getInstance().hasPro()) {
            getContext().startActivity(
                    new Intent(getContext(), PSManageActivity.class));
        }
        else {
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_PRESETS);
        }
	}

}
