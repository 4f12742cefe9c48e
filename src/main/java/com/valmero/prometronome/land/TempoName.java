/*
 * Text view that shows the current tempo's name from Rhythm and refreshes it whenever the
 * key_tempo preference changes. It listens to UserPreferences only while attached. It refreshes on
 * inflate and again on attach, so the text is current when the view appears.
 */
package com.valmero.prometronome.land;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.DinProTextView;

public class TempoName extends DinProTextView
                implements SharedPreferences.OnSharedPreferenceChangeListener {

        public TempoName(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected void onFinishInflate() {
                super.onFinishInflate();
                reconfigure();
        }

        @Override
        protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                UserPreferences.registerOnSharedPreferenceChangeListener(this);
                reconfigure();
        }

        @Override
        protected void onDetachedFromWindow() {
                UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
                super.onDetachedFromWindow();
        }

        private void reconfigure() {
                // Posting defers setText to the view's message queue. If it is posted before the
                // view is attached, it runs once attachment happens.
                post(new Runnable() {

                        @Override
                        public void run() {
                                TempoName.this.setText(Rhythm.getInstance().getTempoName());
                        }
                });
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                // Only key_tempo triggers a refresh; changes to any other preference leave the
                // text as it is.
                if (key.equals("key_tempo")) {
                        reconfigure();
                }
        }
}
