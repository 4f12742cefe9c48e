/*
 * Draws one of three LED bitmaps at a fixed offset and switches between them on local broadcasts.
 * "EVT_BEAT" selects the muted or playing image from the intent's "is_muted" extra, and "evt_stop"
 * restores the normal image. Visibility follows the "key_rhythm_trainer" preference, read at
 * construction and on every preference change. Receivers are registered on attach and removed on
 * detach; the preference listener is registered in the three-argument constructor and removed on
 * detach. Bitmap and paint are always swapped as a pair, so each image is drawn with its own
 * drawable's paint.
 */
package com.valmero.prometronome.uppanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;

public class TrainerLed extends ImageView implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** notice: varies by devices between tablet and mobile phone! */
    private static float NORMAL_X;
    /** notice: varies by devices between tablet and mobile phone! */
    private static float NORMAL_Y;
    static {
        // Both values are truncated through an int cast before being stored as floats, so the
        // offset falls on whole pixels. With a ratio product of 1.0 they are 180 and 91, or 218
        // and 110 after the division by 0.8255208F.
        if(H.isTablet()) {
            NORMAL_X = (int) (180 * L.imageDisplayToSourceRatio() * L.normalImageScale()
                    / 0.8255208F);
            NORMAL_Y = (int) (91 * L.imageDisplayToSourceRatio() * L.normalImageScale()
                    / 0.8255208F);
        } else {
            NORMAL_X = (int) (180 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            NORMAL_Y = (int) (91 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        }
    }

    private Bitmap mNormalBitmap;
    private Paint mNormalPaint;
    private Bitmap mPlayingBitmap;
    private Paint mPlayingPaint;
    private Bitmap mMutedBitmap;
    private Paint mMutedPaint;
    
    private Bitmap mCurBitmap;
    private Paint mCurPaint;
    
    private Matrix mMatrix;

    public TrainerLed(Context context) {
        super(context);
    }
    
    public TrainerLed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TrainerLed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Each drawable is cast to BitmapDrawable, so these resources must be bitmaps; only each
        // drawable's bitmap and paint are kept.
        BitmapDrawable normal = (BitmapDrawable) getResources().getDrawable(R.drawable.trainer_led);
        mNormalBitmap = normal.getBitmap();
        mNormalPaint = normal.getPaint();
        
        BitmapDrawable playing = (BitmapDrawable) getResources().getDrawable(R.drawable.trainer_led_play);
        mPlayingBitmap = playing.getBitmap();
        mPlayingPaint = playing.getPaint();
        
        BitmapDrawable muted = (BitmapDrawable) getResources().getDrawable(R.drawable.trainer_led_mute);
        mMutedBitmap = muted.getBitmap();
        mMutedPaint = muted.getPaint();
        
        // Starts in the normal state, the same state that "evt_stop" restores.
        mCurBitmap = mNormalBitmap;
        mCurPaint = mNormalPaint;
        
        mMatrix = getImageMatrix();
        // The scale is applied before the translation, so NORMAL_X and NORMAL_Y are screen pixels
        // and are not scaled.
        mMatrix.postScale(L.normalImageScale(), L.normalImageScale());
        mMatrix.postTranslate(NORMAL_X, NORMAL_Y);
        
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        
        reconfigure();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only mCurBitmap is drawn through mMatrix, followed by
        // L.drawGuide on the same canvas.
        canvas.drawBitmap(mCurBitmap, mMatrix, mCurPaint);
        L.drawGuide(canvas);
    }
    
    BroadcastReceiver beatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "is_muted" extra reads as false, which shows the playing image.
            onBeat(intent.getBooleanExtra("is_muted", false));
        }
    };
    
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCurBitmap = mNormalBitmap;
            mCurPaint = mNormalPaint;
            
            // postInvalidate only schedules a redraw and may be called from any thread.
            postInvalidate();
        }
    };
    
    private void onBeat(boolean isMuted) {
        if (isMuted) {
            mCurBitmap = mMutedBitmap;
            mCurPaint = mMutedPaint;
        } else {
            mCurBitmap = mPlayingBitmap;
            mCurPaint = mPlayingPaint;
        }
        
        postInvalidate();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Every key triggers reconfigure, which rereads only "key_rhythm_trainer".
        reconfigure();
    }

    private void reconfigure() {
        boolean enabled = UserPreferences.getBoolean(
                "key_rhythm_trainer",
                false);
        // The default of false hides the LED when the key is unset; GONE rather than INVISIBLE
        // means the hidden LED takes no layout space.
        if (enabled) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	
    	LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(getContext());
    	// The filters match action strings exactly, including case, so senders must use "EVT_BEAT"
    	// and "evt_stop" as written.
    	broadcastMgr.registerReceiver(beatReceiver, new IntentFilter("EVT_BEAT"));
    	broadcastMgr.registerReceiver(stopReceiver, new IntentFilter("evt_stop"));
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    	
    	LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(beatReceiver);
    	LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
    }
}
