/*
 * Declares the binding for the custom one-key login layout, holding its back button, login button,
 * logo view and switch-to-code-login text plus the bound LoginViewModel. Static inflate and bind
 * helpers use DataBindingUtil's default component when none is given. Otherwise they let
 * ViewDataBinding inflate or bind R.layout.activity_one_key_login_custom. Storing the model and
 * scheduling a rebind are left to the subclass that implements setLoginVM.
 */
package com.valmero.android.prometronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.vm.LoginViewModel;

public abstract class ActivityOneKeyLoginCustomBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final View logoBg;

  @NonNull
  public final TextView switchCodeLogin;

  @Bindable
  protected LoginViewModel mLoginVM;

  /**
   * The views arrive already looked up by the subclass and are stored in final fields, so they
   * stay fixed for the binding's lifetime.
   */
  protected ActivityOneKeyLoginCustomBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backBtn, Button loginBtn, View logoBg,
      TextView switchCodeLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.loginBtn = loginBtn;
    this.logoBg = logoBg;
    this.switchCodeLogin = switchCodeLogin;
  }

  public abstract void setLoginVM(@Nullable LoginViewModel LoginVM);

  @Nullable
  public LoginViewModel getLoginVM() {
    return mLoginVM;
  }

  @NonNull
  public static ActivityOneKeyLoginCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOneKeyLoginCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root is not made the parent of the inflated views.
    return ViewDataBinding.<ActivityOneKeyLoginCustomBinding>inflateInternal(inflater, R.layout.activity_one_key_login_custom, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOneKeyLoginCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOneKeyLoginCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the layout root gets no layout parameters from a container.
    return ViewDataBinding.<ActivityOneKeyLoginCustomBinding>inflateInternal(inflater, R.layout.activity_one_key_login_custom, null, false, component);
  }

  public static ActivityOneKeyLoginCustomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOneKeyLoginCustomBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityOneKeyLoginCustomBinding)bind(component, view, R.layout.activity_one_key_login_custom);
  }
}
