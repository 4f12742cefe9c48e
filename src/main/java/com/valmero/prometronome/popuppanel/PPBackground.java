/*
 * Draws the popup panel's background bitmap and, on top of it, thin bracket lines that join each
 * minus/plus button pair to the label centred between them. The view sizes itself from the panel
 * image scale. It takes the normal popup panel Y on its first layout, and after that it moves only
 * through pushZ and pullZ, the Deepenable callbacks it registers for in its three-argument
 * constructor. Drawing reads button centres from the static CENTER_X fields of the button classes,
 * and it reads the current sizes of the two label views found in the hosting Activity.
 */
package com.valmero.prometronome.popuppanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.ui.ScreenLayout;

public class PPBackground extends ImageView implements ScreenLayout.Deepenable {

    private static final int SOURCE_WIDTH = 740;
    private static final int SOURCE_HEIGHT = 1144;
    /**
     * Vertical travel between the normal and deepened panel positions, fixed when the class loads;
     * pushZ and pullZ scale it by the deepen ratio.
     */
    private static final float Y_DIFF = ScreenLayout.deepenedPopupPanelY() - ScreenLayout.normalPopupPanelY();

    /**
     * Set by the first layout pass so later layouts do not reset a Y that pushZ or pullZ has
     * moved.
     */
    private boolean mHasPosition;

    private Paint mPaint;

    public PPBackground(Context context) {
        super(context);
    }

    public PPBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ScreenLayout.registerDeepenable(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bracket paint; its stroke grows with the panel, e.g. an image scale of 2 gives a 5 px
        // line.
        mPaint = new Paint();
        mPaint.setColor(UiHelper.getColor(R.color.block_border));
        mPaint.setStrokeWidth(ScreenLayout.popupPanelImageScale() * 2.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int resultWidth, resultHeight;

        // An exact size from the parent is taken as is; otherwise width is the source width times
        // the image scale and height keeps the source aspect ratio, e.g. scale 0.5 gives 370 x 572
        // (370 * 1144 / 740 in integer arithmetic).
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
            resultWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            resultWidth = (int) (SOURCE_WIDTH * ScreenLayout.popupPanelImageScale());
        }

        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
            resultHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            resultHeight = resultWidth * SOURCE_HEIGHT / SOURCE_WIDTH;
        }

        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    protected void setupPosition() {

        if (mHasPosition) {
            return;
        }

        float normalPopupPanelY = ScreenLayout.normalPopupPanelY();
        setY(normalPopupPanelY);
        mHasPosition = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The image matrix is post-scaled by the normal image scale times the display-to-source
        // ratio, then used to draw the shared popup panel bitmap over whatever the ImageView
        // itself drew.
        Matrix matrix = getImageMatrix();
        matrix.postScale(
                ScreenLayout.normalImageScale() * ScreenLayout.imageDisplayToSourceRatio(),
                ScreenLayout.normalImageScale() * ScreenLayout.imageDisplayToSourceRatio());
        canvas.drawBitmap(ScreenLayout.getPopupPanelBitmap(), matrix, null);

        // Half of how far the scaled panel width exceeds the screen width, added to every
        // CENTER_X, e.g. scale 1.5 and a 1080 px screen give (1110 - 1080) / 2 = 15.
        float leadingMargin =
                (ScreenLayout.popupPanelImageScale() * SOURCE_WIDTH - ScreenLayout.screenWidthPx()) / 2;

        // getContext() must be the hosting Activity and its layout must hold this label, because
        // the label's size is read below.
        View popupBeatLabelTV = ((Activity) getContext())
                .findViewById(com.valmero.android.prometronome.R.id.popupBeatLabel);

        // in order to align the center of the popupBeatLabelTV to the center of the minus & plus BPB Buttons
        float x1 = MinusBpbButton.CENTER_X + leadingMargin;
        // y1 sits half the beat label's height above y2, so each vertical stroke runs from y2 up
        // to y1, where the horizontal stroke starts.
        float y1 = ScreenLayout.popupPanelImageScale() * 165
                - ScreenLayout.popupPanelImageScale() * 45
                - popupBeatLabelTV.getHeight() / 2;
        float y2 = ScreenLayout.popupPanelImageScale() * 165
                - ScreenLayout.popupPanelImageScale() * 45;
        // Measured from the midpoint of the two button centres, the horizontal stroke stops 8
        // scaled units short of the label's left edge.
        float x2 = (MinusBpbButton.CENTER_X + PlusBpbButton.CENTER_X) / 2
                + leadingMargin
                - popupBeatLabelTV.getWidth() / 2
                - ScreenLayout.popupPanelImageScale() * 8;
        // Each bracket is a vertical stroke, a horizontal stroke and a point on their shared
        // corner.
        canvas.drawLine(x1, y1, x1, y2, mPaint);
        canvas.drawLine(x1, y1, x2, y1, mPaint);
        canvas.drawPoint(x1, y1, mPaint);
        // Mirror image for the plus button: the stroke ends 8 scaled units past the label's right
        // edge.
        x1 = PlusBpbButton.CENTER_X + leadingMargin;
        x2 = (MinusBpbButton.CENTER_X + PlusBpbButton.CENTER_X) / 2
                + leadingMargin
                + popupBeatLabelTV.getWidth() / 2
                + ScreenLayout.popupPanelImageScale() * 8;
        canvas.drawLine(x1, y1, x1, y2, mPaint);
        canvas.drawLine(x1, y1, x2, y1, mPaint);
        canvas.drawPoint(x1, y1, mPaint);

        View popupNoteLabelTV = ((Activity) getContext())
                .findViewById(com.valmero.android.prometronome.R.id.popupNoteLabel);

        // The note brackets reuse y1 and y2 from the beat label, so both pairs share one row and
        // only the note label's width matters.
        x1 = MinusNoteButton.CENTER_X + leadingMargin;
        x2 = (MinusNoteButton.CENTER_X + PlusNoteButton.CENTER_X) / 2
                + leadingMargin
                - popupNoteLabelTV.getWidth() / 2
                - ScreenLayout.popupPanelImageScale() * 8;
        canvas.drawLine(x1, y1, x1, y2, mPaint);
        canvas.drawLine(x1, y1, x2, y1, mPaint);
        canvas.drawPoint(x1, y1, mPaint);
        x1 = PlusNoteButton.CENTER_X + leadingMargin;
        x2 = (MinusNoteButton.CENTER_X + PlusNoteButton.CENTER_X) / 2
                + leadingMargin
                + popupNoteLabelTV.getWidth() / 2
                + ScreenLayout.popupPanelImageScale() * 8;
        canvas.drawLine(x1, y1, x1, y2, mPaint);
        canvas.drawLine(x1, y1, x2, y1, mPaint);
        canvas.drawPoint(x1, y1, mPaint);
    }

    /**
     * Deepenable implementation.
     */
    @Override
    public void pushZ(float deepenRatio) {
        // Ratio 0 keeps the normal Y and 1 reaches the deepened Y, e.g. Y_DIFF 40 at ratio 0.25
        // adds 10 here and 30 in pullZ.
        setY(ScreenLayout.normalPopupPanelY() + Y_DIFF * deepenRatio);
    }

    /**
     * Deepenable implementation.
     */
    @Override
    public void pullZ(float deepenRatio) {
        setY(ScreenLayout.normalPopupPanelY() + Y_DIFF * (1 - deepenRatio));
    }
}
