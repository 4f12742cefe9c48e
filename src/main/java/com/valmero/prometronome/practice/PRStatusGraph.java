/*
 * A bar chart of the session, with one PRStatusGraphBar child per warmup or per automator step.
 * The children are created when the layout is inflated, sized and placed once after the first
 * layout, and refilled on every beat through updateProcess. Each child is found by a tag equal to
 * a base plus its list index, so the list's size and order at inflation must match later calls. A
 * bar's target height is its warmup ratio over the largest ratio, or its step tempo over the
 * highest tempo. Its progress fill is the played fraction.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.PracticeAutomator;
import com.valmero.prometronome.PracticeAutomatorProgress;
import com.valmero.prometronome.PracticeWarmup;
import com.valmero.prometronome.ui.L;

import java.util.ArrayList;

public class PRStatusGraph extends RelativeLayout {
    private boolean hasPositioned;
    /**
     * Separate tag bases keep warmup and automator children apart. Item i is tagged 1000 + i or
     * 2000 + i, and findViewWithTag compares the boxed tags with equals.
     */
    private static final int kWarmupTagBase = 1000;
    private static final int kAutomatorTagBase = 2000;
    /**
     * A 2 dp gap converted to pixels.
     */
    private static final int kDesiredGap = (int)(2 * L.density());

    public PRStatusGraph(Context context) {
        super(context);
    }

    public PRStatusGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRStatusGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs at inflation, so PlayService.playType must already be warmup or automator at that
        // point, otherwise no bars are created.
        configInterface();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Positioning needs the real width, which exists only after the first layout. It runs
        // once, so later size changes do not reflow the bars.
        if (hasPositioned == false) {
            positionInterface();
            hasPositioned = true;
        }
    }

    public void configInterface() {
        if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP) {
            ArrayList<PracticeWarmup> warmups = Practice.getInstance().getWarmupsData();
            for (int i = 0; i < warmups.size(); i++) {
                PracticeWarmup warmup = warmups.get(i);

                PRStatusGraphBar bar = new PRStatusGraphBar(getContext());
                // Placeholder params, replaced in positionInterface once the width is known.
                addView(bar, new RelativeLayout.LayoutParams(10, 50));
                bar.setTag(kWarmupTagBase + i);
            }
        }
        else if (PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
            PracticeAutomator automator = Practice.getInstance().getAutomatorData();
            if (automator == null) {
                return;
            }

            ArrayList<PracticeAutomatorProgress> progresses = automator.getProgresses();
            for (int i = 0; i < progresses.size(); i++) {
                PracticeAutomatorProgress p = progresses.get(i);

                PRStatusGraphBar bar = new PRStatusGraphBar(getContext());
                addView(bar, new RelativeLayout.LayoutParams(10, 50));
                bar.setTag(kAutomatorTagBase + i);
            }
        }
    }

    private void positionInterface() {
        if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP) {
            ArrayList<PracticeWarmup> warmups = Practice.getInstance().getWarmupsData();

            // Each item gets an equal share of the width. For example, 300 px over 5 warmups gives
            // 60 px; with a 4 px gap, each bar is 56 px wide and placed every 60 px. With more
            // than 10 items, or slots no wider than the gap, the bars touch.
            float minWidthF = (float) (this.getWidth()) / warmups.size();
            int desiredGap = (minWidthF <= kDesiredGap || warmups.size() > 10) ? 0 : kDesiredGap;
            int width = (int) (minWidthF - desiredGap);
            // Each bar is kept at least 1 px wide when the slots are very narrow.
            width = Math.max(width, 1);
            int step = desiredGap > 0 ? (width + desiredGap) : width;

            float front = 0;
            for (PracticeWarmup warmup : warmups) {
                front = Math.max(warmup.getRatio(), front);
            }

            // Ratios are divided by the largest one, but never by less than 1. Ratios 0.5 and 0.8
            // keep those heights, while ratios 1 and 2 become 0.5 and 1.
            front = (front < 1) ? 1 : front;

            for (int i = 0; i < warmups.size(); i++) {
                PracticeWarmup warmup = warmups.get(i);

                View barView = findViewWithTag(kWarmupTagBase + i);
                if (barView instanceof PRStatusGraphBar) {
                    PRStatusGraphBar bar = ((PRStatusGraphBar) barView);

                    RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(step * i, 0, 0, 0);
                    bar.setLayoutParams(layoutParams);
                    // Turning the bar 180 degrees about its centre makes the fills, which are
                    // drawn from the top edge, grow up from the bottom.
                    bar.setRotation(180);

                    // Progress starts empty, and updateProcess fills it on each beat.
                    bar.setProcessPercentage(0);
                    bar.setTargetPercentage(warmup.getRatio() / front);
                }
            }
        }
        else if (PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
            PracticeAutomator automator = Practice.getInstance().getAutomatorData();
            if (automator == null) {
                return;
            }

            ArrayList<PracticeAutomatorProgress> progresses = automator.getProgresses();

            float minWidthF = (float) (this.getWidth()) / progresses.size();
            int desiredGap = (minWidthF <= kDesiredGap || progresses.size() > 10) ? 0 : kDesiredGap;
            // Tempos are scaled against the larger of the start and max tempo. For example, with a
            // start of 60 and a max of 120, a step at 90 fills 0.75 of the height.
            int maxTempo = Math.max(automator.getStartTempo(), automator.getMaxTempo());
            int width = (int) (minWidthF - desiredGap);
            width = Math.max(width, 1);
            int step = desiredGap > 0 ? (width + desiredGap) : width;

            for (int i = 0; i < progresses.size(); i++) {
                PracticeAutomatorProgress p = progresses.get(i);
                float percent = 1f * p.currentBar / p.bars;
                percent = Math.min(1, percent);

                View barView = findViewWithTag(kAutomatorTagBase + i);
                if (barView instanceof PRStatusGraphBar) {
                    PRStatusGraphBar bar = ((PRStatusGraphBar) barView);

                    RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(step * i, 0, 0, 0);
                    bar.setLayoutParams(layoutParams);
                    bar.setRotation(180);

                    bar.setProcessPercentage(0);
                    bar.setTargetPercentage((float) p.tempo / maxTempo);
                }
            }
        }
    }

    public void updateProcess() {
        if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP) {
            ArrayList<PracticeWarmup> warmups = Practice.getInstance().getWarmupsData();
            for (int i = 0; i < warmups.size(); i++) {
                PracticeWarmup warmup = warmups.get(i);

                View barView = findViewWithTag(kWarmupTagBase + i);
                if (barView instanceof PRStatusGraphBar) {
                    PRStatusGraphBar bar = ((PRStatusGraphBar) barView);

                    // Warmup progress is capped at a full bar.
                    bar.setProcessPercentage(Math.min(warmup.getPercentage(), 1));
                }
            }
        }
        else if (PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
            ArrayList<PracticeAutomatorProgress> progresses = Practice.getInstance().getAutomatorData().getProgresses();
            for (int i = 0; i < progresses.size(); i++) {
                PracticeAutomatorProgress p = progresses.get(i);
                // Float division avoids integer truncation, so 3 of 8 bars gives 0.375. Values
                // above 1 are capped.
                float percent = 1f * p.currentBar / p.bars;
                percent = Math.min(1, percent);

                View barView = findViewWithTag(kAutomatorTagBase + i);
                if (barView instanceof PRStatusGraphBar) {
                    PRStatusGraphBar bar = ((PRStatusGraphBar) barView);

                    bar.setProcessPercentage(percent);
                }
            }
        }
    }
}
