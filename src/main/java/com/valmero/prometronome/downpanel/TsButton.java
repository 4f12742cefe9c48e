/*
 * Shows the current beats per bar and note value as a label such as "3/8" on a fixed-size button.
 * The full constructor subscribes to the Rhythm singleton's beats-per-bar events and to preference
 * changes, and both paths end in reconfigureText. onDetachedFromWindow removes both subscriptions.
 * Size is fixed by static constants set when the class loads, and the bottom-left margins are
 * written once, on the first layout pass.
 */
package com.valmero.prometronome.downpanel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Note;
import com.valmero.prometronome.Rhythm;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.settingspanel.PromptScrollingScrollView;
import com.valmero.prometronome.ui.ScreenLayout;
import com.valmero.prometronome.ui.SoundManager;

public class TsButton extends Button implements Rhythm.OnBeatsPerBarChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static int MARGIN_LEFT;
    /**
     * A source-pixel offset scaled by the display ratio and image scale, then truncated to int;
     * the same on phones and tablets.
     */
    private static final int MARGIN_BOTTOM = (int) (ScreenLayout.imageDisplayToSourceRatio() * 30.0F * ScreenLayout.normalImageScale());
    private static int WIDTH;
    private static int HEIGHT;

    static {
        // Tablets get a wider left margin and a size shrunk by an extra constant factor; phones
        // use the plain scaled sizes. Every instance shares these values.
        if (UiHelper.isTablet()) {
            MARGIN_LEFT = (int) (ScreenLayout.imageDisplayToSourceRatio() * 70.0F * ScreenLayout.normalImageScale());
            WIDTH = (int) (ScreenLayout.imageDisplayToSourceRatio() * 138.0F * ScreenLayout.normalImageScale() * 0.8255208f);
            HEIGHT = (int) (ScreenLayout.imageDisplayToSourceRatio() * 103.0F * ScreenLayout.normalImageScale() * 0.8255208f);
        } else {
            MARGIN_LEFT = (int) (ScreenLayout.imageDisplayToSourceRatio() * 30.0F * ScreenLayout.normalImageScale());
            WIDTH = (int) (ScreenLayout.imageDisplayToSourceRatio() * 138.0F * ScreenLayout.normalImageScale());
            HEIGHT = (int) (ScreenLayout.imageDisplayToSourceRatio() * 103.0F * ScreenLayout.normalImageScale());
        }
    }

    private boolean mHasPosition;

    /**
     * Registers no listeners and no click handler. Only the three-argument constructor does, and
     * the two-argument one also reaches it.
     */
    public TsButton(Context context) {
        super(context);
    }

    public TsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Rhythm.getInstance().addOnBeatsPerBarChangeListener(this);
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Assumes the context is the Activity whose layout holds R.id.downPanel and
                // R.id.subdivScroller; the casts fail otherwise.
                Activity activity = (Activity) getContext();
                View right = activity.findViewById(R.id.downPanel);
                // An X of exactly 0 takes this branch and a positive X hides the settings panel. A
                // negative X does nothing.
                if (0f == right.getX()) {
                    SoundManager.getInstance().playClick();
                    ScreenLayout.pushZ(activity);
                    PromptScrollingScrollView subdivScrollingPromptsScrollView = (PromptScrollingScrollView) activity.findViewById(R.id.subdivScroller);
                    subdivScrollingPromptsScrollView.awakenScrollBar();
                } else if (0 < right.getX()) {
                    ScreenLayout.hideSettingsPanel(activity);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The size is in raw pixels, so the image-based scale is not scaled again by density or
        // font settings.
        float textSize = ScreenLayout.defaultImageScale() * 48.0F;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        reconfigureText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and forces the size computed in the static block.
        int widthSpec = MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupPosition();
    }

    /**
     * Runs after every layout but writes margins only on the first call. It changes the existing
     * layout params in place, so the parent must supply MarginLayoutParams.
     */
    protected void setupPosition() {
        if (mHasPosition)
            return;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.setMargins(MARGIN_LEFT, 0, 0, MARGIN_BOTTOM);
        mHasPosition = true;
    }

    protected void reconfigureText() {
        // Beats and note value are read on the calling thread when this is called. Only setText is
        // posted, so the label changes on the UI thread whichever thread fired the event.
        final int beats = Rhythm.getInstance().getBeatsPerBar();
        final int number = Note.asInt();
        post(new Runnable() {

            @Override
            public void run() {
                setText(beats + "/" + number);
            }
        });
    }

    @Override
    public void onMaxBeatsPerBarReached() {
        // ignore
    }

    @Override
    public void onMaxBeatsPerBarExited() {
        // ignore
    }

    @Override
    public void onMinBeatsPerBarReached() {
        // ignore
    }

    @Override
    public void onMinBeatsPerBarExited() {
        // ignore
    }

    @Override
    public void onBeatsPerBarChanged(int newBeats) {
        reconfigureText();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the note preference affects the label; beat changes arrive through
        // onBeatsPerBarChanged.
        if (key.equals("key_note")) {
            reconfigureText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Rhythm.getInstance().removeOnBeatsPerBarChangeListener(this);
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
