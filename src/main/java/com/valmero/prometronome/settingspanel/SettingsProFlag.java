/*
 * Pro badge in the settings panel that resets its own margins on every layout pass. A view tagged
 * "playback" gets a negative left margin of 10 dp and no top margin. Any other tag, or none, gets
 * MARGIN_L and MARGIN_T, which are computed once when the class loads.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.UnitUtil;
import com.valmero.prometronome.ui.AbstractProFlag;
import com.valmero.prometronome.ui.ScreenLayout;

public class SettingsProFlag extends AbstractProFlag
{
    public SettingsProFlag( Context context )
    {
        super( context );
    }

    public SettingsProFlag( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public SettingsProFlag( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        super.onLayout( changed, left, top, right, bottom );

        // The cast requires the parent to supply MarginLayoutParams; any other params type throws
        // ClassCastException here.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        LogUtil.d( "settingsproflag top:" + layoutParams.topMargin + ",tag::" + getTag() );

        if( "playback".equals( getTag() ) )
        {
            layoutParams.setMargins( -UnitUtil.dp2px( 10f ), 0, 0, 0 );
        }
        else
        {
            layoutParams.setMargins( MARGIN_L, MARGIN_T, 0, 0 );
        }

        requestLayout();
    }

    /**
     * Source offsets of 5 and 20 units, times imageDisplayToSourceRatio and normalImageScale,
     * truncated to whole pixels.
     */
    private static final int MARGIN_L = (int) ( 5f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() );
    private static final int MARGIN_T = (int) ( 20f * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() );
}
