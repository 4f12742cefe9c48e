/*
 * Plans a stepwise tempo ramp from startTempo toward maxTempo as a list of segments and tracks
 * which segment the present tempo, read from Rhythm, belongs to. recalculatePlan builds the
 * segments and picks the current one; barIncrease is called once per bar and counts bars within
 * it; getProgresses refreshes each segment's shown progress.
 */
package com.valmero.prometronome;

import java.util.ArrayList;

public class PracticeAutomator {
    private int startTempo;
    private int maxTempo;
    private int stepDurationInBars;
    private double stepDuration;
    private PracticeAutomatorProgress currentProgress;
    private ArrayList<PracticeAutomatorProgress> plan;
    private int currentBarCounter;
    private int step;
    private boolean durationCalculatedByTime;

    /**
     * Bar-count mode: every segment lasts stepDurationInBars bars.
     */
    public PracticeAutomator(int maxTempo, int startTempo, int stepDurationInBars, int step) {
        stepDuration = 1;
        this.maxTempo = maxTempo;
        this.startTempo = startTempo;
        this.stepDurationInBars = stepDurationInBars;
        this.step = step;
        durationCalculatedByTime = false;
        recalculatePlan();
    }

    /**
     * Time mode: each segment's bar count is derived from stepDuration and that segment's tempo.
     */
    public PracticeAutomator(int maxTempo, int startTempo, double stepDuration, int step) {
        stepDurationInBars = 1;
        this.maxTempo = maxTempo;
        this.startTempo = startTempo;
        this.stepDuration = stepDuration;
        this.step = step;
        durationCalculatedByTime = true;
        recalculatePlan();
    }

    /**
     * Returns true when a segment ends or none is active. With bars 4 the counter starts at 1 and
     * the fourth call raises it to 5, moves to the next segment and resets it; after the last
     * segment currentProgress becomes null.
     */
    public boolean barIncrease() {
        if (currentProgress == null) {
            // Below the first segment, it starts; with no segment left to start, the automator
            // ends.
            if (!plan.isEmpty() && (step > 0
                    ? getCurrentTempo() < plan.get(0).tempo
                    : getCurrentTempo() > plan.get(0).tempo)) {
                currentProgress = plan.get(0);
                currentBarCounter = 1;
            }
            return true;
        }
        currentBarCounter++;
        if (currentBarCounter > currentProgress.bars) {
            currentProgress = nextProgress();
            currentBarCounter = 1;
            return true;
        }
        return false;
    }

    /**
     * Segment count is the tempo range over step, rounded up: start 60, max 100, step 15 gives 2
     * remainder 10, so 3 segments at 60, 75, 90; start 120, max 90, step -10 gives 120, 110, 100.
     * A zero step throws ArithmeticException.
     */
    public void recalculatePlan() {
        plan = new ArrayList<>();
        int segmentCount = (maxTempo - startTempo) / step;
        if ((maxTempo - startTempo) % step != 0) segmentCount++;
        H.l("" + getCurrentTempo());
        for (int i = 0; i < segmentCount; i++) {
            PracticeAutomatorProgress progress = new PracticeAutomatorProgress();
            int tempo = startTempo + step * i;
            if (step > 0 && tempo > maxTempo)
                tempo = maxTempo;
            else if (step < 0 && tempo < maxTempo) {
                tempo = maxTempo;
            }
            progress.tempo = tempo;
            // Later segments overwrite earlier ones, so the current segment is the last one the
            // present tempo has reached: tempo 80 with 60, 75, 90 selects 75.
            if (step > 0 && getCurrentTempo() >= progress.tempo) {
                currentProgress = progress;
            } else if (step < 0 && getCurrentTempo() <= progress.tempo) {
                currentProgress = progress;
            }


            if (durationCalculatedByTime) {
                // stepDuration 60 over a bar duration of 2.0 gives 30 bars, so faster tempos get
                // more bars.
                double sec = Rhythm.getInstance().barDuration(tempo);
                progress.bars = (int)Math.round(stepDuration / sec);
            } else {
                progress.bars = stepDurationInBars;
            }
            progress.currentBar = 0;
            plan.add(progress);
        }
        currentBarCounter = 1;
    }

    public int getCurrentTempo() {
        return Rhythm.getInstance().getBeatsPerMin();
    }

    /**
     * Passed segments show full bars, the one whose tempo exactly equals the present tempo shows
     * currentBarCounter and becomes current, later ones show 0.
     */
    public ArrayList<PracticeAutomatorProgress> getProgresses() {
        for (PracticeAutomatorProgress p : plan) {
            if (step > 0) {
                if (getCurrentTempo() > p.tempo) {
                    p.currentBar = p.bars;
                } else if (getCurrentTempo() == p.tempo) {
                    p.currentBar = currentBarCounter;
                    currentProgress = p;
                } else {
                    p.currentBar = 0;
                }
            } else {
                if (getCurrentTempo() < p.tempo) {
                    p.currentBar = p.bars;
                } else if (getCurrentTempo() == p.tempo) {
                    p.currentBar = currentBarCounter;
                    currentProgress = p;
                } else {
                    p.currentBar = 0;
                }
            }
        }
        return plan;
    }

    /**
     * Finds currentProgress by identity, as PracticeAutomatorProgress does not override equals;
     * returns null after the last segment.
     */
    public PracticeAutomatorProgress nextProgress() {
        int index = plan.indexOf(currentProgress);
        index++;
        if (index >= plan.size()) {
            return null;
        }
        return plan.get(index);
    }

    public int getSegmentCount() {
        return plan.size();
    }

    public int getMaxTempo() {
        return maxTempo;
    }

    /**
     * Setters only change the field; recalculatePlan must run afterwards to rebuild the segments.
     */
    public void setMaxTempo(int maxTempo) {
        this.maxTempo = maxTempo;
    }

    public int getStartTempo() {
        return startTempo;
    }

    public void setStartTempo(int startTempo) {
        this.startTempo = startTempo;
    }

    public PracticeAutomatorProgress getCurrentProgress() {
        return currentProgress;
    }

    public boolean getDurationCalculatedByTime() {
        return durationCalculatedByTime;
    }

    public void setDurationCalculatedByTime(boolean durationCalculatedByTime) {
        this.durationCalculatedByTime = durationCalculatedByTime;
    }

    public int getStepDurationInBars() {
        return stepDurationInBars;
    }

    public void setStepDurationInBars(int stepDurationInBars) {
        this.stepDurationInBars = stepDurationInBars;
    }

    public double getStepDuration() {
        return stepDuration;
    }

    public void setStepDuration(double stepDuration) {
        this.stepDuration = stepDuration;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
