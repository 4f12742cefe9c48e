/*
 * Holds typed references to the account screen's views and the view model that feeds them. Every
 * static inflate and bind method passes R.layout.activity_account to
 * ViewDataBinding.inflateInternal or bind, and the library returns the layout's concrete subclass.
 * That subclass fills the view fields through the protected constructor and implements
 * setAccountVM. Callers inflate or bind first, then set the view model, so that bound text,
 * visibility and click handlers have a source.
 */
package com.valmero.prometronome.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.pay.vm.AccountViewModel;

/**
 * Callers work through this abstract type, while setAccountVM and the rebinding logic live in the
 * layout-specific subclass.
 */
public abstract class ActivityAccountBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountAgreement;

  @NonNull
  public final TextView accountEdition;

  @NonNull
  public final TextView accountIcp;

  @NonNull
  public final TextView accountLabel;

  @NonNull
  public final TextView accountLogoff;

  @NonNull
  public final Button accountLogout;

  @NonNull
  public final TextView accountPhone;

  @NonNull
  public final TextView accountPrivacy;

  @NonNull
  public final RelativeLayout accountProLayout;

  @NonNull
  public final TextView accountTitle;

  @NonNull
  public final TextView accountVipService;

  @NonNull
  public final RelativeLayout agreementLayout;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final Button proBuy;

  @NonNull
  public final TextView proDesc;

  @NonNull
  public final TextView proTitle;

  @NonNull
  public final TextView proTitle2;

  @Bindable
  protected AccountViewModel mAccountVM;

  /**
   * _localFieldCount is the number of observable slots the subclass may register: five in the
   * account subclass. Each view argument is stored as passed, so the order of arguments must match
   * the subclass's call exactly.
   */
  protected ActivityAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountAgreement, TextView accountEdition, TextView accountIcp,
      TextView accountLabel, TextView accountLogoff, Button accountLogout, TextView accountPhone,
      TextView accountPrivacy, RelativeLayout accountProLayout, TextView accountTitle,
      TextView accountVipService, RelativeLayout agreementLayout, ImageView backBtn,
      RelativeLayout loadingLayout, Button proBuy, TextView proDesc, TextView proTitle,
      TextView proTitle2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountAgreement = accountAgreement;
    this.accountEdition = accountEdition;
    this.accountIcp = accountIcp;
    this.accountLabel = accountLabel;
    this.accountLogoff = accountLogoff;
    this.accountLogout = accountLogout;
    this.accountPhone = accountPhone;
    this.accountPrivacy = accountPrivacy;
    this.accountProLayout = accountProLayout;
    this.accountTitle = accountTitle;
    this.accountVipService = accountVipService;
    this.agreementLayout = agreementLayout;
    this.backBtn = backBtn;
    this.loadingLayout = loadingLayout;
    this.proBuy = proBuy;
    this.proDesc = proDesc;
    this.proTitle = proTitle;
    this.proTitle2 = proTitle2;
  }

  /**
   * The subclass also marks the view model dirty and requests a rebind here. Assigning mAccountVM
   * directly would skip both.
   */
  public abstract void setAccountVM(@Nullable AccountViewModel accountVM);

  @Nullable
  public AccountViewModel getAccountVM() {
    return mAccountVM;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null unless one was installed
    // through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows LayoutInflater rules: with true the new tree is added to root, and with
    // false root only supplies layout params.
    return ViewDataBinding.<ActivityAccountBinding>inflateInternal(inflater, R.layout.activity_account, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false attachToRoot create a standalone tree, so the caller must place
    // getRoot() into a hierarchy, for example with setContentView.
    return ViewDataBinding.<ActivityAccountBinding>inflateInternal(inflater, R.layout.activity_account, null, false, component);
  }

  @NonNull
  public static ActivityAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to build over the existing view tree.
    return (ActivityAccountBinding)bind(component, view, R.layout.activity_account);
  }
}
