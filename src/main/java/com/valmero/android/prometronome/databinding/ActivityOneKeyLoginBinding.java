/*
 * Declares the binding for the one-key login layout: it holds that layout's back button and logo
 * view plus the bound LoginViewModel, and offers static inflate and bind helpers. Each helper
 * without a component argument supplies DataBindingUtil's default component and delegates to its
 * deprecated twin, which asks ViewDataBinding to inflate or bind R.layout.activity_one_key_login.
 * setLoginVM is left to a subclass, which stores the model and schedules a rebind.
 */
package com.valmero.android.prometronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.vm.LoginViewModel;

public abstract class ActivityOneKeyLoginBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final View logoBg;

  /**
   * Read by getLoginVM and assigned by the subclass in setLoginVM.
   */
  @Bindable
  protected LoginViewModel mLoginVM;

  /**
   * _localFieldCount is how many observable slots the subclass will register, passed on unchanged
   * to ViewDataBinding.
   */
  protected ActivityOneKeyLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backBtn, View logoBg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.logoBg = logoBg;
  }

  public abstract void setLoginVM(@Nullable LoginViewModel LoginVM);

  @Nullable
  public LoginViewModel getLoginVM() {
    return mLoginVM;
  }

  @NonNull
  public static ActivityOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityOneKeyLoginBinding>inflateInternal(inflater, R.layout.activity_one_key_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the layout root gets no layout parameters from a container.
    return ViewDataBinding.<ActivityOneKeyLoginBinding>inflateInternal(inflater, R.layout.activity_one_key_login, null, false, component);
  }

  public static ActivityOneKeyLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOneKeyLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityOneKeyLoginBinding)bind(component, view, R.layout.activity_one_key_login);
  }
}
