/*
 * Shows the live progress of a warmup or automator session. Between onStart and onStop it listens
 * for local "EVT_BEAT" broadcasts and stays bound to PlayService. On each beat it refreshes the
 * graph and the remaining bars and time, which are read from the Practice singleton. Once
 * PlayService.playType is back to PLAY_NORMAL, it removes itself instead. The stop button and view
 * teardown both abort the active session through the binder, choosing the abort call from the
 * static play type at that moment.
 */
package com.valmero.prometronome.practice;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.PracticeAutomatorProgress;
import com.valmero.prometronome.PracticeWarmup;
import com.valmero.prometronome.Rhythm;

import java.util.ArrayList;
import java.util.Locale;

public class PRStatusFragment extends Fragment {
    private PlayService.PlayServiceBinder mPlayServiceBinder;
    /**
     * Missing extras default to index 0 and not muted. onBeat receives both values but reads
     * neither.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);
            boolean is_muted = intent.getBooleanExtra("is_muted", false);

            onBeat(index, is_muted);
        }
    };
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayServiceBinder = ((PlayService.PlayServiceBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayServiceBinder = null;
        }
    };
    /**
     * These view references are assigned in onCreateView and used from onBeat and updateStatus.
     */
    PRStatusGraph mStatusGraph;
    TextView mTextBars;
    TextView mTextTime;
    Button mBtnStop;
    public PRStatusFragment() {
    }

    /**
     * getActivity() is non-null here because the receiver is registered only between onStart and
     * onStop.
     */
    private void onBeat(int index, boolean is_muted) {
        if (PlayService.playType == PlayService.PlayType.PLAY_NORMAL) {
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        // The graph bars are refreshed first, then the text counters.
        mStatusGraph.updateProcess();
        updateStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.practice_status_fragment, container, false);

        mBtnStop = ((Button) rootView.findViewById(R.id.practice_status_btn));
        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the bind has not completed yet, the abort is skipped but the fragment is
                // still removed below.
                if (mPlayServiceBinder == null) {
                    // not connected yet
                }
                else if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP) {
                    mPlayServiceBinder.abortWarmup();
                }
                else if (PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
                    mPlayServiceBinder.abortAutomator();
                }

                // Removing the fragment leads to onDestroyView, which calls abort again for as
                // long as a binder is set and the play type is still warmup or automator.
                getActivity().getFragmentManager().beginTransaction().remove(PRStatusFragment.this).commit();
            }
        });

        mStatusGraph = (PRStatusGraph) rootView.findViewById(R.id.practice_status_graph);

        mTextBars = (TextView) rootView.findViewById(R.id.practice_status_bars);
        mTextTime = (TextView) rootView.findViewById(R.id.practice_status_time);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Beats update this panel only while the fragment is started; beats sent while it is
        // stopped are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("EVT_BEAT"));

        Context context = getActivity();

         // bind play service
        Intent intent = new Intent(context, PlayService.class);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // unbindService does not invoke onServiceDisconnected, so mPlayServiceBinder keeps its
        // last value. onDestroyView runs after onStop and can still use it.
        getActivity().unbindService(mConnection);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Any teardown of the view aborts the running warmup or automator session, not only a
        // press of the stop button.
        if (mPlayServiceBinder != null) {
            if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP) {
                mPlayServiceBinder.abortWarmup();
            }
            else if (PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
                mPlayServiceBinder.abortAutomator();
            }
        }
    }

    /**
     * Sums the bars and seconds left from the current item to the end of the list, then shows
     * minutes or seconds.
     */
    private void updateStatus() {
        if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP) {
            ArrayList<PracticeWarmup> warmups = Practice.getInstance().getWarmupsData();
            // The loop starts at the current warmup, so all earlier warmups count as finished.
            int nPassed = warmups.indexOf(Practice.getInstance().mCurrentWarmup);

            double remainSeconds = 0;
            // The count starts at 1, so it shows one more bar than the summed remainders. For
            // example, warmups of 8 bars (3 played) and 8 bars (none played) display 1 + 5 + 8 =
            // 14.
            int remainBars = 1;
            for (int i = nPassed; i < warmups.size(); i++) {
                PracticeWarmup warmup = warmups.get(i);
                remainBars = (int) (remainBars + (warmup.getDurationInBar() - warmup.currentProcessInBar));

                // The unplayed share of each warmup's duration. For example, 120 s at 0.25 played
                // leaves 90 s.
                remainSeconds += warmup.getDuration() * (1 - warmup.getPercentage());
            }

            double remainMinutes = remainSeconds / 60;

            mTextBars.setText("" + remainBars);
            // Above one minute the text shows whole minutes with ' and otherwise whole seconds
            // with ''. For example, 150 s shows 2' and 45 s shows 45''. Exactly 60 s is not above
            // 1, so it shows 60''.
            if (remainMinutes > 1) {
                mTextTime.setText(String.format(Locale.US, "%d'", (int) remainMinutes));
            }
            else {
                mTextTime.setText(String.format(Locale.US, "%d''", (int) (remainMinutes * 60)));
            }
        }
        else if (PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
            ArrayList<PracticeAutomatorProgress> progresses = Practice.getInstance().getAutomatorData().getProgresses();
            int pos = progresses.indexOf(Practice.getInstance().getAutomatorData().getCurrentProgress());
            // If the current progress is not found in the list, counting starts from the first
            // step.
            if (pos == -1) pos = 0;

            double remainSeconds = 0;
            int remainBars = 1;
            for (int i = pos; i < progresses.size(); i++) {
                PracticeAutomatorProgress p = progresses.get(i);

                // The unplayed bars of this step, each timed at the step's own tempo. For example,
                // 16 bars with 4 played adds 12 bars and 12 bar durations.
                int r = p.bars - p.currentBar;
                remainBars += r;
                remainSeconds += Rhythm.getInstance().barDuration(p.tempo) * r;
            }

            double remainMinutes = remainSeconds / 60;

            mTextBars.setText("" + remainBars);

            if (remainMinutes > 1) {
                mTextTime.setText(String.format(Locale.US, "%d'", (int) remainMinutes));
            }
            else {
                mTextTime.setText(String.format(Locale.US, "%d''", (int) (remainMinutes * 60)));
            }
        }
    }
}
