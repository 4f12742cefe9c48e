/*
 * Shows the music stream volume as one of five level images. A tap opens the system volume control
 * without changing the level. A content observer on the system settings URI is live only while the
 * view is attached. It re-reads the volume on each settings change and posts a redraw when the
 * value differs from the last one it saw.
 */
package com.valmero.prometronome.downpanel;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class VolIndicator extends ImageView implements View.OnClickListener {

    public static final int WIDTH = (int) (ScreenLayout.imageDisplayToSourceRatio() * 74.0F * ScreenLayout.normalImageScale());
    public static final int HEIGHT = (int) (ScreenLayout.imageDisplayToSourceRatio() * 86.0F * ScreenLayout.normalImageScale());

    private AudioManager mAudioManager;
    private ContentObserver mVolChangeObserver;

    public VolIndicator(Context context) {
        super(context);
    }

    public VolIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mVolChangeObserver = new ContentObserver(getHandler()) {
            // Seeded when the observer is built, so a first settings change that leaves the volume
            // unchanged causes no redraw.
            int mPrevVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                final int currVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Any change under Settings.System fires this, so the comparison drops changes
                // that leave the music volume equal.
                if (currVol != mPrevVol) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            reconfigure();
                        }
                    });
                }
                mPrevVol = currVol;
            }
        };
        setOnClickListener(this);
        // Sets the initial image before any observer callback can arrive.
        reconfigure();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Maps the volume to an image by fractions of the maximum. With a maximum of 15, 0 gives image
     * 0, 1-3 image 1, 4-7 image 2, 8-11 image 3 and 12-15 image 4.
     */
    private void reconfigure() {
        int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int imageId;
        if (0 == vol) {
            imageId = R.drawable.ic_vol_indicator_0;
        } else if (0.25 * maxVol > vol) {
            imageId = R.drawable.ic_vol_indicator_1;
        } else if (0.5 * maxVol > vol) {
            imageId = R.drawable.ic_vol_indicator_2;
        } else if (0.75 * maxVol > vol) {
            imageId = R.drawable.ic_vol_indicator_3;
        } else {
            imageId = R.drawable.ic_vol_indicator_4;
        }
        setImageResource(imageId);
    }

    @Override
    public void onClick(View v) {
        // ADJUST_SAME leaves the level alone; FLAG_SHOW_UI only makes the system show its volume
        // control.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Watches the whole Settings.System tree, descendants included, through the application
        // context. onDetachedFromWindow undoes this.
        getContext().getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mVolChangeObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getApplicationContext().getContentResolver().unregisterContentObserver(mVolChangeObserver);
    }
}
