/*
 * Holds typed references to the back button and logo view of the activity_one_key_login layout,
 * along with the LoginViewModel bound to them, and provides static inflate and bind factories.
 * Every factory forwards to ViewDataBinding with the default component from DataBindingUtil when
 * none is given. Because setLoginVM is abstract, the returned object is always an instance of a
 * concrete subclass.
 */
package com.valmero.prometronome.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valmero.prometronome.login.R;
import com.valmero.prometronome.login.vm.LoginViewModel;

public abstract class ActivityOneKeyLoginBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  /**
   * Typed only as View, so callers get just the base View methods on it.
   */
  @NonNull
  public final View logoBg;

  @Bindable
  protected LoginViewModel mLoginVM;

  /**
   * Stores the two views in parameter order; _localFieldCount goes straight to ViewDataBinding.
   */
  protected ActivityOneKeyLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backBtn, View logoBg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.logoBg = logoBg;
  }

  public abstract void setLoginVM(@Nullable LoginViewModel loginVM);

  @Nullable
  public LoginViewModel getLoginVM() {
    return mLoginVM;
  }

  @NonNull
  public static ActivityOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToParent) {
    return inflate(inflater, root, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false, so the layout is inflated without being attached to any parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_one_key_login, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ActivityOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivityOneKeyLoginBinding>inflateInternal(inflater, R.layout.activity_one_key_login, root, attachToParent, component);
  }

  /**
   * Wraps an existing view of the activity_one_key_login layout instead of inflating one; the cast
   * in the overload below assumes that layout.
   */
  public static ActivityOneKeyLoginBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOneKeyLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityOneKeyLoginBinding)bind(component, view, R.layout.activity_one_key_login);
  }
}
