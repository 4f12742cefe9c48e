/*
 * Side settings panel whose size and position come from ScreenLayout measurements rather than from
 * its layout params. The static block computes WIDTH, HEIGHT, TOP and LEFT once at class load,
 * onMeasure forces the panel to WIDTH by HEIGHT, and the first layout parks it off screen to the
 * left at x = −WIDTH. A gesture detector hides the panel through ScreenLayout.hideSettingsPanel on
 * a leftward fling or a tap. onFinishInflate scales the background image and offsets the scroll
 * body and title by the same scale factors.
 */
package com.valmero.prometronome.settingspanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.ui.ScreenLayout;

public class SettingsLayout extends RelativeLayout
{
    public SettingsLayout( Context context )
    {
        super( context );
    }

    public SettingsLayout( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public SettingsLayout( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    public static int WIDTH;

    public static int HEIGHT;

    public static int LEFT;
    public static int TOP;

    private static final float BG_SRC_SCALE_ADJUSTMENT = 0.95f;

    /**
     * Sizes are pixels derived from source-image units times imageDisplayToSourceRatio and
     * normalImageScale. TOP sits off pixels above the upper panel's height and HEIGHT adds the
     * same off, so TOP + HEIGHT equals the app height on tablets and the screen height on phones.
     * Example: with both factors multiplying to 1, WIDTH = (int)(605 × 0.95) = 574.
     */
    static
    {
        if( UiHelper.isTablet() )
        {
            float off = 40f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale();
            WIDTH = (int) ( 605f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() * BG_SRC_SCALE_ADJUSTMENT );
            HEIGHT = (int) ( ScreenLayout.appHeightPx() - ScreenLayout.normalUpPanelHeight() + off );

            TOP = (int) ( ScreenLayout.normalUpPanelHeight() - off );
            // Becomes the scroll body's left margin in onFinishInflate: 81 px on tablets, 0 on
            // phones.
            LEFT = 81;
        }
        else
        {
            float off = 4f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale();

            WIDTH = (int) ( 605f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() * BG_SRC_SCALE_ADJUSTMENT );
            HEIGHT = (int) ( ScreenLayout.screenHeightPx() - ScreenLayout.normalUpPanelHeight() + off );

            TOP = (int) ( ScreenLayout.normalUpPanelHeight() - off );

            LEFT = 0;
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // Both specs reuse the width spec's mode, so the height is measured under whatever mode
        // the parent set for the width.
        int mode = MeasureSpec.getMode( widthMeasureSpec );

        widthMeasureSpec = MeasureSpec.makeMeasureSpec( WIDTH, mode );
        heightMeasureSpec = MeasureSpec.makeMeasureSpec( HEIGHT, mode );

        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        super.onLayout( changed, l, t, r, b );

        setupPosition();
    }

    protected void setupPosition()
    {
        if( mHasPosition ) return;

        // Starts fully hidden past the left edge; the mHasPosition guard keeps later layouts from
        // resetting x and y after something else has moved the panel.
        setX( -WIDTH );
        setY( TOP );

        mHasPosition = true;
    }

    private boolean mHasPosition;

    /**
     * Built in a field initializer, which runs after the RelativeLayout constructor, so
     * getContext() is already set.
     */
    private GestureDetectorCompat mDetector = new GestureDetectorCompat( getContext(), new GestureDetector.SimpleOnGestureListener()
    {

        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown( MotionEvent e )
        {
            return true;
        }

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float vX, float vY )
        {
            // A fling hides the panel only when it drifts no more than 250 px vertically, travels
            // over 120 px right to left, moves faster than 200 px/s horizontally and the panel
            // sits at x = 0.
            if( Math.abs( e1.getY() - e2.getY() ) > SWIPE_MAX_OFF_PATH ) return false;

            // right to left swipe
            if( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs( vX ) > SWIPE_THRESHOLD_VELOCITY && 0f == getX() )
            {
                ScreenLayout.hideSettingsPanel( (Activity) getContext() );
            }
            else
            {
                return false;
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed( MotionEvent e )
        {
            // A confirmed tap hides the panel only while its x is not 0; at x = 0 the tap is left
            // unhandled.
            if( 0f != getX() )
            {
                ScreenLayout.hideSettingsPanel( (Activity) getContext() );
            }
            else
            {
                return false;
            }

            return true;
        }
    } );

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        // Every touch goes through the detector, whose result decides whether this view consumes
        // the event.
        return mDetector.onTouchEvent( event );
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        ImageView settingsPanelBgView = (ImageView) findViewById( R.id.settingsPanelBg );

        // Copies the current matrix and post-scales it by the same factor used for WIDTH, so the
        // background matches the panel size.
        Matrix imageMatrix = new Matrix( settingsPanelBgView.getImageMatrix() );

        imageMatrix.postScale( ScreenLayout.normalImageScale() * BG_SRC_SCALE_ADJUSTMENT,
                               ScreenLayout.normalImageScale() * BG_SRC_SCALE_ADJUSTMENT );

        settingsPanelBgView.setImageMatrix( imageMatrix );

        View body = findViewById( R.id.settingsScroll );
        MarginLayoutParams layoutParams = (MarginLayoutParams) body.getLayoutParams();

        // Margins are source units scaled like the panel sizes: LEFT on the left, 88 on top and 4
        // on the right.
        layoutParams.setMargins( LEFT, (int) ( 88f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() ), (int) ( 4f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() ), 0 );

        TextView label = (TextView) findViewById( R.id.settings_label );
        MarginLayoutParams labelLayoutParams = (MarginLayoutParams) label.getLayoutParams();
        labelLayoutParams.setMargins( 0, (int) ( 15f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() ), 0, 0 );

    }
}
