/*
 * Flashes the camera torch on beats whose index is 0, driven by local "EVT_BEAT" broadcasts that
 * carry "index" and "is_muted" extras. The beat receiver is registered only while the
 * "key_flash_led" preference is true, and it is re-evaluated whenever that preference changes.
 * onResume opens the camera on a background thread and binds its preview to the layout's surface
 * view. onPause releases the camera and unregisters the receiver. A flash starts the preview with
 * torch mode on, and the one-shot preview-frame callback then switches the torch off and stops the
 * preview, so each flash lasts until the first frame arrives.
 */
package com.valmero.prometronome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.UserPreferences;

import java.io.IOException;

public class LedManager extends Handler implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        SurfaceHolder.Callback,
        Camera.PreviewCallback
{
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 100;

    private Activity mActivity;
    private BroadcastReceiver mReceiver;
    private Camera mCam;
    private Camera.Parameters mCamParams;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    /**
     * Each onPause increments this counter. The thread started by onResume captures the value
     * first and drops its work if the value has changed, so a pause that lands during the slow
     * camera open always wins.
     */
    private int mResumeCount;


    public LedManager(Activity activity) {
        // Converts each beat broadcast into an onBeat call. A broadcast without extras counts as
        // index 0 and unmuted, so it still triggers a flash.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int index = intent.getIntExtra("index", 0);
                boolean isMuted = intent.getBooleanExtra("is_muted", false);
                onBeat(index, isMuted);
            }
        };

        mActivity = activity;
        // Listening starts at construction, so toggling the flag can register or unregister the
        // beat receiver even before the first onResume.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void reconfigure() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        if (UserPreferences.getBoolean("key_flash_led", false)) {
            localBroadcastManager.registerReceiver(mReceiver, new IntentFilter("EVT_BEAT"));
        } else {
            localBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Captured on the calling thread before the worker starts, so any onPause after this point is
     * detected by the worker.
     */
    public void onResume() {
        final int resumeCount = mResumeCount;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A camera still held from an earlier resume is reused; a new one is opened only
                // when none is held.
                if (mCam == null) {
                    mSurfaceView = (SurfaceView) mActivity.findViewById(R.id.surfaceview);
                    // Without a surface view in the layout, neither the camera nor the beat
                    // receiver is set up.
                    if (mSurfaceView == null) {
                        return;
                    }
                    mHolder = mSurfaceView.getHolder();
                    mHolder.addCallback(LedManager.this);
                    Camera cam = null;
                    // If the open fails, cam stays null and setup continues, so the receiver is
                    // still registered and each flash beat shows the unavailable toast instead.
                    try {
                        cam = Camera.open();
                    } catch (RuntimeException e) {
                    }
                    // Shares the instance lock with the synchronized onPause, so the counter check
                    // and the camera assignment cannot interleave with a release.
                    synchronized (LedManager.this) {
                        if (resumeCount != mResumeCount) {
                            // Paused while opening: the camera is released and no receiver is
                            // registered.
                            if (cam != null) {
                                cam.release();
                            }
                            return;
                        }
                        mCam = cam;
                        if (mCam != null) {
                            try {
                                // The parameters are read once here; onBeat and onPreviewFrame
                                // change only the flash mode on this cached object and write it
                                // back.
                                mCamParams = mCam.getParameters();
                                mCam.setPreviewDisplay(mHolder);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (RuntimeException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // Registration is also gated on the counter, so a pause that arrives after the
                // camera opens keeps the receiver unregistered.
                synchronized (LedManager.this) {
                    if (resumeCount == mResumeCount) {
                        reconfigure();
                    }
                }

            }
        }).start();
    }

    /**
     * The counter is incremented before anything else so that any in-flight resume thread gives
     * up. The receiver is unregistered whatever the preference is.
     */
    public synchronized void onPause() {
        mResumeCount++;
        if (mCam != null) {
            mCam.stopPreview();
            mCam.release();
            mCam = null;
            mCamParams = null;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    private void onBeat(int index, boolean isMuted) {
        if (isMuted) {
            return;
        }
        // Only beat index 0 flashes; muted beats never flash.
        if (index == 0) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (mCam != null) {
                        try {
                            // The one-shot callback fires on the first frame after startPreview.
                            // That frame's handler turns the torch off again, which bounds the
                            // flash length.
                            mCam.setOneShotPreviewCallback(LedManager.this);
                            mCamParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            mCam.setParameters(mCamParams);
                            mCam.startPreview();
                        } catch (RuntimeException e) {
                        }
                    } else {
                        // The toast has to be posted to the UI thread because this code runs on
                        // the AsyncTask worker.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity,
                                        mActivity.getString(R.string.camera_service_unavailable),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    return null;
                }
            }.execute();
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changes to any other key are ignored.
        if (key.equals("key_flash_led")) {
            reconfigure();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // When the surface is recreated while a camera is held, the preview is re-attached to the
        // new surface.
        mHolder = surfaceHolder;
        if (mCam != null) {
            try {
                mCam.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // With mCam cleared here, the next onResume opens a fresh camera.
        if (mCam != null) {
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
        mHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Runs off the callback thread; it ends the flash that onBeat started by switching to
        // flash-off mode and stopping the preview.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Light off
                    mCamParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCam.setParameters(mCamParams);
                    mCam.stopPreview();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
