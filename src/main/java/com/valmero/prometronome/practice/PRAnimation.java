/*
 * Runs a 250 ms slide of the practice popup by passing an elapsed fraction from 0 to 1 to every
 * view registered with the singleton. Views add themselves through register. open and close each
 * start their own Handler loop, which recomputes the fraction, calls onOpen or onClose on every
 * participant and re-posts itself until the fraction reaches 1. Both also set
 * UiHelper.currentStatus, and open first hides whichever side panel is shifted.
 */
package com.valmero.prometronome.practice;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.ui.ScreenLayout;

import java.util.ArrayList;

public class PRAnimation {
    private static final int ANIM_DURATION = 250;
    
    private static PRAnimation sInstance;
    
    /**
     * Both loops read this one list, and participants stay in it until release clears it; a view
     * registered twice gets each callback twice.
     */
    private ArrayList<PRPaticipative> mPaticipatives = new ArrayList<PRAnimation.PRPaticipative>();
    
    public static interface PRPaticipative {
        public void onOpen(float percent);
        public void onClose(float percent);
    }
    
    public static PRAnimation getInstance() {
        if (sInstance == null) {
            sInstance = new PRAnimation();
        }
        return sInstance;
    }

    public static void open(Activity ac) {

        final long start = System.currentTimeMillis();
        // The Handler binds to the calling thread's Looper, so open must run on a thread that has
        // one, normally the UI thread, where the callbacks touch views.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Elapsed time over 250 ms, clamped to 1; e.g. 125 ms gives 0.5. The last pass
                // always delivers exactly 1, so participants end in their final position.
                float percent = (float) (System.currentTimeMillis() - start) / ANIM_DURATION;
                if (percent > 1) {
                    percent = 1;
                }
                
                for (PRPaticipative i : getInstance().mPaticipatives) {
                    i.onOpen(percent);
                }
                
                if (percent < 1) {
                    handler.post(this);
                }
            }            
        });
        
        // Close the setting popup first
        View vv = ac.findViewById(R.id.downPanel);
        float dx = vv.getX();
        // The sign of downPanel's x offset tells which panel is out: positive hides settings,
        // negative hides presets, and zero hides neither.
        if (dx > 0) {
            ScreenLayout.hideSettingsPanel(ac);
        } else if (dx < 0){
            ScreenLayout.hidePresetsPanel(ac);
        }
        
        // In any case, we set to this status
        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_POPUP_AUTOMATOR;
    }

    public static void close(Activity ac) {

        final long start = System.currentTimeMillis();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                float percent = (float) (System.currentTimeMillis() - start) / ANIM_DURATION;
                if (percent > 1) {
                    percent = 1;
                }
                
                for (PRPaticipative i : getInstance().mPaticipatives) {
                    i.onClose(percent);
                }
                
                if (percent < 1) {
                    handler.post(this);
                }
            }            
        });
        
        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_NORMAL;
    }
    
    public static void register(PRPaticipative p) {
        getInstance().mPaticipatives.add(p);
    }

    private PRAnimation() {
        super();
    }

    public void release() {
        if (mPaticipatives != null) {
            mPaticipatives.clear();
        }
    }
}
