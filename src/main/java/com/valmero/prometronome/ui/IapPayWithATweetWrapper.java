/*
 * Layout container that starts hidden and, when tapped, opens the social sharing screen through
 * ProUpgradeHelper.showSocialInteractionFragment. It must be made visible before it can receive
 * taps, and its context must be a FragmentActivity because onClick casts it.
 */
package com.valmero.prometronome.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.valmero.prometronome.ProUpgradeHelper;

public class IapPayWithATweetWrapper extends RelativeLayout implements View.OnClickListener {

    public IapPayWithATweetWrapper(Context context) {
        super(context);
        init();
    }

    public IapPayWithATweetWrapper(Context context, AttributeSet attrs) {
        // Delegates with style 0, so init runs once whichever constructor is used.
        this(context, attrs, 0);
    }

    public IapPayWithATweetWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVisibility(View.GONE);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ProUpgradeHelper.showSocialInteractionFragment((FragmentActivity) getContext());
    }
}
