/*
 * Draws the panel background bitmap through its own matrix and sizes itself to the bitmap's aspect
 * ratio. It registers with L, TMAnimation, TPAnimation and PRAnimation. onOpen and
 * onTempoPanelPopup map to pushZ, and onClose and onTempoPanelRebound map to pullZ; each rebuilds
 * the matrix between the normal scale and L.deepenedImageScale() according to the ratio. When
 * H.isTablet() is true the offsets are zero and both methods return at once, so the matrix keeps
 * the scale set in init().
 */
package com.valmero.prometronome.uppanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmero.prometronome.H;
import com.valmero.prometronome.practice.PRAnimation;
import com.valmero.prometronome.tempo.TPAnimation;
import com.valmero.prometronome.timer.TMAnimation;
import com.valmero.prometronome.ui.L;

public class UpPanelBg extends ImageView implements L.Deepenable, TMAnimation.Paticipative,
        TPAnimation.onTempoPanelPopupListener, PRAnimation.PRPaticipative {
    private static final float SOURCE_WIDTH = 768;
    /**
     * Not final, because the constructor raises it to 1230 when H.isTablet() is true; being
     * static, the change applies to every instance from then on.
     */
    private static float SOURCE_HEIGHT = 1058; // source image is 768 x 1058
    /**
     * Fixed at class load; pullZ and pushZ move the scale by a ratio-sized fraction of this
     * difference.
     */
    private static final float SCALE_DIFF = L.normalImageScale()
            - L.deepenedImageScale();
    
    private Bitmap mBitmap;
    private Paint mPaint;
    private Matrix mMatrix;
    private float normalStateImageOffsetX;
    private float normalStateImageOffsetY;

    public UpPanelBg(Context context) {
        super(context);
    }

    public UpPanelBg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpPanelBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        L.registerDeepenable(this);
        init(context, attrs, defStyle);
        TMAnimation.register(this);
        TPAnimation.registerTempoPanelPopupListener(this);
        PRAnimation.register(this);
        // Runs after init(), which does not read SOURCE_HEIGHT; only onMeasure uses it, and
        // onMeasure runs later.
        if (H.isTablet()) {
            SOURCE_HEIGHT = 1230;
        }
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        mBitmap = L.getUpPanelBitmap();
        // A null paint draws the bitmap with default paint settings.
        mPaint = null;
        
        normalStateImageOffsetX = -68 * L.imageDisplayToSourceRatio()
                * L.normalImageScale();
        normalStateImageOffsetY = -42 * L.imageDisplayToSourceRatio()
                * L.normalImageScale();
        if (H.isTablet()) {
            normalStateImageOffsetX = normalStateImageOffsetY = 0;
        }

        // The scale comes before the translation, so the offsets are screen pixels and are not
        // scaled.
        mMatrix = getImageMatrix();
        mMatrix.postScale(L.normalImageScale() * L.imageDisplayToSourceRatio(),
                L.normalImageScale() * L.imageDisplayToSourceRatio());
        mMatrix.postTranslate(normalStateImageOffsetX, normalStateImageOffsetY);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        
        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The width is taken as given whatever its mode. Unless the height is EXACTLY, it follows
        // the source aspect: a 768 px width gives 1058, or 1230 once SOURCE_HEIGHT has been
        // changed for tablets.
        if (MeasureSpec.EXACTLY == heightMode) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // width * (the height of bg image / width of bg image)
            height = (int) (width * SOURCE_HEIGHT / SOURCE_WIDTH);
        }
        
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }

    @Override
    public void pullZ(float ratio) {
    	if (H.isTablet()) {
            return;
        }
    	
        // setScale replaces the whole matrix, so steps do not accumulate. Ratio 0 gives
        // L.deepenedImageScale() with no offset, and ratio 1 gives the normal scale with the full
        // offsets.
        float scaleDiff = SCALE_DIFF * ratio;
        float imageScale = L.deepenedImageScale() + scaleDiff;
        float offsetX = normalStateImageOffsetX * ratio;
        float offsetY = normalStateImageOffsetY * ratio;
        mMatrix.setScale(imageScale * L.imageDisplayToSourceRatio(),
                imageScale * L.imageDisplayToSourceRatio());
        mMatrix.postTranslate(offsetX, offsetY);
        
        invalidate();
    }
    
    @Override
    public void pushZ(float ratio) {
    	if (H.isTablet()) {
            return;
        }
    	
        // This mirrors pullZ: ratio 0 gives the normal scale with the full offsets, and ratio 1
        // subtracts all of SCALE_DIFF and takes the offsets to zero.
        float scaleDiff = SCALE_DIFF * -ratio;
        float imageScale = L.normalImageScale() + scaleDiff;
        float offsetX = normalStateImageOffsetX;
        float offsetY = normalStateImageOffsetY;
        mMatrix.setScale(imageScale * L.imageDisplayToSourceRatio(),
                imageScale * L.imageDisplayToSourceRatio());
        // Each offset shrinks as ratio grows; an X offset of -68 at ratio 0.5 translates by -68 +
        // 34 = -34.
        mMatrix.postTranslate(offsetX - offsetX * ratio, offsetY - offsetY * ratio);
        
        invalidate();
    }

    @Override
    public void onOpen(float ratio) {
        pushZ(ratio);
    }

    @Override
    public void onClose(float ratio) {
        pullZ(ratio);
    }

    @Override
    public void onTempoPanelPopup(float ratio) {
        pushZ(ratio);
    }

    @Override
    public void onTempoPanelRebound(float ratio) {
        pullZ(ratio);
    }
}
