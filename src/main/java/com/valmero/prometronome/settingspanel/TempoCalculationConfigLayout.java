/*
 * Settings block for choosing how tempo is calculated, stored as the boolean preference
 * "key_calculate_tempo_as_bpm", with a thin border that runs around the block and breaks where the
 * label sits. onFinishInflate finds the two buttons, makes each one write its value to the
 * preference, shows the current state and registers for preference changes. The click handlers
 * only write the preference. The button images are swapped by reconfigure, which runs at inflate
 * and from onSharedPreferenceChanged when that key changes. onLayout works out the border
 * coordinates and dispatchDraw strokes them over the children. The listener is removed in
 * onDetachedFromWindow.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.ScreenLayout;
import com.valmero.prometronome.ui.SoundManager;

public class TempoCalculationConfigLayout extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Stroke paint for the border, 2 px wide, created at the end of onFinishInflate.
     */
    private Paint mPaint;

    /**
     * Set in onLayout, in this view's local pixels; the top edge of the border sits at half the
     * label's height, so the line passes through the label's middle.
     */
    private float labelCenterY;

    private float labelLeftX;

    private float labelRightX;

    private float leftMarginX;

    private float rightEdgeX;

    private float bottomEdgeY;

    /**
     * The first child; the top border line is split around it.
     */
    private View mLabel;

    private ImageView mBpmBtn;

    private ImageView mQuarterBtn;

    public TempoCalculationConfigLayout(Context context) {
        super(context);
    }

    public TempoCalculationConfigLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempoCalculationConfigLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must have at least two children, and child 1 must be a group holding the two
        // buttons at indexes 0 and 2.
        ViewGroup btnGroup = (ViewGroup)this.getChildAt(1);
        mBpmBtn = (ImageView)btnGroup.getChildAt(0);
        mQuarterBtn = (ImageView)btnGroup.getChildAt(2);

        mBpmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClick();
                // Writes true here; the button images change only through the preference listener.
                UserPreferences.commitBoolean("key_calculate_tempo_as_bpm", true);
            }
        });

        mQuarterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClick();
                UserPreferences.commitBoolean("key_calculate_tempo_as_bpm", false);
            }
        });

        ((TextView)btnGroup.findViewById(R.id.settings_bpm_bpm_label)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.defaultImageScale() * 26 );
        ((TextView)btnGroup.findViewById(R.id.settings_bpm_quarter_label)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.defaultImageScale() * 22 );

        // Must run after both button fields are assigned, since it sets images on them.
        reconfigure();

        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        // onLayout and dispatchDraw use these, so they must be set before the first layout and
        // draw.
        mLabel = getChildAt(0);
        mPaint = new Paint();
        mPaint.setColor(UiHelper.getColor(com.valmero.prometronome.pay.R.color.block_border));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
    }

    private void reconfigure() {
        // An unset preference counts as true, so the BPM button shows as on by default.
        if (UserPreferences.getBoolean("key_calculate_tempo_as_bpm",
                true)) {
            mBpmBtn.setImageResource(R.drawable.settings_switch_btn_on);
            mQuarterBtn.setImageResource(R.drawable.settings_switch_btn_off);
        } else {
            mBpmBtn.setImageResource(R.drawable.settings_switch_btn_off);
            mQuarterBtn.setImageResource(R.drawable.settings_switch_btn_on);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to other keys are ignored.
        if (key.equals("key_calculate_tempo_as_bpm")) {
            reconfigure();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Both positions are read in window coordinates, and their difference gives the label's x
        // relative to this layout. For example, a layout at x=100 with an 80 px label at x=160
        // gives labelLeftX=50 and labelRightX=150, leaving a 10 px gap on each side of the label.
        int[] myLocation = new int[2];
        int[] labelLocation = new int[2];

        this.getLocationInWindow(myLocation);

        mLabel.getLocationInWindow(labelLocation);

        leftMarginX = (20);
        labelLeftX = labelLocation[0] - myLocation[0] - 10;
        labelRightX = labelLocation[0] - myLocation[0] + mLabel.getWidth() + 10;
        rightEdgeX = (this.getWidth() - 20);
        // Integer division, so an odd height rounds down.
        labelCenterY = (mLabel.getHeight() / 2);
        bottomEdgeY = (this.getHeight() - 20);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Top edge in two segments, with the gap around the label.
        canvas.drawLine(leftMarginX, labelCenterY, labelLeftX, labelCenterY, mPaint);
        canvas.drawLine(labelRightX, labelCenterY, rightEdgeX, labelCenterY, mPaint);

        // Left, bottom and right edges, each running down to 20 px above the bottom.
        canvas.drawLine(leftMarginX, labelCenterY, leftMarginX, bottomEdgeY, mPaint);
        canvas.drawLine(leftMarginX, bottomEdgeY, rightEdgeX, bottomEdgeY, mPaint);
        canvas.drawLine(rightEdgeX, labelCenterY, rightEdgeX, bottomEdgeY, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
