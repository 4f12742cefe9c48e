/*
 * Derives the tempo and length of a warm-up run. Each setter stores its value and recomputes: the
 * target tempo is scaled by the ratio, and the target duration is rounded to a whole number of
 * bars using the bar length from Rhythm. Progress is read through currentProcessInBar, which
 * callers set directly.
 */
package com.valmero.prometronome;

public class PracticeWarmup {

	private int actualTempo;
	private double targetDuration;
	private int targetTempo;
	private float ratio;

	private double duration;

	private double durationInBar;

	public int currentProcessInBar;

	public PracticeWarmup() {
	}

	public void setTargetTempo(int pTargetTempo) {
		targetTempo = pTargetTempo;
		updateInfo();
	}

	public int getTargetTempo() {
		return targetTempo;
	}

	public int getActualTempo() {
		return actualTempo;
	}

	public void setRatio(float pRatio) {
		ratio = pRatio;
		updateInfo();
	}

	public float getRatio() {
		return ratio;
	}

	public void setTargetDuration(double pAmount) {
		targetDuration = pAmount;
		updateInfo();
	}

	public double getTargetDuration() {
		return targetDuration;
	}

	public double getDuration() {
		return duration;
	}

	public double getDurationInBar() {
		return durationInBar;
	}

	public float getPercentage() {
		if (getDurationInBar() == 0) {
			return 0f;
		}

		return (float) (currentProcessInBar / getDurationInBar());
	}

	public void updateInfo() {

		// Without a positive target tempo the derived fields keep their old values; because each
		// setter recomputes, the setters may run in any order.
		if (targetTempo <= 0) {
			return;
		}

		// For example, a target of 120 at ratio 0.75 gives 90 bpm.
		int tempo = Math.round((float) targetTempo * ratio);
		double barDuration = Rhythm.getInstance().barDuration(tempo);

		// Whole number of bars that fits the target duration
		double bars = (int) Math.round(targetDuration / barDuration);

		actualTempo = tempo;
		duration = (float) (bars * barDuration / 60f) * 60f;
		durationInBar = bars;

	}

}
