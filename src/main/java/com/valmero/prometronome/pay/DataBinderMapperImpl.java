/*
 * Builds data binding objects for the two pay layouts and translates between their root tags,
 * layout ids and BR names. getDataBinder requires both the layout id and the root view's tag to
 * match. getLayoutId maps a tag back to its layout. Anything unrecognised yields null or 0.
 */
package com.valmero.prometronome.pay;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valmero.prometronome.pay.databinding.ActivityAccountBindingImpl;
import com.valmero.prometronome.pay.databinding.ActivityPayBindingImpl;

/**
 * Maps the pay module's binding layouts (root tag "layout/<name>_0") to their bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is compared as well as the id, so a view inflated from another layout, or one
        // whose tag lacks the _0 suffix, gets no binding.
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_account && "layout/activity_account_0".equals(tag)) {
            return new ActivityAccountBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_pay && "layout/activity_pay_0".equals(tag)) {
            return new ActivityPayBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views have no binding here, so every call returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_account_0".equals(tag)) {
            return R.layout.activity_account;
        }
        if ("layout/activity_pay_0".equals(tag)) {
            return R.layout.activity_pay;
        }
        // 0 means the tag names neither pay layout.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        switch (id) {
            case BR._all: return "_all";
            case BR.accountVM: return "accountVM";
            case BR.payVM: return "payVM";
            // Only ids 0, 1 and 3 have names here. Id 2 and all others give null.
            default: return null;
        }
    }
}
