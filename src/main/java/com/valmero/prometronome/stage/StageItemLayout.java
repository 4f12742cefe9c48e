/*
 * A list row for a stage song that shows five text fields in one font over a highlight background,
 * and switches between a chosen and an unchosen look. onFinishInflate must run before setChoosed,
 * because setChoosed uses the views it looks up. Choosing fades the highlight in to ALPHA_NORMAL
 * over 250 ms and turns the text black; unchoosing fades it out and restores the stage item text
 * color.
 */
package com.valmero.prometronome.stage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.baselib.util.FontUtil;

public class StageItemLayout extends RelativeLayout {
	//active or inactive
	private boolean choosed = false;
	/**
	 * Target alpha of the highlight background when the row is chosen; it is public, static and
	 * not final, so changing it affects the next fade-in of every row.
	 */
	public static float ALPHA_NORMAL = 0.4f;
	
	public int positionInCursor;
	public View hlBGView;
	private TextView tvID;
	private TextView tvTS;
	private TextView tvBars;
	private TextView tvBpm;
	private TextView tvTitle;
	
	public StageItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Typeface font = FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf");
		tvID = (TextView)findViewById(R.id.song_id);
		tvTS = (TextView)findViewById(R.id.song_ts);
		tvBars = (TextView)findViewById(R.id.song_bars);
		tvBpm = (TextView)findViewById(R.id.song_bpm);
		tvTitle = (TextView)findViewById(R.id.song_title);
		tvID.setTypeface(font);
		tvTS.setTypeface(font);
		tvBars.setTypeface(font);
		tvBpm.setTypeface(font);
		tvTitle.setTypeface(font);
		
		hlBGView = this.findViewById(R.id.stage_item_bg);
	}

	public boolean getChoosed() {
		return choosed;
	}

	public void setChoosed(boolean t) {
		// Returns early when the state is unchanged, so repeated calls with the same value neither
		// restart the fade nor reset the colors.
		if(choosed == t) {
			return;
		}
		// The early return means t differs from choosed here, so testing the old value is the same
		// as testing t: false means the row is becoming chosen.
		if (!choosed) {
			//when selected, show the highlight bg view
			ObjectAnimator animAlpha = ObjectAnimator.ofFloat(hlBGView, "alpha", ALPHA_NORMAL).setDuration(250);//create animator
			animAlpha.start();
			//when selected, text color BLACK
			tvID.setTextColor(Color.BLACK);
			tvTS.setTextColor(Color.BLACK);
			tvBars.setTextColor(Color.BLACK);
			tvBpm.setTextColor(Color.BLACK);
			tvTitle.setTextColor(Color.BLACK);
		}else {
			ObjectAnimator animAlpha = ObjectAnimator.ofFloat(hlBGView, "alpha", .0f).setDuration(250);//create animator
			animAlpha.start();
			//when not selected, use the stage item text color
			tvID.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.stage_item_text));
			tvTS.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.stage_item_text));
			tvBars.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.stage_item_text));
			tvBpm.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.stage_item_text));
			tvTitle.setTextColor(H.getColor(com.valmero.prometronome.pay.R.color.stage_item_text));
		}
		// Stored last, because the branch above reads the old value.
		choosed=t;
	}
}
