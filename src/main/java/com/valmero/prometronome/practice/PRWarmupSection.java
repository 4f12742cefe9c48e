/*
 * Keeps a PracticeWarmup model in step with two PRTempoUnit children, one showing the tempo ratio
 * and one showing the duration. The three-argument constructor seeds the model with ratio 0.75,
 * duration 300 and target tempo 120. onFinishInflate then finds the children, registers this view
 * as their observer and pushes the same ratio and duration into them. When a child reports a
 * change, valueChanged copies its value into the model, rewrites both description labels and
 * notifies the bound section observer.
 */
package com.valmero.prometronome.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PracticeWarmup;

public class PRWarmupSection extends RelativeLayout implements PRTempoUnit.PRTempoUnitObserver {
    //data
    private PracticeWarmup section;

    //ui
    public PRTempoUnit mUnitRatio, mUnitDuration;

    //observer
    public PRWarmupSectionObserver observer;

    public PRWarmupSection(Context context) {
        super(context);
    }

    public PRWarmupSection(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRWarmupSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        section = new PracticeWarmup();

        // These match the values onFinishInflate pushes into the child units, so model and display
        // start out equal.
        section.setRatio(0.75f);
        section.setTargetDuration(300.000f);

        section.setTargetTempo(120);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain both ids as PRTempoUnit views; their description text is made
        // visible so updateDescLabel output can be seen.
        mUnitRatio = (PRTempoUnit) findViewById(R.id.practice_warmup_tempo_unit_ratio);
        mUnitRatio.setDisplayType(PRTempoUnit.TempoUnitType.TempoUnitTypeRatio);
        mUnitRatio.mTextDesc.setVisibility(View.VISIBLE);

        mUnitDuration = (PRTempoUnit) findViewById(R.id.practice_warmup_tempo_unit_duration);
        mUnitDuration.setDisplayType(PRTempoUnit.TempoUnitType.TempoUnitTypeTime);
        mUnitDuration.mTextDesc.setVisibility(View.VISIBLE);

        //setup observer
        mUnitRatio.bindObserver(this);
        mUnitDuration.bindObserver(this);

        // Runs after the units exist, since setRatio and setDuration do nothing while their unit
        // is still null.
        setRatio(0.75f);
        setDuration(300.000f);
    }

    //update views when tempo changed
    public void setTargetTempo(int tempo) {
        section.setTargetTempo(tempo);
        updateDescLabel();
    }

    /**
     * Only the ratio unit is changed here; the model takes the new value only if the unit reports
     * it through valueChanged.
     */
    public void setRatio(float ratio) {
        if (mUnitRatio == null)
            return;
        mUnitRatio.setRatio(ratio);
    }


    public void setDuration(double duration) {
        if (mUnitDuration == null)
            return;
        mUnitDuration.setTime(duration);
    }

    @Override
    public void valueChanged(PRTempoUnit unit) {
        // Identity comparison picks the unit that changed; any other unit skips the model update
        // but still refreshes labels and notifies.
        if (unit == mUnitDuration) {
            section.setTargetDuration(mUnitDuration.getTime());
        } else if (unit == mUnitRatio)
            section.setRatio(mUnitRatio.getRatio());
        updateDescLabel();
        if(observer != null)
            observer.sectionDataChanged(this);
    }

    public void bindObserver(PRWarmupSectionObserver o) {
        observer = o;
    }

    public void removeObserver() {
        observer = null;
    }


    /**
     * Skipped while target tempo is zero or negative. Example: ratio 0.75 prints as "0.75x = N
     * BPM" with N from getActualTempo, and a duration of 300 divided by 60 prints as "5.00 min = M
     * bars".
     */
    public void updateDescLabel() {
        if (section.getTargetTempo() <= 0)
            return;
        int ret = section.getActualTempo();

        mUnitRatio.setTextDescription(
                String.format("%.02fx = %d BPM", mUnitRatio.getRatio(),
                        ret));

        mUnitDuration.setTextDescription(
                String.format("%.02f min = %d bars",
                        section.getDuration() / 60, (int) section.getDurationInBar()));
    }


    public interface PRWarmupSectionObserver {
        void sectionDataChanged(final PRWarmupSection thisSection);
    }

    public PracticeWarmup getSection() {
        return section;
    }
}
