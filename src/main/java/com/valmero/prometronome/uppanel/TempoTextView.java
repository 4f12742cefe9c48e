/*
 * Shows Rhythm's beats per minute in a digital font and stays subscribed to Rhythm's tempo changes
 * from inflation until detach. Taps call TPAnimation.getInstance().open with the hosting Activity.
 * Only the width is adjusted, once, on the first layout pass.
 */
package com.valmero.prometronome.uppanel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.tempo.TPAnimation;
import com.valmero.prometronome.ui.L;

public class TempoTextView extends TextView implements Rhythm.OnTempoChangeListener, View.OnClickListener {
    private boolean mHasPosition;
    
    public TempoTextView(Context context) {
        super(context);
    }
    
    public TempoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        this.setTypeface(FontUtil.getInstance().getFont("fonts/ds_digital.ttf"));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, UpPanelLayout.FONT_SIZE);
        
        Rhythm rhythm = Rhythm.getInstance();
        rhythm.addOnTempoChangeListener(this);
        // Concatenating with "" turns the int into its decimal text; for example, 120 becomes
        // "120".
        setText("" + rhythm.getBeatsPerMin());
        
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        setupPosition();
    }

    protected void setupPosition() {
        if (mHasPosition) {
            return;
        }
        
        final ViewGroup.LayoutParams vglp = getLayoutParams();
        // Only the width is overridden, to 100 units times L.defaultImageScale(), which is 150 px
        // at a scale of 1.5.
        vglp.width = (int) (100 * L.defaultImageScale());
        
        mHasPosition = true;
    }

    @Override
    public void onTempoChanged(final int tempo) {
        // The tempo is captured as a final parameter and applied through post(), so setText runs
        // on the view's UI thread whichever thread delivers the change.
        post(new Runnable() {
            @Override
            public void run() {
                setText("" + tempo);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the view's context is an Activity.
        TPAnimation.getInstance().open((Activity) getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Rhythm.getInstance().removeOnTempoChangeListener(this);
    }
}
