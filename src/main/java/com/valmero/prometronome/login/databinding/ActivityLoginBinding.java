/*
 * Holds typed references to the views of the activity_login layout and the LoginViewModel they are
 * bound to. It also offers static factories that either inflate that layout or wrap a view that is
 * already inflated. Every inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind, filling in the default component from DataBindingUtil when the caller
 * gives none. Because setLoginVM is abstract here, the object a factory returns is always an
 * instance of a concrete subclass that supplies it.
 */
package com.valmero.prometronome.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valmero.prometronome.login.R;
import com.valmero.prometronome.login.vm.LoginViewModel;

public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final TextView agreeCheck;

  @NonNull
  public final TextView agreeChecked;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final EditText code;

  @NonNull
  public final TextView divide;

  @NonNull
  public final Button getVerifityCode;

  @NonNull
  public final RelativeLayout inputLayout;

  @NonNull
  public final Button loginBtn;

  /**
   * Typed only as View, so callers get just the base View methods on it, such as setVisibility.
   */
  @NonNull
  public final View loginLoading;

  @NonNull
  public final TextView loginTip;

  @NonNull
  public final ImageView logoBg;

  @NonNull
  public final EditText phone;

  @NonNull
  public final TextView switchOneKeyLogin;

  /**
   * Read by getLoginVM; it stays null until a model is set through the subclass's setLoginVM.
   */
  @Bindable
  protected LoginViewModel mLoginVM;

  /**
   * _localFieldCount goes straight to ViewDataBinding. Each view argument is stored in the field
   * of the same name, so a caller must pass the views in exactly this parameter order.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView agreeCheck, TextView agreeChecked, ImageView backBtn, EditText code, TextView divide,
      Button getVerifityCode, RelativeLayout inputLayout, Button loginBtn, View loginLoading,
      TextView loginTip, ImageView logoBg, EditText phone, TextView switchOneKeyLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreeCheck = agreeCheck;
    this.agreeChecked = agreeChecked;
    this.backBtn = backBtn;
    this.code = code;
    this.divide = divide;
    this.getVerifityCode = getVerifityCode;
    this.inputLayout = inputLayout;
    this.loginBtn  = loginBtn;
    this.loginLoading = loginLoading;
    this.loginTip = loginTip;
    this.logoBg = logoBg;
    this.phone = phone;
    this.switchOneKeyLogin = switchOneKeyLogin;
  }

  /**
   * Left abstract so the concrete binding can both store the model in mLoginVM and mark its own
   * pending work.
   */
  public abstract void setLoginVM(@Nullable LoginViewModel loginVM);

  @Nullable
  public LoginViewModel getLoginVM() {
    return mLoginVM;
  }

  /**
   * Inflates with no parent and without attaching, by passing null and false through the
   * deprecated overload below.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Forwards root and attachToParent unchanged and fills in the default component.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToParent) {
    return inflate(inflater, root, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overloads that take the component explicitly; the non-deprecated forms above reach
   * them by passing DataBindingUtil's default component.
   */
  @Deprecated
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToParent, component);
  }

  /**
   * Wraps a view that already holds the activity_login layout instead of inflating a new one. The
   * cast in the overload below assumes the view came from that layout.
   */
  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
