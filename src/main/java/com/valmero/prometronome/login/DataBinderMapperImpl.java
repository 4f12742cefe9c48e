/*
 * Tells the data-binding runtime which binding class to build for each of the login module's two
 * layouts. getDataBinder checks both the layout id and the root view's tag before it builds a
 * binding. getLayoutId maps a tag back to its layout, and convertBrIdToString gives the binding
 * variables' names.
 */
package com.valmero.prometronome.login;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valmero.prometronome.login.databinding.ActivityLoginBindingImpl;
import com.valmero.prometronome.login.databinding.ActivityOneKeyLoginBindingImpl;

/**
 * Maps the login module's binding layouts (root tag "layout/<name>_0") to their bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Both the id and the tag must match. If either differs the method returns null, and the
        // merged app-level mapper then asks its other mappers.
        if (layoutId == R.layout.activity_login && "layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_one_key_login && "layout/activity_one_key_login_0".equals(tag)) {
            return new ActivityOneKeyLoginBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This form is for layouts whose root is a merge tag with several views; here it never
        // finds a binding.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_login_0".equals(tag)) {
            return R.layout.activity_login;
        }
        if ("layout/activity_one_key_login_0".equals(tag)) {
            return R.layout.activity_one_key_login;
        }
        // 0 tells the caller that the tag names none of this module's layouts.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        switch (id) {
            case BR._all: return "_all";
            case BR.loginVM: return "loginVM";
            default: return null;
        }
    }
}
