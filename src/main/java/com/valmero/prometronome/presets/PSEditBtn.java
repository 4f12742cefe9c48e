/*
 * A preset-panel button that opens PSManageActivity when PayHelper reports pro, and otherwise
 * calls gotoPay with FEATURE_PRESETS.
 */
package com.valmero.prometronome.presets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.valmero.prometronome.PayHelper;
import com.valmero.prometronome.baselib.util.UI_CONSTANT;

public class PSEditBtn extends PSButton {

    public PSEditBtn(Context context) {
        super(context);
    }

    public PSEditBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PSEditBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {

        // The pro check runs on every click, so a purchase made during the session takes effect on
        // the next tap.
        if(PayHelper.getInstance().hasPro()) {
            this.getContext().startActivity(new Intent(this.getContext(), PSManageActivity.class));
        } else {
            PayHelper.getInstance().gotoPay(UI_CONSTANT.FEATURE_PRESETS);
        }
    }
}
