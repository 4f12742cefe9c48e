/*
 * Fragment that shows the practice-finished dialog with the minutes passed in its arguments under
 * ARG_MINS. The view is inflated transparent and fades in over 400 ms in onResume. Click listeners
 * and the minutes text are set once the activity is created. Any click on the mask, share or OK
 * view pops the back stack; the share button first sends a plain-text intent.
 */
package com.valmero.prometronome.timer;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.android.prometronome.R;

public class TMFinishFragment extends Fragment implements View.OnClickListener {
    public final static String ARG_MINS = "arg_mins";
    private View mMask;
    private View mShareBtn;
    private View mOkBtn;
    private TextView mMinsPracticed;
    private ViewGroup mRootV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootV = (ViewGroup) inflater.inflate(R.layout.timer_finish_dialog,
                container, false);
        mMask = mRootV.findViewById(R.id.timer_finish_mask);
        mShareBtn = mRootV.findViewById(R.id.timer_finish_share_btn);
        mOkBtn = mRootV.findViewById(R.id.timer_finish_ok_btn);
        mMinsPracticed = (TextView) mRootV.findViewById(R.id.timer_mins_practiced);
        // Starts fully transparent so the fade in onResume begins from invisible.
        mRootV.setAlpha(0f);
        return mRootV;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMask.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        // If ARG_MINS is absent, Bundle.getInt returns 0 and the dialog shows 0.
        mMinsPracticed.setText(String.valueOf(getArguments().getInt(ARG_MINS)));
    }

    @Override
    public void onClick(View v) {
        if (v == mShareBtn) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.timer_share,
                            getArguments().getInt(ARG_MINS)));
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
        // Runs for every click, so sharing also closes the dialog.
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts on every resume, fading from 0 to 1 each time.
        ObjectAnimator
                .ofFloat(mRootV, "alpha", new float[] { 0f, 1f })
                .setDuration(400).start();
    }
}
