/*
 * Holds typed references to the pay screen's views, among them a ViewPager with its
 * CirclePageIndicator, two payment-option layouts with check marks and a horizontally scrolling
 * product row, plus the PayViewModel they bind to. Every static inflate and bind method passes
 * R.layout.activity_pay to ViewDataBinding.inflateInternal or bind, and the library returns the
 * layout's concrete subclass. That subclass fills the fields through the protected constructor and
 * implements setPayVM. Callers inflate or bind first, then set the view model.
 */
package com.valmero.prometronome.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.pay.vm.PayViewModel;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Callers work through this abstract type, while setPayVM and the rebinding logic live in the
 * layout-specific subclass.
 */
public abstract class ActivityPayBinding extends ViewDataBinding {
  @NonNull
  public final TextView backBtn;

  @NonNull
  public final TextView codeInput;

  @NonNull
  public final TextView featureDescription;

  @NonNull
  public final TextView featureTitle;

  @NonNull
  public final CirclePageIndicator pageIndicator;

  @NonNull
  public final Button payAction;

  @NonNull
  public final ImageView payAlipayChecked;

  @NonNull
  public final RelativeLayout payAlipayLayout;

  @NonNull
  public final LinearLayout payTitleLayout;

  @NonNull
  public final TextView payTitlePrefix;

  @NonNull
  public final TextView payTitleSuffix;

  @NonNull
  public final ImageView payWechatChecked;

  @NonNull
  public final RelativeLayout payWechatLayout;

  @NonNull
  public final LinearLayout productsLayout;

  @NonNull
  public final HorizontalScrollView productsLayoutScroller;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final TextView vipService;

  @Bindable
  protected PayViewModel mPayVM;

  /**
   * _localFieldCount is the number of observable slots the subclass may register. The view
   * arguments are stored as passed, so their order must match the subclass's call exactly.
   */
  protected ActivityPayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView backBtn, TextView codeInput, TextView featureDescription, TextView featureTitle,
      CirclePageIndicator pageIndicator, Button payAction, ImageView payAlipayChecked,
      RelativeLayout payAlipayLayout, LinearLayout payTitleLayout, TextView payTitlePrefix,
      TextView payTitleSuffix, ImageView payWechatChecked, RelativeLayout payWechatLayout,
      LinearLayout productsLayout, HorizontalScrollView productsLayoutScroller, ViewPager viewPager,
      TextView vipService) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.codeInput = codeInput;
    this.featureDescription = featureDescription;
    this.featureTitle = featureTitle;
    this.pageIndicator = pageIndicator;
    this.payAction = payAction;
    this.payAlipayChecked = payAlipayChecked;
    this.payAlipayLayout = payAlipayLayout;
    this.payTitleLayout = payTitleLayout;
    this.payTitlePrefix = payTitlePrefix;
    this.payTitleSuffix = payTitleSuffix;
    this.payWechatChecked = payWechatChecked;
    this.payWechatLayout = payWechatLayout;
    this.productsLayout = productsLayout;
    this.productsLayoutScroller = productsLayoutScroller;
    this.viewPager = viewPager;
    this.vipService = vipService;
  }

  /**
   * Implemented by the subclass, which is expected to schedule the rebind. Assigning mPayVM
   * directly would only change the field.
   */
  public abstract void setPayVM(@Nullable PayViewModel payVM);

  @Nullable
  public PayViewModel getPayVM() {
    return mPayVM;
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null unless one was installed
    // through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows LayoutInflater rules: with true the tree is added to root, and with
    // false root only supplies layout params.
    return ViewDataBinding.<ActivityPayBinding>inflateInternal(inflater, R.layout.activity_pay, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false attachToRoot create a standalone tree, so the caller must place
    // getRoot() into a hierarchy.
    return ViewDataBinding.<ActivityPayBinding>inflateInternal(inflater, R.layout.activity_pay, null, false, component);
  }

  @NonNull
  public static ActivityPayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPayBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to build over the existing view tree.
    return (ActivityPayBinding)bind(component, view, R.layout.activity_pay);
  }
}
