/*
 * Connects the pay screen layout to a PayViewModel. The constructor resolves views from the root
 * into an 18-slot array, passes them to the superclass, and builds eight click listeners, each
 * carrying a fixed source id from 1 to 8. The first binding pass, scheduled by invalidateAll,
 * attaches those listeners to eight clickable views. Each click then runs through
 * _internalCallbackOnClick, which reads the current view model and calls the matching action only
 * when it is non-null. Dirty flags are read and written under synchronized(this).
 */
package com.valmero.prometronome.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmero.prometronome.pay.BR;
import com.valmero.prometronome.pay.R;

public class ActivityPayBindingImpl extends ActivityPayBinding implements com.valmero.prometronome.pay.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because the layout pulls in no included layouts.
        sIncludes = null;
        // Maps ids of views that have no binding expressions to fixed slots 9–17 of the bindings
        // array. Slots 0–8 are filled from the tagged views, which is why 18 is passed to
        // mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pay_title_layout, 9);
        sViewsWithIds.put(R.id.pay_title_prefix, 10);
        sViewsWithIds.put(R.id.pay_title_suffix, 11);
        sViewsWithIds.put(R.id.view_pager, 12);
        sViewsWithIds.put(R.id.feature_title, 13);
        sViewsWithIds.put(R.id.feature_description, 14);
        sViewsWithIds.put(R.id.page_indicator, 15);
        sViewsWithIds.put(R.id.products_layout_scroller, 16);
        sViewsWithIds.put(R.id.products_layout, 17);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The mCallback numbers are offset from the source ids they carry: mCallbackN is built with
     * source id N-8, so mCallback9 is id 1 and mCallback16 is id 8.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    @Nullable
    private final android.view.View.OnClickListener mCallback13;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public ActivityPayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and returns an array with one slot per bound
        // view, indexed as in sViewsWithIds and the layout tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityPayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass constructor's parameter order exactly. The 0 is the
        // count of observed local fields, which agrees with onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (com.viewpagerindicator.CirclePageIndicator) bindings[15]
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.HorizontalScrollView) bindings[16]
            , (androidx.viewpager.widget.ViewPager) bindings[12]
            , (android.widget.TextView) bindings[8]
            );
        // Clears the tags that were used to find these views during mapping, so the views' tags
        // are free again.
        this.backBtn.setTag(null);
        this.codeInput.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.payAction.setTag(null);
        this.payAlipayChecked.setTag(null);
        this.payAlipayLayout.setTag(null);
        this.payWechatChecked.setTag(null);
        this.payWechatLayout.setTag(null);
        this.vipService.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback15 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 7);
        mCallback13 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 5);
        mCallback11 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 3);
        mCallback16 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 8);
        mCallback14 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 6);
        mCallback12 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 4);
        mCallback10 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 2);
        mCallback9 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 1);
        // Schedules the first binding pass, and that pass attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. It replaces the all-ones initial value, and any
                // pending 0x1 bit, with only the 0x2 bit that executeBindings checks.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether 0x1 from setPayVM or 0x2 from invalidateAll, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any variable id other than payVM, so the caller can tell the variable
        // does not belong to this layout.
        boolean variableSet = true;
        if (BR.payVM == variableId) {
            setPayVM((com.valmero.prometronome.pay.vm.PayViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPayVM(@Nullable com.valmero.prometronome.pay.vm.PayViewModel PayVM) {
        // The field is written outside the lock. Click handlers read it at click time, so the new
        // model takes effect on the next click without a rebind.
        this.mPayVM = PayVM;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.payVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. Any change made while binding runs
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
        // Only the 0x2 bit attaches listeners. A pass caused by setPayVM alone (0x1) sets nothing,
        // because the listeners look up mPayVM themselves when clicked.
        if ((dirtyFlags & 0x2L) != 0) {

            this.backBtn.setOnClickListener(mCallback9);
            this.codeInput.setOnClickListener(mCallback15);
            this.payAction.setOnClickListener(mCallback14);
            this.payAlipayChecked.setOnClickListener(mCallback13);
            this.payAlipayLayout.setOnClickListener(mCallback12);
            this.payWechatChecked.setOnClickListener(mCallback11);
            this.payWechatLayout.setOnClickListener(mCallback10);
            this.vipService.setOnClickListener(mCallback16);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Any source id outside 1–8 falls through and does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // payVM
                com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
                // payVM != null
                boolean payVMJavaLangObjectNull = false;



                // A click that arrives before setPayVM, or after the model is set to null, is
                // ignored.
                payVMJavaLangObjectNull = (payVM) != (null);
                if (payVMJavaLangObjectNull) {




                    payVM.backAction();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // payVM
                com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
                // payVM != null
                boolean payVMJavaLangObjectNull = false;



                payVMJavaLangObjectNull = (payVM) != (null);
                if (payVMJavaLangObjectNull) {




                    payVM.wechatSelect();
                }
                break;
            }
            // The WeChat check view and the WeChat layout (case 2) run the same action, so a tap
            // on either one selects WeChat.
            case 3: {
                // localize variables for thread safety
                // payVM
                com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
                // payVM != null
                boolean payVMJavaLangObjectNull = false;



                payVMJavaLangObjectNull = (payVM) != (null);
                if (payVMJavaLangObjectNull) {




                    payVM.wechatSelect();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // payVM
                com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
                // payVM != null
                boolean payVMJavaLangObjectNull = false;



                payVMJavaLangObjectNull = (payVM) != (null);
                if (payVMJavaLangObjectNull) {




                    payVM.alipaySelect();
                }
                break;
            }
            // Like cases 2 and 3, the Alipay check view and the Alipay layout (case 4) both call
            // alipaySelect.
            case 5: {
                // localize variables for thread safety
                // payVM
                com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
                // payVM != null
                boolean payVMJavaLangObjectNull = false;



                payVMJavaLangObjectNull = (payVM) != (null);
                if (payVMJavaLangObjectNull) {




                    payVM.alipaySelect();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // payVM
                com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
                // payVM != null
                boolean payVMJavaLangObjectNull = false;



                payVMJavaLangObjectNull = (payVM) != (null);
                if (payVMJavaLangObjectNull) {




                    payVM.payAction();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // payVM
                com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
                // payVM != null
                boolean payVMJavaLangObjectNull = false;



                payVMJavaLangObjectNull = (payVM) != (null);
                if (payVMJavaLangObjectNull) {




                    payVM.codeInputAction();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // payVM
                com.valmero.prometronome.pay.vm.PayViewModel payVM = mPayVM;
                // payVM != null
                boolean payVMJavaLangObjectNull = false;



                payVMJavaLangObjectNull = (payVM) != (null);
                if (payVMJavaLangObjectNull) {




                    payVM.gotoVipServiceAction();
                }
                break;
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): payVM
        flag 1 (0x2L): null
    flag mapping end*/
}
