/*
 * A tappable view for one beat of the bar. It draws the beat's accent level as a pink or gray
 * frame-and-fill pattern and flashes a highlight overlay when blink is called. Each click steps
 * the accent DOWN, MID, UP, MUTE and back to DOWN, writes it to the Rhythm singleton, moves the
 * highlight and redraws. The highlight child is as large as the block but is pushed down by the
 * accent's offset, so its visible part starts where the filled region starts. That offset depends
 * on the current height and accent, so onLayout and onClick both recompute it.
 */
package com.valmero.prometronome.uppanel;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.valmero.prometronome.H;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.pay.R;

/**
 * The constructor takes extra arguments, so this view can only be created in code and not inflated
 * from XML; the lint check for that is silenced.
 */
@SuppressLint("ViewConstructor")
public class BeatBlock extends RelativeLayout implements View.OnClickListener {

    /**
     * Static paints shared by every block; their colors are resolved once through H.getColor when
     * the class is loaded.
     */
    private static final Paint PINK_FRAME_PAINT;
    private static final Paint GRAY_FRAME_PAINT;
    private static final Paint PINK_FILL_PAINT;
    private static final Paint GRAY_FILL_PAINT;

    static {
        PINK_FRAME_PAINT = new Paint();
        PINK_FRAME_PAINT.setColor(H.getColor(R.color.block_pink));
        PINK_FRAME_PAINT.setStyle(Paint.Style.STROKE);

        PINK_FILL_PAINT = new Paint();
        PINK_FILL_PAINT.setColor(H.getColor(R.color.block_pink));
        PINK_FILL_PAINT.setStyle(Paint.Style.FILL);

        GRAY_FRAME_PAINT = new Paint();
        GRAY_FRAME_PAINT.setColor(H.getColor(R.color.block_gray));
        GRAY_FRAME_PAINT.setStyle(Paint.Style.STROKE);

        GRAY_FILL_PAINT = new Paint();
        GRAY_FILL_PAINT.setColor(H.getColor(R.color.block_gray));
        GRAY_FILL_PAINT.setStyle(Paint.Style.FILL);
    }

    private int mIndex;
    private Rhythm.Accent mAccent;

    private ObjectAnimator mFadeAnim;
    private View mHighlightV;

    /**
     * Runs on this view's message queue and restarts the fade from alpha 1 to 0.
     */
    private Runnable mBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            mFadeAnim.start();
        }
    };

    public BeatBlock(Context context, int index, Rhythm.Accent accent) {
        super(context);

        mIndex = index;
        mAccent = accent;

        setOnClickListener(this);

        mHighlightV = new View(getContext());
        mHighlightV.setBackgroundColor(getResources().getColor(R.color.block_highlight));
        // The overlay stays invisible between blinks; each blink jumps it to full alpha and fades
        // it out over 400 ms.
        mHighlightV.setAlpha(0f);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(mHighlightV, params);

        mFadeAnim = ObjectAnimator.ofFloat(mHighlightV, "alpha", 1f, 0f);
        mFadeAnim.setDuration(400);
        mFadeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        reconfigureHighlightV();
    }

    /**
     * Posting with zero delay queues the fade on the view's handler instead of starting it inside
     * the caller.
     */
    public void blink() {
        postDelayed(mBlinkRunnable, 0);
    }

    protected void reconfigureHighlightV() {
        // Configure the height of the highlight view
        float y;
        // The offsets use integer division: a height of 100 gives 33 for MID and 66 for UP and
        // MUTE (default), while DOWN covers the whole block from 0.
        switch (mAccent) {
            case DOWN:
                // block height used to present accent, so no
                // space available for it
                y = 0;
                break;
            case MID:
                y = getHeight() / 3;
                break;
            default:
                y = 2 * getHeight() / 3;
                break;
        }
        mHighlightV.setY(y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // w and h are the last pixel coordinates, so frames drawn from (1,1) to (w,h) stay inside
        // the view.
        float w = getWidth() - 1;
        float h = getHeight() - 1;

        // Draw background
        switch (mAccent) {
            // DOWN fills the whole block; MID fills from one third down; UP and MUTE fill from two
            // thirds down with a divider at one third, MUTE in gray.
            case DOWN: {
                canvas.drawColor(H.getColor(R.color.block_pink));
                break;
            }
            case MID: {
                canvas.drawRect(1, 1, w, h, PINK_FRAME_PAINT);
                canvas.drawRect(1, getHeight() / 3f, w, h, PINK_FILL_PAINT);
                break;
            }
            case UP: {
                canvas.drawRect(1, 1, w, h, PINK_FRAME_PAINT);
                canvas.drawLine(1, getHeight() / 3f, w, getHeight() / 3f, PINK_FRAME_PAINT);
                canvas.drawRect(1, 2 * getHeight() / 3f, w, h, PINK_FILL_PAINT);
                break;
            }
            case MUTE: {
                canvas.drawRect(1, 1, w, h, GRAY_FRAME_PAINT);
                canvas.drawLine(1, getHeight() / 3f, w, getHeight() / 3f, GRAY_FRAME_PAINT);
                canvas.drawRect(1, 2 * getHeight() / 3f, w, h, GRAY_FILL_PAINT);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Advances the accent one step in the fixed cycle DOWN, MID, UP, MUTE, DOWN.
        switch (mAccent) {
            case DOWN:
                mAccent = Rhythm.Accent.MID;
                break;
            case MID:
                mAccent = Rhythm.Accent.UP;
                break;
            case UP:
                mAccent = Rhythm.Accent.MUTE;
                break;
            case MUTE:
                mAccent = Rhythm.Accent.DOWN;
                break;
            default:
                break;
        }

        // Rhythm's copy is updated first, then the local mAccent drives the new highlight offset
        // and the redraw, so the two stay in step.
        Rhythm.getInstance().updateAccentForBeat(mIndex, mAccent);
        reconfigureHighlightV();
        invalidate();
    }
}
