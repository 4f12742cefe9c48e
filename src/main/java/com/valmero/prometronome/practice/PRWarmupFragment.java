/*
 * Fragment that edits a list of warmup sections below one target tempo. onCreate loads the saved
 * list; onCreateView builds one section view per entry in viewContainer, and updateData rebuilds
 * the list from those views whenever a section, the section count or the target tempo changes.
 * onDestroy saves that list. Sections sit before the container's last child, so every loop stops
 * at getChildCount()-1 and new sections are inserted at that index.
 */
package com.valmero.prometronome.practice;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PracticeWarmup;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.baselib.ProMetronomeApplication;

import java.util.ArrayList;

/* The main Tab 'Warmup', to insert a warmup section
 * 
 */
public class PRWarmupFragment extends Fragment implements PRTempoUnit.PRTempoUnitObserver, PRWarmupSection.PRWarmupSectionObserver {
	private PRWarmupOperationButton mBtnAdd;
	private PRWarmupOperationButton mBtnRemove;
	private PRTempoUnitWithTap mViewTargetTempo;
	private PRTitle mTextDesc;
	private LinearLayout viewContainer;
	/**
	 * Rebuilt from the section views by updateData and saved in onDestroy.
	 */
	private ArrayList<PracticeWarmup> mWarmups;
	
	// --- Event Handles ---
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before any view exists; loadSection reads it once onCreateView has built the
		// container.
		mWarmups = Practice.getInstance().loadWarumupData();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.practice_warmup_fragment, container, false);
		
		mBtnAdd = (PRWarmupOperationButton)root.findViewById(R.id.practice_warmup_add_sec_btn);
		mBtnRemove = (PRWarmupOperationButton)root.findViewById(R.id.practice_warmup_remove_sec_btn);
		mViewTargetTempo = (PRTempoUnitWithTap)root.findViewById(R.id.practice_warmup_target_tempo_unit);
		mTextDesc = (PRTitle)root.findViewById(R.id.practice_warmup_desc);
		ScrollView scroller = (ScrollView)root.findViewById(R.id.practice_warmup_scroller);
		viewContainer = (LinearLayout)root.findViewById(R.id.practice_warmup_container);
		// Target tempo changes arrive in valueChanged through the wrapper, which forwards its
		// inner unit's notifications.
		mViewTargetTempo.bindObserver(this);
		
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PRWarmupSection sec = (PRWarmupSection)inflater.inflate(R.layout.practice_warmup_section, null);
				// Inserted before the last child, which therefore stays last; e.g. with 3 children
				// the new section goes to index 2.
				viewContainer.addView(sec, viewContainer.getChildCount()-1);
				sec.setTargetTempo(mViewTargetTempo.mTempoUnit.getTempo());
				sec.bindObserver(PRWarmupFragment.this);
				updateData();
				updateDescText();
			}
		});
		
		mBtnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = viewContainer.getChildCount();
				// Removes the child just before the last one and stops at two children, so the
				// first and last children are never removed.
				if (num > 2) {
					View view = viewContainer.getChildAt(viewContainer.getChildCount()-2);
					// The section is unbound from this fragment before it leaves the container.
					if (view instanceof PRWarmupSection) { ((PRWarmupSection)view).removeObserver(); }
					viewContainer.removeViewAt(viewContainer.getChildCount()-2);
					updateData();
					updateDescText();
				}
			}
		});
		
		// load previous data
		loadSection();
		
		return root;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinds from the target tempo wrapper so it stops calling back once the view is gone.
		mViewTargetTempo.removeObserver();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		Practice.getInstance().release(this);
		// Saves the list last built by updateData, not a fresh read of the views.
		Practice.getInstance().saveWarmupData(mWarmups);
		mWarmups = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	// --- initialization of UI ---
	private void loadSection() {
		PRWarmupSection sec;
		for (int i = 0; i < mWarmups.size(); i++) {
			// Each saved entry gets the current rhythm tempo as its target, plus its saved ratio
			// and duration.
			sec = (PRWarmupSection)getActivity().getLayoutInflater().inflate(R.layout.practice_warmup_section, null);
			viewContainer.addView(sec, viewContainer.getChildCount()-1);
			sec.setTargetTempo(Rhythm.getInstance().getBeatsPerMin());
			sec.setRatio(mWarmups.get(i).getRatio());
			sec.setDuration(mWarmups.get(i).getTargetDuration());
			sec.bindObserver(this);
		}
		// This set notifies valueChanged, which pushes the tempo to every section just built and
		// rebuilds mWarmups.
		mViewTargetTempo.mTempoUnit.setTempo(Rhythm.getInstance().getBeatsPerMin());
	}
	
	// ----------------------------
	// Event Handles
	// ----------------------------
	@Override
	public void valueChanged(PRTempoUnit sender) {
		// Only the target tempo unit is handled; any other sender is ignored.
		if (sender == mViewTargetTempo.mTempoUnit) {
			updateTempo();
			updateData();
		}
	}
	
	private void updateTempo() {
		int tempo = mViewTargetTempo.mTempoUnit.getTempo();
		for (int i = 0; i < viewContainer.getChildCount()-1; i++) {
			View view = viewContainer.getChildAt(i);
			if (view instanceof PRWarmupSection) {
				((PRWarmupSection)view).setTargetTempo(mViewTargetTempo.mTempoUnit.getTempo());
			}
		}
		updateDescText();
	}

	@Override
	public void sectionDataChanged(PRWarmupSection sender) {
		updateData();
		updateDescText();
	}

	// ---- update supporting text ----
	private void updateDescText() {
		float totalDur = 0.f;
		for (int i = 0; i < viewContainer.getChildCount()-1; i++) {
			View view = viewContainer.getChildAt(i);
			if (view instanceof PRWarmupSection) {
				// Summed here and divided by 60 below; e.g. durations of 120 and 300 give 7.0.
				totalDur += ((PRWarmupSection)view).mUnitDuration.getTime();
			}
		}
		String str = ProMetronomeApplication.getInstance().getResString(R.string.warmup_desc);
		// The resource string receives a float (total divided by 60) and then an int (target
		// tempo), in that order.
		mTextDesc.setText(String.format(str, (float)(totalDur/60.0), mViewTargetTempo.mTempoUnit.getTempo()));
	}
	// ---- data transfer ----
	public ArrayList<PracticeWarmup> updateData() {
		ArrayList<PracticeWarmup> data = new ArrayList<PracticeWarmup>();
		for (int i = 0; i < viewContainer.getChildCount()-1; i++) {
			View view = viewContainer.getChildAt(i);
			if (view instanceof PRWarmupSection) {
				data.add(((PRWarmupSection)view).getSection());
			}
		}
		mWarmups = data;
		return data;
	}
}
