/*
 * Edits the practice automator's settings and keeps a running time estimate up to date. onCreate
 * loads a PracticeAutomator from Practice and onDestroy saves it back; onCreateView binds the four
 * tempo unit views as observers and fills them from the automator. Each edit arrives in
 * valueChanged, is written to the automator and triggers updateDesc, which relabels the titles and
 * runs calculateApproxTime; that estimate also sets Practice.canPlay. Two sub-mode buttons choose
 * whether a step lasts a time or a number of bars, and reconfig redraws viewUnit for that choice.
 */
package com.valmero.prometronome.practice;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PracticeAutomator;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;

public class PRAutomatorFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, PRTempoUnit.PRTempoUnitObserver {

    private PRSubTitle titleByBar;
    private PRSubTitle titleByTime;
    private PRTitle titleStep;
    private PRTitle titleMaxTempo;
    private PRTitle titleDesc;
    private PRTitle titleStepUnit;
    
    private PRSubModeButton btnByBar;
    private PRSubModeButton btnByTime;
    
    private PRTempoUnit viewStep;
    private PRTempoUnitWithTap viewMaxTempo;
    private PRTempoUnitWithTap viewStartTempo;
    private PRTempoUnit viewUnit;

    /**
     * Null before onCreate and after onDestroy. Every view callback here reads it, so they rely on
     * the Fragment order in which onCreate runs before onCreateView.
     */
    public PracticeAutomator mAutomator;

    // ======================================================================
    // On Save / Destroy 
    // ======================================================================
    
    /* (non-Javadoc)
         * @see android.app.Fragment#onDestroyView()
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            
            // Undoes the bindObserver calls made in onCreateView, so the torn-down views stop
            // calling valueChanged.
            viewStep.removeObserver();
            viewMaxTempo.removeObserver();
            viewStartTempo.removeObserver();
            viewUnit.removeObserver();
        }

    // ======================================================================
    // Create 
    // ======================================================================
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.practice_automator_fragment, container, false);
        btnByBar = (PRSubModeButton) v.findViewById(R.id.automator_bybar_btn);
        btnByTime = (PRSubModeButton) v.findViewById(R.id.automator_bytime_btn);
        
        titleByBar = (PRSubTitle) v.findViewById(R.id.automator_bybar_title);
        titleByTime = (PRSubTitle) v.findViewById(R.id.automator_bytime_title);
        
        titleStepUnit = (PRTitle) v.findViewById(R.id.practice_automator_step_bybartime);
        titleStep = (PRTitle) v.findViewById(R.id.practice_automator_step_desc);
        titleMaxTempo = (PRTitle) v.findViewById(R.id.practice_automator_max_tempo_title);
        titleDesc = (PRTitle) v.findViewById(R.id.practice_automator_desc);
        
        viewStep = (PRTempoUnit) v.findViewById(R.id.practice_automator_step_unit);
        viewMaxTempo = (PRTempoUnitWithTap) v.findViewById(R.id.practice_automator_max_tempo_unit);
        viewStartTempo = (PRTempoUnitWithTap) v.findViewById(R.id.practice_automator_start_tempo_unit);
        viewUnit = (PRTempoUnit) v.findViewById(R.id.practice_automator_step_duration_unit);
        
        // All four share this one observer; valueChanged tells them apart by reference.
        viewStep.bindObserver(this);
        viewMaxTempo.bindObserver(this);
        viewStartTempo.bindObserver(this);
        viewUnit.bindObserver(this);
        
        // Runs after binding, so the first labels and estimate are computed from the loaded
        // automator before the user touches anything.
        config();
        
        btnByBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mode flag changes. The stored step duration and bar count are both
                // kept, and reconfig shows whichever one now applies.
                mAutomator.setDurationCalculatedByTime(false);
                reconfig();
            }            
        });

        btnByTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutomator.setDurationCalculatedByTime(true);
                reconfig();
            }            
        });
        
        return v;
    }

    // ======================================================================
    // Lifecycle for fragment 
    // ======================================================================
    
    /* (non-Javadoc)
         * @see android.app.Fragment#onCreate(android.os.Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            UserPreferences.registerOnSharedPreferenceChangeListener(this);
            // Loaded here rather than in onCreateView, so it exists before config reads it and
            // stays in the field until onDestroy saves it.
            mAutomator = Practice.getInstance().loadAutomatorData();
        }

        /* (non-Javadoc)
         * @see android.app.Fragment#onDestroy()
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            // Saves before nulling the field; swapping these two lines would hand null to
            // saveAutomatorData.
            Practice.getInstance().saveAutomatorData(mAutomator);
            mAutomator = null;
            
            Practice.getInstance().release(this);
            UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        /* (non-Javadoc)
         * @see android.app.Fragment#onAttach(android.content.Context)
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        /* (non-Javadoc)
         * @see android.app.Fragment#onDetach()
         */
        @Override
        public void onDetach() {
            super.onDetach();
        }

        /* (non-Javadoc)
         * @see android.app.Fragment#onStart()
         */
        @Override
        public void onStart() {
            super.onStart();
        }

        /* (non-Javadoc)
         * @see android.app.Fragment#onStop()
         */
        @Override
        public void onStop() {
            super.onStop();
        }

    // ======================================================================
    // Configuration 
    // ======================================================================
    
    private void reconfig() {
        // Highlights the active mode's title in blue and switches viewUnit between a time display
        // fed from getStepDuration and a counter fed from getStepDurationInBars.
        if (mAutomator.getDurationCalculatedByTime()) {
            // by time
            titleByBar.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.settings_label_text));
            titleByTime.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.stage_mode_blue));
            
            btnByTime.turnOn();
            btnByBar.turnOff();
            
            viewUnit.setDisplayType(PRTempoUnit.TempoUnitType.TempoUnitTypeTime);
            viewUnit.setTime(mAutomator.getStepDuration());
            updateDesc();
        } else {
            // by bar
            titleByBar.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.stage_mode_blue));
            titleByTime.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.settings_label_text));

            btnByTime.turnOff();
            btnByBar.turnOn();
            
            viewUnit.setDisplayType(PRTempoUnit.TempoUnitType.TempoUnitTypeCount);
            viewUnit.setCounter(mAutomator.getStepDurationInBars());
            updateDesc();
        }
        
    }
    
    private void config() {
        viewStep.setDisplayType(PRTempoUnit.TempoUnitType.TempoUnitTypeCount);
        viewStep.setCounter(mAutomator.getStep());
        // Steps may be negative: a negative step walks the tempo down toward the target, and
        // updateDesc and calculateApproxTime treat that as the decreasing case.
        viewStep.stepHasNegativeValue = true;
        
        // The tap variants wrap an inner PRTempoUnit that holds the value, and valueChanged
        // matches against that inner unit.
        viewMaxTempo.mTempoUnit.setDisplayType(PRTempoUnit.TempoUnitType.TempoUnitTypeTempo);
        viewMaxTempo.mTempoUnit.setTempo(mAutomator.getMaxTempo());

        viewStartTempo.mTempoUnit.setDisplayType(PRTempoUnit.TempoUnitType.TempoUnitTypeTempo);
        viewStartTempo.mTempoUnit.setTempo(mAutomator.getStartTempo());
        
        reconfig();
    }
    

    /**
     * Registered in onCreate, but reacts to no key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /* (non-Javadoc)
     * @see com.valmero.prometronome.practice.PRTempoUnit.PRTempoUnitObserver#valueChanged(com.valmero.prometronome.practice.PRTempoUnit)
     */
    @Override
    public void valueChanged(PRTempoUnit u) {
        // Identity checks against the bound views. A unit not listed here changes nothing, but it
        // still refreshes the description.
        if (u == viewStep) {
            mAutomator.setStep(viewStep.getCounter());
        } else if (u == viewUnit) {
            // The same viewUnit feeds either setStepDuration or setStepDurationInBars depending on
            // the current mode, so its value must be read with the matching getter.
            if (mAutomator.getDurationCalculatedByTime()) {
                mAutomator.setStepDuration(viewUnit.getTime());
            } else {
                mAutomator.setStepDurationInBars(viewUnit.getCounter());
            }
        } else if (u == viewMaxTempo.mTempoUnit) {
            mAutomator.setMaxTempo(viewMaxTempo.mTempoUnit.getTempo());
        } else if (u == viewStartTempo.mTempoUnit) {
            mAutomator.setStartTempo(viewStartTempo.mTempoUnit.getTempo());
        }
        
        updateDesc();
    }

    private void updateDesc() {
        String tempString = ProMetronomeApplication.getInstance().getResString(R.string.increase);
        String tempString2 = ProMetronomeApplication.getInstance().getResString(R.string.decrease);
        String tempString3 = ProMetronomeApplication.getInstance().getResString(R.string.bar);
        String tempString4 = ProMetronomeApplication.getInstance().getResString(R.string.max_tempo);
        String tempString5 = ProMetronomeApplication.getInstance().getResString(R.string.min_tempo);
        
        // A step of zero or less counts as decreasing, so the titles read decrease and min tempo,
        // and the max tempo value acts as the lower target.
        titleStep.setText(mAutomator.getStep() <= 0 ? tempString2 : tempString);
        // In time mode the unit label is blanked, because viewUnit shows a time rather than a bar
        // count.
        titleStepUnit.setText(mAutomator.getDurationCalculatedByTime() ? "" : tempString3);
        titleMaxTempo.setText(mAutomator.getStep() <= 0 ? tempString5 : tempString4);
        
        calculateApproxTime();
    }
    
    private void calculateApproxTime() {
        // Returns early when the active duration or the step is zero, leaving titleDesc and
        // Practice.canPlay as they were. The zero-step check also keeps the division in the time
        // formula from dividing by zero and the bar loop from running forever.
        if (mAutomator.getStepDuration() == 0 && mAutomator.getDurationCalculatedByTime()) {
            return;
        }
        if (mAutomator.getStepDurationInBars() == 0 && !mAutomator.getDurationCalculatedByTime()) {
            return;
        }
        if (mAutomator.getStep() == 0) {
            return;
        }
        
        // needLoop only gates entry; each mode's branch leaves the loop through break.
        boolean needLoop = true;
        double seconds = 0;
        
        int tempo = mAutomator.getStartTempo();
        int startTempo = tempo;
        
        titleDesc.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.settings_label_text));
        // A start that lies beyond the target in the step's direction can't reach it. The error
        // text is shown, canPlay is cleared and the loop is skipped, so seconds stays 0 and the
        // final check leaves canPlay false.
        if (mAutomator.getStep() > 0) {
            if (tempo > mAutomator.getMaxTempo()) {
                titleDesc.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.start_temp_greater), tempo));
                titleDesc.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.tempo_clean_key_clickable));
                Practice.getInstance().canPlay = false;
                needLoop = false;
            }
        } else {
            if (tempo < mAutomator.getMaxTempo()) {
                titleDesc.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.start_temp_less), tempo));
                titleDesc.setTextColor(getResources().getColor(com.valmero.prometronome.pay.R.color.tempo_clean_key_clickable));
                Practice.getInstance().canPlay = false;
                needLoop = false;
            }
        }
        
        
        while (needLoop) {
            if (mAutomator.getDurationCalculatedByTime()) {
                // Whole steps between start and target, plus the starting stage. E.g. start 100,
                // target 120, step 5 gives 4 + 1 = 5 stages, and a step duration of 30 makes 150,
                // shown as 2.5 minutes. Negative steps divide the same way: start 120, target 100,
                // step -5 also gives 4.
                int times = (mAutomator.getMaxTempo() - startTempo) / mAutomator.getStep();
                seconds = mAutomator.getStepDuration() * (times + 1);
                break;
            } else {
                // Bar mode adds the length of the bar count at each tempo, using Rhythm's bar
                // duration for that tempo, then advances. It stops once the tempo passes the
                // target, so start 100, target 110, step 5 counts tempos 100, 105 and 110.
                seconds += Rhythm.getInstance().barDuration(tempo) * mAutomator.getStepDurationInBars();
                tempo += mAutomator.getStep();
                
                if (mAutomator.getStep() > 0 && tempo > mAutomator.getMaxTempo()) {
                    break;
                }
                if (mAutomator.getStep() < 0 && tempo < mAutomator.getMaxTempo()) {
                    break;
                }
            }
        }
        
        // The total is divided by 60 and shown as minutes together with the target tempo. A
        // non-positive result, including after the error branch, disables play.
        double minutes = seconds/60;
        if (minutes > 0) {
            String tempString = ProMetronomeApplication.getInstance().getResString(R.string.automator_desc);
            titleDesc.setText(String.format(tempString, minutes, mAutomator.getMaxTempo()));
         
            Practice.getInstance().canPlay = true;
        } else {
            Practice.getInstance().canPlay = false;
        }
    }
}
