/*
 * A switch for the boolean preference key_flash_led; on devices without a camera flash, its whole
 * row is hidden during layout. Turning it on by sliding must pass two gates. The first is a pro
 * check that opens the purchase flow. The second is a CAMERA permission check that may show an
 * explanation dialog, and only after both does the slide go through. The displayed state is loaded
 * from the preference when the local broadcast evt_after_create arrives. The receiver for it is
 * registered in the three-argument constructor and unregistered on detach.
 */
package com.valmero.prometronome.settingspanel;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.PermissionUtil;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.ui.AbstractSwitch;

public class FlashLedOnBeatSwitch extends AbstractSwitch
{
    /**
     * Kept so that the same instance can be unregistered in onDetachedFromWindow.
     */
    BroadcastReceiver createReceiver;
    public FlashLedOnBeatSwitch(Context context)
    {
        super(context);
    }

    public FlashLedOnBeatSwitch(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FlashLedOnBeatSwitch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // The state is not set here but when evt_after_create arrives. Any later broadcast sets it
        // again from the preference, both on and off.
        LocalBroadcastManager.getInstance(context).registerReceiver(createReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	boolean toggled = UserPreferences.getBoolean("key_flash_led", false);
            	if(toggled)
            		instantOn();
            	else
            		instantOff();
            }
        }, new IntentFilter("evt_after_create"));
    }
    
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	// Runs on every layout pass. It hides the parent, so the parent must be a View. The row's
    	// siblings move up at a posted layout request, as one made inside this pass is dropped.
    	if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) == false){
			// no led on this device
			((View)getParent()).setVisibility(View.GONE);
			post(getParent()::requestLayout);
		}
		super.onLayout(changed, l, t, r, b);
    }

    /**
     * Returns true only when the user is pro and CAMERA is already granted. Every other path
     * returns false, after starting either the purchase flow or the permission dialog.
     */
    protected boolean onSlidedOn()
    {
    	if(PayHelper.getInstance().hasPro() == false)
    	{
    		PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_FLASH_VIBRATE);
    		return false;
    	}
    	
    	int checkSelfPermission= ContextCompat.checkSelfPermission(this.getContext(),
				Manifest.permission.CAMERA);
		if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
			if(getContext() instanceof MainActivity) {
				// The dialog title is the app name followed by the camera-permission title string.
				StringBuffer title = new StringBuffer();
				String temp = ProMetronomeApplication.getInstance().getResString(R.string.permission_camera_title);
				title.append(ProMetronomeApplication.getInstance().getResString(com.mobile.auth.R.string.app_name))
						.append(temp);
				String content = ProMetronomeApplication.getInstance().getResString(R.string.permission_camera_content);
				PermissionUtil.showPermissionDialog(getContext(), title.toString(), content,
						new PermissionUtil.PermissionDialogListener() {
							@Override
							public void onClick(boolean continuing) {
								// On continue, asks the system for CAMERA with request code 100,
								// which the activity's permission result will carry. On cancel,
								// only a toast is shown.
								if (continuing) {
									ActivityCompat.requestPermissions((MainActivity) getContext(),
											new String[]{Manifest.permission.CAMERA},
											100);
								} else {
									Toast.makeText(getContext(), R.string.flash_led_permission,Toast.LENGTH_SHORT).show();
								}
							}
						});
			}else{
				// The dialog and the permission request need MainActivity; with any other context,
				// only an error is logged.
				Log.e("LEDSWitch","not a main activity");
			}
			return false;
		}
    	
        return true;
    }

    protected void onTurnedOff()
    {
    	super.onTurnedOff();
        // The preference is committed after the base class has handled the change; onTurnedOn
        // below does the same with true.
        UserPreferences.commitBoolean("key_flash_led", false);
    }

    protected void onTurnedOn()
    {
    	super.onTurnedOn();
        UserPreferences.commitBoolean("key_flash_led", true);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this.getContext())
            .unregisterReceiver(createReceiver);
    }
}
