/*
 * Settings block for the rhythm trainer: a LinearLayout that mirrors several UserPreferences keys
 * into its child views. It collapses to its header row or expands to full height when the trainer
 * flag flips. onFinishInflate looks up the children, loads the stored values and registers for
 * preference changes; the first onLayout records the frame geometry and the full and header
 * heights, then applies the current on or off state. onSharedPreferenceChanged sends each key to
 * the view it drives, enable and disable animate height and bottom padding by reposting a
 * Runnable, and dispatchDraw strokes a border around the block while the trainer is on. The
 * listener registered on inflate is removed on detach.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class RhythmTrainerConfigLayout extends LinearLayout implements OnSharedPreferenceChangeListener
{
    public RhythmTrainerConfigLayout( Context context )
    {
        super( context );
    }

    public RhythmTrainerConfigLayout( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public RhythmTrainerConfigLayout( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }


    /**
     * Rows holding the fixed play-bar and mute-bar counts; changeRandomView hides both while
     * random mode is on.
     */
    LinearLayout mMuteLayout;
    LinearLayout mPlayLayout;

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Stroke paint for the border frame drawn in dispatchDraw: 2 px wide, in the block_border
        // colour.
        mPaint = new Paint();
        mPaint.setColor( UiHelper.getColor( R.color.block_border ) );
        mPaint.setStyle( Style.STROKE );
        mPaint.setStrokeWidth(2);

        mSwitchLabel = findViewById( com.valmero.android.prometronome.R.id.rhythm_trainer_switch_label );
        mSwitch = findViewById( com.valmero.android.prometronome.R.id.rhythm_trainer_switch );

        mPlayLayout = findViewById( com.valmero.android.prometronome.R.id.play_bars_config );
        mMuteLayout = findViewById( com.valmero.android.prometronome.R.id.mute_bars_config );

        mRandomContentLayout = findViewById( com.valmero.android.prometronome.R.id.rhythm_trainer_config_random_layout );
        mRandomHeader = findViewById( com.valmero.android.prometronome.R.id.rhythm_trainer_config_random_header );
        mSeekBar = findViewById( com.valmero.android.prometronome.R.id.random_seekbar );
        mSeekBarTip = findViewById( com.valmero.android.prometronome.R.id.random_tip );

        // The seek bar, tip, random views and this lead-in view must all be found before
        // changeRandomView below, which writes into each of them.
        mLeadinBeatCount = findViewById( com.valmero.android.prometronome.R.id.lead_in_beat_count );

        // Both LED readouts get the same digital typeface, the same view scale and a text size of
        // 8 times normalImageScale, so the two counts look alike.
        Typeface tf = FontUtil.getInstance().getFont( "fonts/ds_digital.ttf" );

        mPlayBarsLed = findViewById( com.valmero.android.prometronome.R.id.play_bars_led );
        mPlayBarsLed.setScaleX( ScreenLayout.normalImageScale() );
        mPlayBarsLed.setScaleY( ScreenLayout.normalImageScale() );
        mPlayBarsLed.setTypeface( tf );
        mPlayBarsLed.setTextSize( 8 * ScreenLayout.normalImageScale() );

        mMuteBarsLed = findViewById( com.valmero.android.prometronome.R.id.mute_bars_led );
        mMuteBarsLed.setScaleX( ScreenLayout.normalImageScale() );
        mMuteBarsLed.setScaleY( ScreenLayout.normalImageScale() );
        mMuteBarsLed.setTypeface( tf );
        mMuteBarsLed.setTextSize( 8 * ScreenLayout.normalImageScale() );

        // Paired with the unregister in onDetachedFromWindow.
        UserPreferences.registerOnSharedPreferenceChangeListener( this );

        // Cached flags read by onLayout, dispatchDraw and changeRandomView; after this they change
        // only through onSharedPreferenceChanged.
        mIsEnabled = UserPreferences.getBoolean( "key_rhythm_trainer", false );
        mIsRandomEnabled = UserPreferences.getBoolean( "key_rhythm_trainer_random", false );

        changeRandomView();

        // Stored bar counts default to 1 when the key is absent.
        mPlayBarsLed.setText( String.valueOf( UserPreferences.getInt( "key_rhythm_trainer_play_bars", 1 ) ) );
        mMuteBarsLed.setText( String.valueOf( UserPreferences.getInt( "key_rhythm_trainer_mute_bars", 1 ) ) );

        mPlayBarsLabel = findViewById( com.valmero.android.prometronome.R.id.play_bars_label );
        mMuteBarsLabel = findViewById( com.valmero.android.prometronome.R.id.mute_bars_label );

        // Called only after both label views are found, since reconfigureLabel writes into them.
        reconfigureLabel();
    }

    /**
     * Captures geometry once, guarded by mHasPosition. Later layouts, including the ones the
     * height animation triggers with requestLayout, return early, so mFullHeight stays the
     * expanded height instead of whatever height the animation has just set.
     */
    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        super.onLayout( changed, l, t, r, b );

        if( mHasPosition ) return;

        int[] parentLocation = new int[ 2 ];
        int[] labelLocation = new int[ 2 ];
        int[] switchLocation = new int[ 2 ];

        final RhythmTrainerConfigLayout layout = this;
        layout.getLocationInWindow( parentLocation );

        mSwitchLabel.getLocationInWindow( labelLocation );
        mSwitch.getLocationInWindow( switchLocation );

        // Frame edges sit 20 px inside the left and right sides; the top line stops 10 px before
        // the label and resumes at the switch's right edge, leaving a gap for label and switch.
        // Example: this view at window x 100 and the label at x 160 gives leftLineEndX = 160 − 100
        // − 10 = 50.
        lineStartX = 20;
        leftLineEndX = labelLocation[ 0 ] - parentLocation[ 0 ] - 10;

        switchEndX = switchLocation[ 0 ] - parentLocation[ 0 ] + mSwitch.getWidth();
        rightLineX = layout.getWidth() - 20;

        // The top line runs at half the switch's height; the bottom line sits 20 px above this
        // view's bottom.
        lineY = mSwitch.getHeight() / 2;
        bottomLineY = (float) layout.getHeight() - 20;

        // Padding and height as first laid out become the expanded targets that enable animates
        // toward and disable animates away from.
        mFullPaddingBottom = layout.getPaddingBottom();
        mPaddingLeft = layout.getPaddingLeft();
        mPaddingRight = layout.getPaddingRight();
        mFullHeight = layout.getHeight();
        mHeaderHeight = findViewById( com.valmero.android.prometronome.R.id.rhythm_trainer_config_header ).getHeight();

        LogUtil.d( " RhythmTrainer onLayout " + "mFullHeight::" + mFullHeight + ",mHeaderLayout::" + mHeaderHeight );

        // Applies the stored state only now, because both animations need mFullHeight and
        // mHeaderHeight.
        if( mIsEnabled )
        {
            enable();
        }
        else
        {
            disable();
        }

        mHasPosition = true;
    }

    private View mSwitchLabel;

    private View mSwitch;
    private Paint mPaint;
    private float lineStartX;
    private float leftLineEndX;
    private float rightLineX;
    private float lineY;
    private float bottomLineY;

    private float switchEndX;

    /**
     * Draws after the children so the frame lies over them. Five lines form a rectangle whose top
     * edge is split around the switch label and switch; nothing is drawn while the trainer is off.
     */
    @Override
    protected void dispatchDraw( Canvas canvas )
    {
        super.dispatchDraw( canvas );

        if( mIsEnabled )
        {
            canvas.drawLine( lineStartX, lineY, leftLineEndX, lineY, mPaint );
            canvas.drawLine( switchEndX, lineY, rightLineX, lineY, mPaint );
            canvas.drawLine( lineStartX, lineY, lineStartX, bottomLineY, mPaint );
            canvas.drawLine( lineStartX, bottomLineY, rightLineX, bottomLineY, mPaint );

            canvas.drawLine( rightLineX, lineY, rightLineX, bottomLineY, mPaint );
        }
    }

    private TextView mMuteBarsLabel;
    private TextView mPlayBarsLabel;

    SeekBar mSeekBar;
    TextView mSeekBarTip;

    /**
     * Each key updates only the view it drives. The trainer key returns right after starting the
     * expand or collapse animation, and the bar-count keys also refresh the singular or plural
     * label.
     */
    @Override
    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
    {
        if( key.equals( "key_rhythm_trainer" ) )
        {
            mIsEnabled = UserPreferences.getBoolean( "key_rhythm_trainer", false );

            if( mIsEnabled )
            {
                enable();
            }
            else
            {
                disable();
            }
            return;
        }

        if( key.equals( "key_rhythm_trainer_random" ) )
        {
            mIsRandomEnabled = UserPreferences.getBoolean( "key_rhythm_trainer_random", false );

            changeRandomView();
        }
        else if( key.equals( "key_rhythm_trainer_leadin_beat" ) )
        {
            mLeadinBeatCount.setText( String.valueOf( UserPreferences.getInt( "key_rhythm_trainer_leadin_beat", 1 ) ) );
        }
        else if( key.equals( "key_rhythm_trainer_play_bars" ) )
        {
            mPlayBarsLed.setText( String.valueOf( UserPreferences.getInt( "key_rhythm_trainer_play_bars", 1 ) ) );
            reconfigureLabel();
        }
        else if( key.equals( "key_rhythm_trainer_mute_bars" ) )
        {
            mMuteBarsLed.setText( String.valueOf( UserPreferences.getInt( "key_rhythm_trainer_mute_bars", 1 ) ) );
            reconfigureLabel();
        }
    }

    private boolean mHasPosition;
    private boolean mIsEnabled;

    private boolean mIsRandomEnabled;

    TextView mLeadinBeatCount;

    /**
     * Shows either the two fixed bar-count rows or the random section, never both, then refreshes
     * the lead-in count, the seek bar and its tip from stored values, with the random percent
     * defaulting to 5. The random_tip string is used as a format pattern with the percent as its
     * only argument.
     */
    public void changeRandomView()
    {
        mMuteLayout.setVisibility( mIsRandomEnabled ? View.GONE : View.VISIBLE );
        mPlayLayout.setVisibility( mIsRandomEnabled ? View.GONE : View.VISIBLE );
        mRandomContentLayout.setVisibility( mIsRandomEnabled ? View.VISIBLE : View.GONE );

        mLeadinBeatCount.setText( String.valueOf( UserPreferences.getInt( "key_rhythm_trainer_leadin_beat", 1 ) ) );

        int percent = UserPreferences.getInt( "key_rhythm_trainer_random_percent", 5 );

        LogUtil.d( " RhythmTrainer onFinishInflate percent::" + percent );

        String str = String.format( ProMetronomeApplication.getInstance().getResString( com.valmero.android.prometronome.R.string.random_tip ), percent );

        // On the first call no listener is attached yet, so setting the stored progress here does
        // not write it back.
        mSeekBar.setProgress( percent );
        mSeekBarTip.setText( str );

        // Each call installs a new listener that replaces the previous one. Every progress change,
        // whether from the user or not, commits the value and rewrites the tip.
        mSeekBar.setOnSeekBarChangeListener( new OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch( SeekBar seekBar )
            {

            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar )
            {

            }

            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
                LogUtil.d( " RhythmTrainer onProgressChanged progress::" + progress );
                UserPreferences.commitInt( "key_rhythm_trainer_random_percent", progress );

                String str = ProMetronomeApplication.getInstance().getResString( com.valmero.android.prometronome.R.string.random_tip );
                mSeekBarTip.setText( String.format( str, progress ) );
            }
        } );
    }

    RelativeLayout mRandomContentLayout;
    RelativeLayout mRandomHeader;

    private TextView mPlayBarsLed;
    private TextView mMuteBarsLed;

    /**
     * Picks the singular string when a count is exactly 1 and the plural for any other value,
     * including 0, for the play and mute counts independently.
     */
    private void reconfigureLabel()
    {
        {
            int value = UserPreferences.getInt( "key_rhythm_trainer_play_bars", 1 );
            if( 1 == value )
            {
                mPlayBarsLabel.setText( com.valmero.android.prometronome.R.string.bar );
            }
            else
            {
                mPlayBarsLabel.setText( com.valmero.android.prometronome.R.string.bars );
            }
        }
        {
            int value = UserPreferences.getInt( "key_rhythm_trainer_mute_bars", 1 );
            if( 1 == value )
            {
                mMuteBarsLabel.setText( com.valmero.android.prometronome.R.string.bar );
            }
            else
            {
                mMuteBarsLabel.setText( com.valmero.android.prometronome.R.string.bars );
            }
        }

    }

    private int mFullPaddingBottom;

    private int mPaddingLeft;

    private int mFullHeight;

    private int mHeaderHeight;

    /**
     * Expands from header height to full height over 200 ms. The Runnable reposts itself to the
     * view's queue until the elapsed ratio reaches 1, each pass setting bottom padding and the
     * params height and requesting layout. Example: header 60, full 300 and 100 ms elapsed give
     * ratio 0.5 and height 60 + 240 × 0.5 = 180.
     */
    private void enable()
    {
        final long begin = System.currentTimeMillis();
        final float DURATION = 200;

        final RhythmTrainerConfigLayout layout = RhythmTrainerConfigLayout.this;

        layout.post( new Runnable()
        {
            public void run()
            {
                long current = System.currentTimeMillis();
                // Clamped to 1 so a late frame lands exactly on the target instead of overshooting
                // it.
                float ratio = (float) ( current - begin ) / DURATION;

                if( ratio > 1f )
                {
                    ratio = 1f;
                }

                int bottom = (int) ( mFullPaddingBottom * ( ratio ) );
                // Top padding is forced to 0; only the bottom padding grows with the ratio,
                // reaching mFullPaddingBottom at the end.
                layout.setPadding( mPaddingLeft, 0, mPaddingRight, bottom );

                final int height = (int) ( mHeaderHeight + ( mFullHeight - mHeaderHeight ) * ( ratio ) );
                // Changes the existing params object in place; the requestLayout below makes the
                // new height take effect.
                layout.getLayoutParams().height = height;

                LogUtil.d( " RhythmTrainer enable " + "height::" + height + ",mFullHeight::" + mFullHeight
                        + ",mHeaderHeight::" + mHeaderHeight );

                layout.requestLayout();

                if( ratio < 1f )
                {
                    layout.post( this );
                }
            }
        } );
    }

    private int mPaddingRight;

    /**
     * Mirror of enable: the same 200 ms loop drives height and bottom padding with 1 − ratio,
     * ending at header height and zero bottom padding. Example: header 60, full 300 and 50 ms
     * elapsed give ratio 0.25 and height 60 + 240 × 0.75 = 240.
     */
    private void disable()
    {
        final long begin = System.currentTimeMillis();

        final float DURATION = 200f;

        final RhythmTrainerConfigLayout layout = RhythmTrainerConfigLayout.this;

        layout.post( new Runnable()
        {
            public void run()
            {
                long current = System.currentTimeMillis();

                float ratio = (float) ( current - begin ) / DURATION;

                if( ratio > 1f )
                {
                    ratio = 1f;
                }

                float value = mFullPaddingBottom;

                value *= ( 1f - ratio );

                layout.setPadding( mPaddingLeft, 0, mPaddingRight, (int) value );

                value = mHeaderHeight + ( mFullHeight - mHeaderHeight ) * ( 1f - ratio );
                final int height = (int) value;
                layout.getLayoutParams().height = height;

                LogUtil.d( " RhythmTrainer disable " + "height::" + height + ",mFullHeight::" + mFullHeight
                        + ",mHeaderHeight::" + mHeaderHeight );
                layout.requestLayout();

                // Stops reposting once the ratio has been clamped to 1 and the final values
                // applied.
                if( ratio < 1f )
                {
                    layout.post( this );
                }
            }
        } );
    }

    /**
     * Removes the preference listener registered in onFinishInflate, so a detached layout no
     * longer reacts to changes.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
