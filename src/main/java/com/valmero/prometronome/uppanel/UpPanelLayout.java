/*
 * Top panel container that is always measured at a fixed height and shrinks and slides as other
 * panels animate. The inflation constructor registers it with the deepen, timer, tempo-popup and
 * practice animation sources. The timer open and close callbacks and the tempo popup and rebound
 * callbacks route their progress into pushZ (going back) or pullZ (coming forward). Those two
 * methods map the progress linearly between the normal scale and position and the deepened ones.
 * On tablets both methods return at once, and onLayout instead holds the panel at its deepened
 * offset and scale.
 */
package com.valmero.prometronome.uppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.practice.PRAnimation;
import com.valmero.prometronome.tempo.TPAnimation;
import com.valmero.prometronome.timer.TMAnimation;
import com.valmero.prometronome.ui.L;

public class UpPanelLayout extends RelativeLayout implements L.Deepenable,
        TMAnimation.Paticipative,
        TPAnimation.onTempoPanelPopupListener,
        PRAnimation.PRPaticipative
{

    private static final String CONTACT_URI = "http://help.metronome.example/";
    private static final String HELP_URI = "http://help.metronome.example/hc/categories/200186363-Pro-Metronome-Android";
    private static final float NORMAL_Y = 0f;
    private static final float DEEPENED_Y = L.deepenedUpPanelOffsetY();
    private static final int NORMAL_HEIGHT = (int) L.normalUpPanelHeight();

    public static final float FONT_SIZE =
            70f * L.defaultImageScale();

    private static int IBTN_L;
    private static int QBTN_L;
    private static int BTN_T;

    static {
        // Side length of the square button bounds; the right and bottom edges below are left or
        // top plus this size.
        int size = (int) (64 * L.imageDisplayToSourceRatio() * L.normalImageScale()); // bounds

        // Left edges are the same on both branches and only the top differs; the tablet top is
        // divided by the same constant onLayout scales the tablet panel by, which cancels that
        // scaling for this offset.
        if (H.isTablet()) {
            IBTN_L = (int) (280 * L.imageDisplayToSourceRatio() * L.normalImageScale() );
            QBTN_L = (int) (360 * L.imageDisplayToSourceRatio() * L.normalImageScale() );
            BTN_T = (int) (4 * L.imageDisplayToSourceRatio() * L.normalImageScale() / 0.8255208f);
        } else {
            IBTN_L = (int) (280 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            QBTN_L = (int) (360 * L.imageDisplayToSourceRatio() * L.normalImageScale());
            BTN_T = (int) (-2 * L.imageDisplayToSourceRatio() * L.normalImageScale());
        }

        IBTN_R = IBTN_L + size;
        QBTN_R = QBTN_L + size;
        BTN_B = BTN_T + size;
    }

    private static final int IBTN_R;
    private static final int QBTN_R;
    private static final int BTN_B;

    /**
     * Scale lost at full deepening: scale runs from 1 at s = 0 down to 1 - SCALE_DIFF at s = 1.
     */
    private static final float SCALE_DIFF = 1f - L.deepenedToNormalRatio();

    /**
     * Vertical travel between the normal and deepened positions, used as y = NORMAL_Y + Y_DIFF *
     * progress.
     */
    private static final float Y_DIFF = DEEPENED_Y - NORMAL_Y;

    private TextView mCountInBarIndex;

    public UpPanelLayout(Context context) {
        super(context);
    }

    public UpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Registration happens only in this constructor, which the attribute constructor also
        // reaches; an instance built with the Context-only constructor gets no animation
        // callbacks.
        L.registerDeepenable(this);
        TMAnimation.register(this);
        TPAnimation.registerTempoPanelPopupListener(this);
        PRAnimation.register(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCountInBarIndex = (TextView) findViewById(R.id.count_in_bar_index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always NORMAL_HEIGHT whatever the parent asks. The height is measured
        // exactly.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        NORMAL_HEIGHT,
                        MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Pivot at top centre, so scaling shrinks the panel toward its top edge while keeping it
        // horizontally centred.
        setPivotX(getWidth() / 2);
        setPivotY(0f);

        // Tablets keep the fully deepened position for good: y equals DEEPENED_Y and the scale is
        // fixed, and since pushZ and pullZ return early there, nothing overrides it.
        if(H.isTablet()) {
            setScaleX(0.8255208f);
            setScaleY(0.8255208f);
            setY(NORMAL_Y + (Y_DIFF * 1));
        }
    }

    @Override
    public void pushZ(float s) {
        if (H.isTablet()){
            return;
        }

        // Linear in s: for example, with a deepened ratio of 0.9, SCALE_DIFF is 0.1, so s = 0.5
        // gives scale 0.95 and a y halfway to DEEPENED_Y.
        float scale = 1f  - (SCALE_DIFF * s);
        setScaleX(scale);
        setScaleY(scale);
        setY(NORMAL_Y + (Y_DIFF * s));
    }

    @Override
    public void pullZ(float s) {
        if (H.isTablet()){
            return;
        }

        // Mirror of pushZ with the progress inverted: s = 0 starts fully deepened, and s = 1
        // restores scale 1 at NORMAL_Y.
        float scale = 1f  - (SCALE_DIFF * (1-s));
        setScaleX(scale);
        setScaleY(scale);
        setY(NORMAL_Y + (Y_DIFF * (1-s)));
    }

    @Override
    public void onOpen(float progress) {
        // Opening the timer panel drives the same deepen motion as pushZ; onClose reverses it
        // through pullZ.
        pushZ(progress);
    }

    @Override
    public void onClose(float progress) {
        pullZ(progress);
    }

    @Override
    public void onTempoPanelPopup(float progress) {
        // The tempo popup deepens this panel, and its rebound brings the panel back.
        pushZ(progress);
    }

    @Override
    public void onTempoPanelRebound(float progress) {
        pullZ(progress);
    }

}
