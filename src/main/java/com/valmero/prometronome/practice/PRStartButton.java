/*
 * A fixed-size button that starts a practice session and swaps in the status panel. While the
 * button is attached to a window it stays bound to PlayService, and the binder arrives later
 * through mConnection. On click, a pro user starts either warmup playback or automator playback
 * through that binder; the button then closes the popup with PRAnimation and puts a new
 * PRStatusFragment into the practice status container. Other users are sent to the payment flow
 * instead. The bind in onAttachedToWindow and the unbind in onDetachedFromWindow must stay paired.
 */
package com.valmero.prometronome.practice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.PracticeAutomator;
import com.valmero.prometronome.PracticeWarmup;
import com.valmero.prometronome.baselib.util.FontUtil;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;
import com.valmero.prometronome.ui.L;

import java.util.ArrayList;

public class PRStartButton extends Button implements View.OnClickListener {
    /**
     * Set only by mConnection. It is null until the asynchronous bind completes and again after a
     * disconnect, and onClick does nothing while it is null.
     */
    private PlayService.PlayServiceBinder mPlayServiceBinder;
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
     * Pixel sizes come from fixed reference values times the popup panel scale, worked out once
     * per instance. For example, a scale of 1.5 gives a 411 x 126 button with a 30 px top margin.
     */
    private int WIDTH   = (int) (274 * L.popupPanelImageScale());
    private int HEIGHT  = (int) (84  * L.popupPanelImageScale());
    private int MARGIN_T = (int) (20 * L.popupPanelImageScale());

    /**
     * Makes onLayout apply the top margin only once rather than on every layout pass.
     */
    private boolean mHasPosition;

    public PRStartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context = getContext();

        // bind play service
        Intent intent = new Intent(context, PlayService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running. The binder is
        // delivered later to onServiceConnected, not by this call.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the bindService call in onAttachedToWindow, so each attach and detach cycle
        // holds exactly one binding.
        getContext().unbindService(mConnection);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The font and size are applied only when the view is inflated from XML, and they override
        // any text size given there.
        setTypeface(FontUtil.getInstance().getFont("fonts/DINPro_Regular_Normal.ttf"));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * L.defaultImageScale());

        // The button is its own click listener, so all click handling lives in onClick.
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the scaled fixed size.
        setMeasuredDimension(WIDTH, HEIGHT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mHasPosition) {
            return;
        }

        // The cast requires a parent whose layout params support margins. The new margin takes
        // effect on the next layout pass, not the current one.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(0, MARGIN_T, 0, 0);

        mHasPosition = true;
    }

    @Override
    public void onClick(View v) {
        // The pro check gates both practice modes. No binder call is made for non-pro users.
        if (PayHelper.getInstance().hasPro()) {
            if (mPlayServiceBinder == null) {
                return;
            }
            // The mode flag chooses between the warmup list and the automator plan. Both branches
            // end by closing the popup and replacing the status container.
            if (Practice.getInstance().getModeWarmup()) {
                ArrayList<PracticeWarmup> warmups = Practice.getInstance().getWarmupsData();

                // Casting getContext() to Activity assumes the button was inflated with an
                // Activity context. The replace call removes whatever fragment was already in the
                // container.
                mPlayServiceBinder.startWarmup(getContext(), warmups);

                {
                    // close popup
                    PRAnimation.close(((Activity) getContext()));

                    // add practice status fragment
                    ((Activity) getContext())
                            .getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.practice_status_container, new PRStatusFragment(), "pr_status_frag")
                            .commit();
                }
            }
            else {
                // In automator mode, a false canPlay flag stops the click here: nothing is started
                // and the popup stays open.
                if (Practice.getInstance().canPlay == false) {
                    return;
                }

                PracticeAutomator automator = Practice.getInstance().getAutomatorData();
                // The plan is recalculated on every start, just before the automator is handed to
                // the service.
                automator.recalculatePlan();
                mPlayServiceBinder.startAutomator(getContext(), automator);

                // close popup
                PRAnimation.close(((Activity) getContext()));

                // add practice status fragment
                ((Activity) getContext())
                        .getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.practice_status_container, new PRStatusFragment())
                        .commit();
            }
        }
        else {
            // Non-pro users are sent to the payment flow for the practice feature, and no playback
            // starts.
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_PRACTICE);
        }
    }
}
