/*
 * Base for plus and minus buttons that build their own content: the constructor inflates the
 * subclass's layout into this view. onFinishInflate sizes the ring and icon children and builds a
 * 200 ms fade-in for the icon. It also subscribes to preference changes and to an
 * "evt_max_bpc_changed" local broadcast, both of which call the subclass's reconfigure().
 * onMeasure forces a fixed square size, and the subclass places the view after each layout. A
 * press hides the icon, a release or cancel fades it back in, and performClick() runs only on a
 * release inside the button; both subscriptions are dropped in onDetachedFromWindow.
 */
package com.valmero.prometronome.popuppanel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.H;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;
import com.valmero.prometronome.ui.SoundManager;

public abstract class AbstractButton2 extends RelativeLayout implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Pixel sizes come from the panel image scale times 0.85, truncated; with a scale of 1,
     * MARGIN_TOP is 6, LENGTH 76 and ICON_LENGTH 73.
     */
    protected int MARGIN_TOP = (int) (8f * L.popupPanelImageScale() * 0.85f);

    private int LENGTH = (int) (90f * L.popupPanelImageScale() * 0.85f);
    private int ICON_LENGTH = (int) (86f * L.popupPanelImageScale() * 0.85f);

    private boolean mHasPosition;
    private boolean mIsDisabled;
    private View mIcon;
    private Animator mAppearAnim;

    public AbstractButton2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutRes(), this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are taken by position, so the inflated layout must keep the outer ring at index
        // 1 and the icon at index 2.
        View outterRing = getChildAt(1);
        outterRing.getLayoutParams().width = ICON_LENGTH;
        outterRing.getLayoutParams().height = ICON_LENGTH;

        mIcon =  (ImageView)getChildAt(2);
        mIcon.getLayoutParams().width = ICON_LENGTH;
        mIcon.getLayoutParams().height = ICON_LENGTH;

        mAppearAnim = ObjectAnimator.ofFloat(mIcon, "alpha", 0f, 1f);
        mAppearAnim.setDuration(200);

        UserPreferences.registerOnSharedPreferenceChangeListener(this);

        setOnClickListener(this);

        // The receiver is kept in a field so onDetachedFromWindow can unregister the same
        // instance.
        LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance())
                .registerReceiver(receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        reconfigure();
                    }
                }, new IntentFilter("evt_max_bpc_changed"));
    }

    BroadcastReceiver receiver;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored; the view is always measured as a LENGTH by LENGTH
        // square.
        super.onMeasure(MeasureSpec.makeMeasureSpec(LENGTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(LENGTH, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    protected abstract void setupPosition();

    protected abstract int getLayoutRes();

    protected abstract void reconfigure();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // A disabled button declines the press, so it gets no UP or CANCEL for this
                // gesture and no click.
                if(mIsDisabled) return false;
                mIcon.setAlpha(0f);
                SoundManager.getInstance().playClick();
                break;
            case MotionEvent.ACTION_UP:
                // The icon fades back in from 0 to 1 whether or not the click happens.
                mAppearAnim.start();
                if(H.isInside(this, event)) performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                mAppearAnim.start();
                break;
        }
        return true;
    }

    protected void enable() {
        mIsDisabled = false;
        mAppearAnim.start();
    }

    /**
     * The flag is set at once, and one runnable hiding the icon is posted four times, at 50, 200,
     * 500 and 700 ms. Each run cancels any fade-in still running, which would otherwise bring the
     * icon back. Each run also checks the flag first, so an enable() in between leaves the icon
     * visible.
     */
    protected void disable() {
        mIsDisabled = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(mIsDisabled) {
                    if(mAppearAnim.isStarted()) {
                        mAppearAnim.cancel();
                    }
                    mIcon.setAlpha(0f);
                }
            }
        };

        postDelayed(runnable, 50);
        postDelayed(runnable, 200);
        postDelayed(runnable, 500);
        postDelayed(runnable, 700);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two preference keys make the subclass reconfigure; every other key is
        // ignored.
        if(key.equals("key_note") || key.equals("key_polyrhythm_mode")) {
            reconfigure();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
}
