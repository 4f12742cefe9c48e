/*
 * Binds the account screen's views to an AccountViewModel: five observable values drive the texts
 * on phone, buy button, description and title, plus the loading panel's visibility, and eight
 * click sources call back into the view model. Changes are recorded as bits in mDirtyFlags, by
 * onFieldChange for observable updates, setAccountVM for a new model and invalidateAll for a full
 * refresh. executeBindings takes and clears those bits under the instance lock, then re-reads and
 * re-registers only the affected observables and updates only the matching views. Clicks go
 * through per-view OnClickListener objects into _internalCallbackOnClick, which reads the current
 * view model at click time.
 */
package com.valmero.prometronome.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmero.prometronome.pay.BR;
import com.valmero.prometronome.pay.R;

/**
 * Implementing Listener lets each OnClickListener built in the constructor route its click back
 * here with its own source id.
 */
public class ActivityAccountBindingImpl extends ActivityAccountBinding implements com.valmero.prometronome.pay.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No included layouts. This table maps view ids to array slots 13 to 18 for views that
        // carry an id but no binding expression, while views with expressions, slots 0 to 12, are
        // found by their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.account_title, 13);
        sViewsWithIds.put(R.id.account_label, 14);
        sViewsWithIds.put(R.id.account_pro_layout, 15);
        sViewsWithIds.put(R.id.pro_title2, 16);
        sViewsWithIds.put(R.id.agreement_layout, 17);
        sViewsWithIds.put(R.id.account_edition, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback8;
    /**
     * Each listener carries a fixed source id from 1 to 8. executeBindings attaches them to views
     * only when bit 0x40 is dirty.
     */
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Pending-change bits, explained in the flag mapping at the end of the class. The initial -1
     * marks everything until the constructor's invalidateAll replaces it with 0x40. Every read and
     * write holds the instance lock.
     */
    private long mDirtyFlags = -1L;

    public ActivityAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and fills an array of 19 slots, one per view
        // known to this binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observable slots, 0 to 4, used by updateRegistration and
        // onFieldChange. Each array slot is cast to its view parameter: slot 8 becomes
        // accountAgreement, and slot 6 becomes accountLogout.
        super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[7]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[16]
            );
        // Clears the binding marker tags that mapBindings used to locate these views. Views in
        // slots 13 to 18 were located by id and are not touched.
        this.accountAgreement.setTag(null);
        this.accountIcp.setTag(null);
        this.accountLogoff.setTag(null);
        this.accountLogout.setTag(null);
        this.accountPhone.setTag(null);
        this.accountPrivacy.setTag(null);
        this.accountVipService.setTag(null);
        this.backBtn.setTag(null);
        this.loadingLayout.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.proBuy.setTag(null);
        this.proDesc.setTag(null);
        this.proTitle.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil lookups on that view return
        // this instance.
        setRootTag(root);
        // listeners
        mCallback8 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 8);
        mCallback6 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 6);
        mCallback4 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 4);
        mCallback2 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 2);
        mCallback7 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 7);
        mCallback5 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 5);
        mCallback3 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.valmero.prometronome.pay.generated.callback.OnClickListener(this, 1);
        // Schedules the first executeBindings, which installs the click listeners and reads the
        // view model, still null at this point.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 alone is enough for a full refresh, because every mask tested in
                // executeBindings (0x61, 0x62, 0x64, 0x68, 0x70) contains it. The assignment also
                // replaces any earlier bits rather than adding to them.
                mDirtyFlags = 0x40L;
        }
        // Defers executeBindings instead of running it now, so several invalidations before it
        // runs collapse into a single pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the 0x40 left by the constructor before the first
            // pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // accountVM is the only variable this layout declares. Any other id returns false, so the
        // caller learns that the value was not applied.
        if (BR.accountVM == variableId) {
            // A value that is not an AccountViewModel throws ClassCastException here.
            setAccountVM((com.valmero.prometronome.pay.vm.AccountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAccountVM(@Nullable com.valmero.prometronome.pay.vm.AccountViewModel AccountVM) {
        this.mAccountVM = AccountVM;
        synchronized(this) {
            // Every observable mask contains 0x20, but the listener block tests only 0x40. A new
            // view model therefore re-reads and re-registers all five observables while the click
            // listeners stay in place, since they read mAccountVM at click time.
            mDirtyFlags |= 0x20L;
        }
        // Notifies callbacks registered on this binding that its accountVM property changed.
        notifyPropertyChanged(BR.accountVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 buyBtn, 1
        // phone, 2 proDescTxt, 3 loadingVisible, 4 proTitleTxt. Each cast relies on that
        // registration order.
        switch (localFieldId) {
            case 0 :
                return onChangeAccountVMBuyBtn((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeAccountVMPhone((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeAccountVMProDescTxt((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeAccountVMLoadingVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeAccountVMProTitleTxt((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // An unknown slot marks nothing dirty and returns false, so no rebind follows.
        return false;
    }
    private boolean onChangeAccountVMBuyBtn(androidx.databinding.ObservableField<java.lang.String> AccountVMBuyBtn, int fieldId) {
        // ObservableField reports a changed value with BR._all, so a set() that alters buyBtn
        // lands here. Returning true makes the base class request a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountVMPhone(androidx.databinding.ObservableField<java.lang.String> AccountVMPhone, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountVMProDescTxt(androidx.databinding.ObservableField<java.lang.String> AccountVMProDescTxt, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountVMLoadingVisible(androidx.databinding.ObservableBoolean AccountVMLoadingVisible, int fieldId) {
        // ObservableBoolean reports its change the same way, and bit 0x8 selects only the
        // visibility block.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountVMProTitleTxt(androidx.databinding.ObservableField<java.lang.String> AccountVMProTitleTxt, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the bits under the lock means a change that arrives while views are
        // updating sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String buyBtnGet = null;
        java.lang.String accountVMProDescTxtGet = null;
        java.lang.String accountVMPhoneGet = null;
        int androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGetAccountVMLoadingVisibleViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<java.lang.String> accountVMBuyBtn = null;
        androidx.databinding.ObservableField<java.lang.String> accountVMPhone = null;
        androidx.databinding.ObservableField<java.lang.String> accountVMProDescTxt = null;
        androidx.databinding.ObservableBoolean accountVMLoadingVisible = null;
        androidx.databinding.ObservableField<java.lang.String> accountVMProTitleTxt = null;
        java.lang.String accountVMProTitleTxtGet = null;
        // Read once, so a concurrent setAccountVM cannot switch models halfway through a pass.
        com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
        boolean androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGet = false;

        // 0x7f covers bits 0 to 6: any observable change, a new view model or a full invalidation.
        if ((dirtyFlags & 0x7fL) != 0) {


                // 0x61 is buyBtn (0x1), new view model (0x20) or full refresh (0x40). For example,
                // after buyBtn.set changes its value, dirtyFlags is 0x1, so only this block and
                // the proBuy text update run.
                if ((dirtyFlags & 0x61L) != 0) {

                        if (accountVM != null) {
                            // read accountVM.buyBtn
                            accountVMBuyBtn = accountVM.buyBtn;
                        }
                        // Runs even when the observable is null. A null unregisters slot 0, so a
                        // previous view model's field stops triggering rebinds after the model is
                        // replaced.
                        updateRegistration(0, accountVMBuyBtn);


                        // With no view model or no field, buyBtnGet stays null and proBuy's text
                        // is set to null.
                        if (accountVMBuyBtn != null) {
                            // read accountVM.buyBtn.get()
                            buyBtnGet = accountVMBuyBtn.get();
                        }
                }
                // 0x62 combines the phone change bit 0x2 with the view-model and full-refresh
                // bits, and it controls the accountPhone text below.
                if ((dirtyFlags & 0x62L) != 0) {

                        if (accountVM != null) {
                            // read accountVM.phone
                            accountVMPhone = accountVM.phone;
                        }
                        updateRegistration(1, accountVMPhone);


                        if (accountVMPhone != null) {
                            // read accountVM.phone.get()
                            accountVMPhoneGet = accountVMPhone.get();
                        }
                }
                // 0x64 covers proDescTxt (0x4) and feeds the proDesc text update.
                if ((dirtyFlags & 0x64L) != 0) {

                        if (accountVM != null) {
                            // read accountVM.proDescTxt
                            accountVMProDescTxt = accountVM.proDescTxt;
                        }
                        updateRegistration(2, accountVMProDescTxt);


                        if (accountVMProDescTxt != null) {
                            // read accountVM.proDescTxt.get()
                            accountVMProDescTxtGet = accountVMProDescTxt.get();
                        }
                }
                // 0x68 covers loadingVisible (0x8). A true value maps to View.VISIBLE, and false
                // or a missing observable maps to View.GONE.
                if ((dirtyFlags & 0x68L) != 0) {

                        if (accountVM != null) {
                            // read accountVM.loadingVisible
                            accountVMLoadingVisible = accountVM.loadingVisible;
                        }
                        updateRegistration(3, accountVMLoadingVisible);


                        if (accountVMLoadingVisible != null) {
                            // read accountVM.loadingVisible.get()
                            androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGet = accountVMLoadingVisible.get();
                        }
                    if((dirtyFlags & 0x68L) != 0) {
                        if(androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGet) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(accountVM.loadingVisible.get())
                        androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGet = androidx.databinding.ViewDataBinding.safeUnbox(androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGet);


                        // read androidx.databinding.ViewDataBinding.safeUnbox(accountVM.loadingVisible.get()) ? View.VISIBLE : View.GONE
                        androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGetAccountVMLoadingVisibleViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x70 covers proTitleTxt (0x10) and feeds the proTitle text update.
                if ((dirtyFlags & 0x70L) != 0) {

                        if (accountVM != null) {
                            // read accountVM.proTitleTxt
                            accountVMProTitleTxt = accountVM.proTitleTxt;
                        }
                        updateRegistration(4, accountVMProTitleTxt);


                        if (accountVMProTitleTxt != null) {
                            // read accountVM.proTitleTxt.get()
                            accountVMProTitleTxtGet = accountVMProTitleTxt.get();
                        }
                }
        }
        // Only a full refresh installs the listeners. They look up the view model when clicked, so
        // installing them once is enough.
        if ((dirtyFlags & 0x40L) != 0) {

            this.accountAgreement.setOnClickListener(mCallback5);
            this.accountIcp.setOnClickListener(mCallback8);
            this.accountLogoff.setOnClickListener(mCallback4);
            this.accountLogout.setOnClickListener(mCallback3);
            this.accountPrivacy.setOnClickListener(mCallback6);
            this.accountVipService.setOnClickListener(mCallback7);
            this.backBtn.setOnClickListener(mCallback1);
            this.proBuy.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // TextViewBindingAdapter.setText skips the call when the new text equals the current
            // one.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountPhone, accountVMPhoneGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // For example, loadingVisible.set(true) sets 0x8, so the 0x68 test matches and
            // loadingLayout becomes VISIBLE.
            this.loadingLayout.setVisibility(androidxDatabindingViewDataBindingSafeUnboxAccountVMLoadingVisibleGetAccountVMLoadingVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // proBuy is a Button, a TextView subclass, so the same text adapter applies.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.proBuy, buyBtnGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.proDesc, accountVMProDescTxtGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.proTitle, accountVMProTitleTxtGet);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number given to each listener in the constructor: 1 backBtn, 2 proBuy, 3
        // accountLogout, 4 accountLogoff, 5 accountAgreement, 6 accountPrivacy, 7
        // accountVipService, 8 accountIcp.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // accountVM
                com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
                // accountVM != null
                boolean accountVMJavaLangObjectNull = false;

                // A click that arrives before a view model is set is ignored.
                accountVMJavaLangObjectNull = (accountVM) != (null);
                if (accountVMJavaLangObjectNull) {

                    accountVM.backAction();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // accountVM
                com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
                // accountVM != null
                boolean accountVMJavaLangObjectNull = false;

                accountVMJavaLangObjectNull = (accountVM) != (null);
                if (accountVMJavaLangObjectNull) {

                    accountVM.payAction();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // accountVM
                com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
                // accountVM != null
                boolean accountVMJavaLangObjectNull = false;

                accountVMJavaLangObjectNull = (accountVM) != (null);
                if (accountVMJavaLangObjectNull) {

                    // The logout button passes true, while the logoff text in case 4 calls the
                    // same method with false.
                    accountVM.logoutAction(true);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // accountVM
                com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
                // accountVM != null
                boolean accountVMJavaLangObjectNull = false;

                accountVMJavaLangObjectNull = (accountVM) != (null);
                if (accountVMJavaLangObjectNull) {

                    accountVM.logoutAction(false);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // accountVM != null
                boolean accountVMJavaLangObjectNull = false;
                // accountAgreement
                android.widget.TextView accountAgreement = null;
                // accountAgreement.getResources()
                android.content.res.Resources accountAgreementGetResources = null;
                // accountVM
                com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
                // accountAgreement.getResources().getString(R.string.agreement_click)
                java.lang.String accountAgreementGetResourcesGetStringR2stringAgreement_click = null;

                accountVMJavaLangObjectNull = (accountVM) != (null);
                if (accountVMJavaLangObjectNull) {

                    accountAgreement = this.accountAgreement;

                    accountAgreementGetResources = accountAgreement.getResources();

                    // The title comes from the clicked TextView's own resources, so it follows the
                    // current configuration. It is passed to gotoWebViewAction together with a
                    // fixed address string.
                    accountAgreementGetResourcesGetStringR2stringAgreement_click = accountAgreementGetResources.getString(R.string.agreement_click);

                    accountVM.gotoWebViewAction(accountAgreementGetResourcesGetStringR2stringAgreement_click, "https://www.metronome-vendor.example/terms_of_service_cn.html");
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // accountVM
                com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
                // accountPrivacy
                android.widget.TextView accountPrivacy = null;
                // accountVM != null
                boolean accountVMJavaLangObjectNull = false;
                // accountPrivacy.getResources()
                android.content.res.Resources accountPrivacyGetResources = null;
                // accountPrivacy.getResources().getString(R.string.privacy_click)
                java.lang.String accountPrivacyGetResourcesGetStringR2stringPrivacy_click = null;

                accountVMJavaLangObjectNull = (accountVM) != (null);
                if (accountVMJavaLangObjectNull) {

                    accountPrivacy = this.accountPrivacy;

                    accountPrivacyGetResources = accountPrivacy.getResources();

                    accountPrivacyGetResourcesGetStringR2stringPrivacy_click = accountPrivacyGetResources.getString(R.string.privacy_click);

                    // Same pattern as case 5, using R.string.privacy_click as the title.
                    accountVM.gotoWebViewAction(accountPrivacyGetResourcesGetStringR2stringPrivacy_click, "https://www.metronome-vendor.example/privacy_cn.html");
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // android.widget.TextView accountVipService
                android.widget.TextView accountVipService = null;
                // accountVM
                com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
                // accountVM != null
                boolean accountVMJavaLangObjectNull = false;
                // accountVipService.getResources().getString(R.string.vip_service)
                java.lang.String accountVipServiceGetResourcesGetStringR2stringVip_service = null;
                // accountVipService.getResources()
                android.content.res.Resources accountVipServiceGetResources = null;

                accountVMJavaLangObjectNull = (accountVM) != (null);
                if (accountVMJavaLangObjectNull) {

                    accountVipService = this.accountVipService;

                    accountVipServiceGetResources = accountVipService.getResources();

                    accountVipServiceGetResourcesGetStringR2stringVip_service = accountVipServiceGetResources.getString(R.string.vip_service);

                    // Same pattern, using R.string.vip_service as the title.
                    accountVM.gotoWebViewAction(accountVipServiceGetResourcesGetStringR2stringVip_service, "https://www.metronome-vendor.example/pro_user_conditions_cn.html");
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // accountIcp
                android.widget.TextView accountIcp = null;
                // accountIcp.getResources()
                android.content.res.Resources accountIcpGetResources = null;
                // accountVM
                com.valmero.prometronome.pay.vm.AccountViewModel accountVM = mAccountVM;
                // accountIcp.getResources().getString(R.string.icp_webview_title)
                java.lang.String accountIcpGetResourcesGetStringR2stringIcp_webview_title = null;
                // accountVM != null
                boolean accountVMJavaLangObjectNull = false;

                accountVMJavaLangObjectNull = (accountVM) != (null);
                if (accountVMJavaLangObjectNull) {

                    accountIcp = this.accountIcp;

                    accountIcpGetResources = accountIcp.getResources();

                    accountIcpGetResourcesGetStringR2stringIcp_webview_title = accountIcpGetResources.getString(R.string.icp_webview_title);

                    // Same pattern, using R.string.icp_webview_title as the title.
                    accountVM.gotoWebViewAction(accountIcpGetResourcesGetStringR2stringIcp_webview_title, "https://beian.miit.gov.cn/#/Integrated/recordQuery");
                }
                break;
            }
            // Ids outside 1 to 8 are ignored.
            default:
                break;
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): accountVM.buyBtn
        flag 1 (0x2L): accountVM.phone
        flag 2 (0x4L): accountVM.proDescTxt
        flag 3 (0x8L): accountVM.loadingVisible
        flag 4 (0x10L): accountVM.proTitleTxt
        flag 5 (0x20L): accountVM
        flag 6 (0x40L): null
        flag 7 (0x80L): androidx.databinding.ViewDataBinding.safeUnbox(accountVM.loadingVisible.get()) ? View.VISIBLE : View.GONE
        flag 8 (0x100L): androidx.databinding.ViewDataBinding.safeUnbox(accountVM.loadingVisible.get()) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
