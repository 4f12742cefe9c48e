/*
 * Digital-style counter that shows the current beats per minute from Rhythm; for example, a tempo
 * of 120 is displayed as the text 120. It loads its font and registers as a preference listener
 * once, at inflation. It refreshes whenever key_tempo changes and unregisters on detach.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.blackpixels.BPTextView;

public class TempoText extends BPTextView
                implements SharedPreferences.OnSharedPreferenceChangeListener {

        public TempoText(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected void onFinishInflate() {
                super.onFinishInflate();
                // The font is loaded from the given asset path through FontUtil before the first
                // text is set.
                setTypeface(FontUtil.getInstance().getFont("fonts/ds_digital.ttf"));
                reconfigure();
                UserPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        private void reconfigure() {
                // Posted so the text is set from the view's message queue after the current
                // callback returns, including when this is called during inflation before attach.
                post(new Runnable() {

                        @Override
                        public void run() {
                                TempoText.this.setText(String.valueOf(Rhythm.getInstance().getBeatsPerMin()));
                        }
                });
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                if (key.equals("key_tempo")) {
                        reconfigure();
                }
        }

        @Override
        protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
}
