/*
 * A base layout that draws one BeatBlock per accent of the Rhythm singleton and blinks the
 * matching block for each "EVT_BEAT" local broadcast. The constructor subscribes to beats-per-bar
 * changes, accent changes and preference changes. Attaching adds the beat receiver, and detaching
 * removes all of these. The blocks are first built on the first layout, after the subclass's
 * reconfigureSize. They are rebuilt when the accents, the bar length or the
 * "key_visual_block_switch" preference change. A second preference can suppress blinking for beats
 * in muted bars.
 */
package com.valmero.prometronome.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.blackpixels.BPRelativeLayout;
import com.valmero.prometronome.uppanel.BeatBlock;

import java.util.ArrayList;

public abstract class AbsBlockLayout extends BPRelativeLayout 
		implements Rhythm.OnBeatsPerBarChangeListener, Rhythm.OnAccentChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	BroadcastReceiver beatReceiver;

	/**
	 * The blocks are kept in beat order, so index i is the block for beat i of the bar. The list
	 * stays in step with the children of mBeatBlocksContainer.
	 */
	private ArrayList<BeatBlock> mBeatBlocks = new ArrayList<BeatBlock>();
	private RelativeLayout mBeatBlocksContainer;
	private boolean mHasBlocksConfigurated;
	private boolean mIsMutedBarsVisualEffectDisabled;
	
	public AbsBlockLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered on attach and unregistered on detach.
		beatReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing index falls back to beat 0, and a missing flag to not muted.
				onBeat(intent.getIntExtra("index", 0), intent.getBooleanExtra("is_muted", false));
			}
		};
		Rhythm rhythm = Rhythm.getInstance();
        rhythm.addOnBeatsPerBarChangeListener(this);
        rhythm.addOnAccentChangeListener(this);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        // The preference stores whether muted-bar effects are on (default on), so this field holds
        // the inverse.
        mIsMutedBarsVisualEffectDisabled = !UserPreferences.getBoolean("key_rhythm_trainer_muted_bars_visual_effects", true);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflate(getContext(), R.layout.block_layout, this);
		mBeatBlocksContainer = (RelativeLayout) findViewById(R.id.beat_blocks_container);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(beatReceiver, new IntentFilter("EVT_BEAT"));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Rhythm.getInstance().removeOnBeatsPerBarChangeListener(this);
		Rhythm.getInstance().removeOnAccentChangeListener(this);
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(beatReceiver);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This runs on every layout pass, but setupBlocks builds the blocks only once; later
		// rebuilds come from the listeners.
		setupBlocks();
	}
	
	private void setupBlocks() {
		if (mHasBlocksConfigurated)
			return;
		// The subclass sizing runs before the blocks are created.
		reconfigureSize();
		reconfigBeatBlocks();
		mHasBlocksConfigurated = true;
	}
	
	private void setupVisualBlock() {
	}
	
	protected void reconfigBeatBlocks() {
		
		// The old blocks are removed first, so a rebuild leaves no stale blocks behind and indexes
		// restart at 0.
		for (View b : mBeatBlocks) {
			mBeatBlocksContainer.removeView(b);
		}
		mBeatBlocks.clear();
		
		int containerWidth = mFitable.getWidth();
        ArrayList<Rhythm.Accent> accents = Rhythm.getInstance().getAccentConfig();
        if (accents.size() == 0)
            return;
        int width;
        // Up to three beats each get a quarter of the width; more beats share 80 percent of it.
        // With a width of 800, three accents give a width of 200 and a gap of (800-600)/2 = 100.
        // Four accents give 800/4 = 200 times 0.8 = 160, with a gap of (800-640)/3 = 53.
        if (3 >= accents.size()) {
            width = containerWidth / 4;
        } else {
            width = (int) (containerWidth / accents.size() * 0.8f);
        }
        
        // A single accent would divide by zero here, so its gap is 0 and the lone block sits at
        // the left edge.
        int gap = accents.size() == 1 ? 0 : (containerWidth - width * accents.size()) / (accents.size() - 1);
        
        for (int i = 0; i < accents.size(); i++) {
            BeatBlock v = new BeatBlock(getContext(), i, accents.get(i));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Each block is placed by a left margin of i*(width+gap). With four blocks of 160 and
            // a gap of 53, the last starts at 639 and ends at 799.
            lp.setMargins(i * (width + gap), 0, 0, 0);
            v.setBackgroundColor(getResources().getColor(com.valmero.prometronome.pay.R.color.block_bg));
            mBeatBlocksContainer.addView(v, lp);
            mBeatBlocks.add(v);
        }
	}
	
	protected abstract void reconfigureSize();

	public void onBeat(int beatInBar, boolean isMuted) {
		
		if (mIsMutedBarsVisualEffectDisabled && isMuted) {
			return;
		}
		
		// Beat indexes at or beyond the current block count, such as one sent just before a
		// rebuild, are ignored.
		if (mBeatBlocks.size() > beatInBar) {
			mBeatBlocks.get(beatInBar).blink();
		}
	}

	public void onBeatsPerBarChanged(int beatsPerBar) {
		// post runs the rebuild on the view's UI thread, where views may be added and removed,
		// whatever thread calls the listener.
		post(new Runnable() {
			@Override
			public void run() {
				reconfigBeatBlocks();
			}
		});
	}

	@Override
	public void onMinBeatsPerBarReached() {
	}

	@Override
	public void onMinBeatsPerBarExited() {
	}

	@Override
	public void onMaxBeatsPerBarReached() {
	}

	@Override
	public void onMaxBeatsPerBarExited() {
	}

	@Override
	public void onAccentChanged() {
		post(new Runnable() {
			@Override
			public void run() {
				reconfigBeatBlocks();
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("key_visual_block_switch".equals(key)) {
			// Unlike the Rhythm callbacks, this rebuild is not posted and runs on the thread that
			// delivers the preference change.
			reconfigBeatBlocks();
		} else if (key.equals("key_rhythm_trainer_muted_bars_visual_effects")) {
			mIsMutedBarsVisualEffectDisabled = !UserPreferences.getBoolean("key_rhythm_trainer_muted_bars_visual_effects", true);
		}
	}
}
