/*
 * Draws the popup's background panel and slides it vertically as the practice popup opens and
 * closes. After inflation it registers with PRAnimation. On its first layout it sets a top margin
 * that puts it below the screen, and each animation frame sets its Y between HIDDEN_TOP and
 * SHOWN_TOP. Its size is fixed by scaled constants regardless of the parent, and drawing overlays
 * the shared popup panel bitmap, scaled from the image matrix.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmero.prometronome.ui.ScreenLayout;

public class PRBackground extends ImageView implements PRAnimation.PRPaticipative {
    private static final int WIDTH = (int) (740 * ScreenLayout.popupPanelImageScale());
    private static final int HEIGHT = (int) (1144 * ScreenLayout.popupPanelImageScale());

    /**
     * 100 px past the app height, so at percent 0 the panel sits fully below the visible area.
     */
    public static final int HIDDEN_TOP = (int) ScreenLayout.appHeightPx() + 100;
    public static final int SHOWN_TOP = (int) (180  * ScreenLayout.popupPanelImageScale());
    
    /**
     * Negative, so a rising percent moves the view up: 0 gives HIDDEN_TOP and 1 gives SHOWN_TOP.
     */
    private static final int Y_DIFF = SHOWN_TOP - HIDDEN_TOP;
    
    private boolean mHasPosition;

    public PRBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // ======================================================================
    // Overrides 
    // ======================================================================

    /* (non-Javadoc)
     * @see android.widget.ImageView#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        PRAnimation.register(this);
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints entirely.
        setMeasuredDimension(WIDTH, HEIGHT);
    }

    /* (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    protected void setupPosition() {
        // have to put the panel outside the screen first
        if (mHasPosition) {
            // The margin is applied only on the first layout; later layout passes return here
            // without touching it.
            return;
        }
        
        ViewGroup.MarginLayoutParams mm = (ViewGroup.MarginLayoutParams) getLayoutParams();
        mm.setMargins(0, HIDDEN_TOP, 0, 0);
        
        mHasPosition = true;
    }

    /* (non-Javadoc)
     * @see com.valmero.prometronome.practice.PRAnimation.PRPaticipative#onOpen(float)
     */
    @Override
    public void onOpen(float percent) {
        setY(HIDDEN_TOP + Y_DIFF * percent);
    }

    /* (non-Javadoc)
     * @see com.valmero.prometronome.practice.PRAnimation.PRPaticipative#onClose(float)
     */
    @Override
    public void onClose(float percent) {
        setY(HIDDEN_TOP + Y_DIFF * (1-percent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Copies the image matrix so that postScale doesn't change the one the ImageView keeps.
        Matrix matrix = new Matrix(getImageMatrix());
        float scale = ScreenLayout.normalImageScale() * ScreenLayout.imageDisplayToSourceRatio();
        matrix.postScale(scale, scale);

        canvas.drawBitmap(ScreenLayout.getPopupPanelBitmap(), matrix, null);
    }
 }
