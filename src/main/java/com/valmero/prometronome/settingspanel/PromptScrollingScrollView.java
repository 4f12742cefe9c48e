/*
 * A ScrollView that exposes the protected awakenScrollBars call as a public method. Outside code
 * can then make the scroll bars appear briefly, and fade again, without scrolling the content.
 */
package com.valmero.prometronome.settingspanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PromptScrollingScrollView extends ScrollView {

    public PromptScrollingScrollView(Context context) {
        super(context);
    }

    public PromptScrollingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromptScrollingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void awakenScrollBar() {
        awakenScrollBars();
    }

}
