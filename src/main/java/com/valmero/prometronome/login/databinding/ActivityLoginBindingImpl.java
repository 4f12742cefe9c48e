/*
 * Keeps the login screen's views and a LoginViewModel in step in both directions. Observable
 * fields on the model drive text, enabled state and visibility, text edits are written back into
 * the model's phone and code fields, and clicks are routed to the model's action methods. Each
 * change only sets a bit in mDirtyFlags and asks for a rebind. executeBindings later takes a
 * snapshot of those bits and refreshes only the views whose masks match. Six observable fields are
 * tracked in slots 0 to 5 through updateRegistration, and onFieldChange maps each slot back to its
 * bit.
 */
package com.valmero.prometronome.login.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.valmero.prometronome.login.BR;
import com.valmero.prometronome.login.R;
import com.valmero.prometronome.login.vm.LoginViewModel;

/**
 * Acts as the target for the five click listeners built in the constructor; each listener's number
 * selects one case in _internalCallbackOnClick.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding implements com.valmero.prometronome.login.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps five view ids to slots 9 to 13 of the bindings array, and the constructor reads
        // those views back from the same slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.login_loading, 9);
        sViewsWithIds.put(R.id.logo_bg, 10);
        sViewsWithIds.put(R.id.input_layout, 11);
        sViewsWithIds.put(R.id.divide, 12);
        sViewsWithIds.put(R.id.login_tip, 13);
    }
    /**
     * Root ConstraintLayout; in the code shown it is used only to clear its tag in the
     * constructor.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * One click listener per clickable view. The number each was built with picks the action, not
     * its field name: mCallback2 is number 1 and mCallback6 is number 5.
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback6;
    @NonNull
    private final android.view.View.OnClickListener mCallback4;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;
    @NonNull
    private final android.view.View.OnClickListener mCallback5;
    @NonNull
    private final android.view.View.OnClickListener mCallback3;
    /**
     * Runs when the code EditText's text changes and copies the current text into loginVM.code. It
     * does nothing if either the model or its code field is null. Setting the field marks dirty
     * bit 0x20 through onChangeLoginVMCode, so the view is then rebound with the value it just
     * produced.
     */
    private InverseBindingListener codeandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of loginVM.code.get()
            //         is loginVM.code.set((String) callbackArg_0)
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(code);
            // loginVM.code
            androidx.databinding.ObservableField<java.lang.String> loginVMCode = null;
            // loginVM != null
            boolean loginVMJavaLangObjectNull = false;
            // loginVM
            LoginViewModel loginVM = mLoginVM;
            // loginVM.code != null
            boolean loginVMCodeJavaLangObjectNull = false;

            loginVMJavaLangObjectNull = (loginVM) != (null);
            if (loginVMJavaLangObjectNull) {

                loginVMCode = loginVM.code;

                loginVMCodeJavaLangObjectNull = (loginVMCode) != (null);
                if (loginVMCodeJavaLangObjectNull) {

                    loginVMCode.set(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    /**
     * Works like the code listener, but for the phone EditText and loginVM.phone, whose change
     * marks bit 0x8.
     */
    private InverseBindingListener phoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of loginVM.phone.get()
            //         is loginVM.phone.set((String) callbackArg_0)
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phone);
            // loginVM != null
            boolean loginVMJavaLangObjectNull = false;
            // loginVM.phone
            androidx.databinding.ObservableField<java.lang.String> loginVMPhone = null;
            // loginVM
            LoginViewModel loginVM = mLoginVM;
            // loginVM.phone != null
            boolean loginVMPhoneJavaLangObjectNull = false;

            loginVMJavaLangObjectNull = (loginVM) != (null);
            if (loginVMJavaLangObjectNull) {

                loginVMPhone = loginVM.phone;

                loginVMPhoneJavaLangObjectNull = (loginVMPhone) != (null);
                if (loginVMPhoneJavaLangObjectNull) {

                    loginVMPhone.set(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    /**
     * Created lazily in executeBindings and then reused. On each pass it is pointed at the current
     * model, so both text watchers keep one afterTextChanged object across rebinds.
     */
    private ActivityLoginBindingImpl.AfterTextChangedImpl afterTextChangedLoginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x80 before
     * the first pass.
     */
    private long mDirtyFlags = -1L;
    /**
     * mapBindings collects 14 views into an array indexed 0 to 13, using sViewsWithIds for the
     * slots found by id.
     */
    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 0 is the root ConstraintLayout. The 6 passed up is the number of observable slots (0 to
     * 5) that updateRegistration and onFieldChange use.
     */
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 6
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.Button) bindings[4]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.Button) bindings[7]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[8]
            );
        // Each bound view's tag is reset to null after mapBindings has located it.
        this.agreeCheck.setTag(null);
        this.agreeChecked.setTag(null);
        this.backBtn.setTag(null);
        this.code.setTag(null);
        this.getVerifityCode.setTag(null);
        this.loginBtn.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.phone.setTag(null);
        this.switchOneKeyLogin.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.valmero.prometronome.login.generated.callback.OnClickListener(this, 5);
        mCallback4 = new com.valmero.prometronome.login.generated.callback.OnClickListener(this, 3);
        mCallback2 = new com.valmero.prometronome.login.generated.callback.OnClickListener(this, 1);
        mCallback5 = new com.valmero.prometronome.login.generated.callback.OnClickListener(this, 4);
        mCallback3 = new com.valmero.prometronome.login.generated.callback.OnClickListener(this, 2);
        // Schedules the first pass with bit 0x80, the only bit that attaches the click listeners.
        invalidateAll();
    }

    /**
     * Overwrites the flags rather than ORing them. This is enough because every mask tested in
     * executeBindings includes 0x80, so all views are refreshed.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set, whether it came from a field change, a new model or
     * invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any variableId other than BR.loginVM and leaves the binding unchanged. A
     * matching id is cast to LoginViewModel, so a value of another type throws ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.loginVM == variableId) {
            setLoginVM((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model before marking bit 0x40 so the coming pass reads the new value. Bit 0x40 is
     * in every model-dependent mask, so all six observables are re-read and re-registered. A null
     * model is accepted, and the views then get false for enabled, GONE for visibility and null
     * text.
     */
    public void setLoginVM(@Nullable LoginViewModel LoginVM) {
        this.mLoginVM = LoginVM;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.loginVM);
        super.requestRebind();
    }

    /**
     * The slot number names which registered field changed. Each case hands the field to the
     * helper that sets that field's bit. An unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoginVMGetCodeEnable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeLoginVMAgreeChecked((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeLoginVMLoadingVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeLoginVMPhone((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeLoginVMLoginEnable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeLoginVMCode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Marks bit 0x1 and returns true only when fieldId equals BR._all; any other fieldId is
     * reported as no change. The five helpers below follow the same rule for bits 0x2, 0x4, 0x8,
     * 0x10 and 0x20.
     */
    private boolean onChangeLoginVMGetCodeEnable(androidx.databinding.ObservableBoolean LoginVMGetCodeEnable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginVMAgreeChecked(androidx.databinding.ObservableBoolean LoginVMAgreeChecked, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginVMLoadingVisible(androidx.databinding.ObservableBoolean LoginVMLoadingVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginVMPhone(androidx.databinding.ObservableField<java.lang.String> LoginVMPhone, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginVMLoginEnable(androidx.databinding.ObservableBoolean LoginVMLoginEnable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 belongs to the code field, the same field that codeandroidTextAttrChanged writes
     * to.
     */
    private boolean onChangeLoginVMCode(androidx.databinding.ObservableField<java.lang.String> LoginVMCode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    // Dirty bits: 0x1-0x20 the observable fields, 0x40 loginVM, 0x80 initial bind
    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock means a change that arrives while views are
        // being updated sets a fresh bit for the next pass instead of being wiped unseen.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local is written only inside the block whose mask also guards the view update that
        // uses it, so no default value reaches a view.
        boolean loginVMGetCodeEnableJavaLangObjectNull = false;
        androidx.databinding.ObservableBoolean loginVMGetCodeEnable = null;
        boolean loginVMGetCodeEnableGet = false;
        com.valmero.prometronome.login.vm.LoginViewModel loginVM = mLoginVM;
        int loginVMAgreeCheckedViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<java.lang.String> loginVMCode = null;
        java.lang.String loginVMCodeGet = null;
        boolean loginVMLoadingVisibleJavaLangObjectNull = false;
        androidx.databinding.ObservableBoolean loginVMLoadingVisible = null;
        boolean loginVMLoadingVisibleGet = false;
        int loginVMLoadingVisibleViewVISIBLEViewGONE = 0;
        boolean loginVMPhoneJavaLangObjectNull = false;
        java.lang.String loginVMPhoneGet = null;
        boolean loginVMComboLoginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeLoginVMJavaLangObjectNull = false;
        androidx.databinding.ObservableField<java.lang.String> loginVMPhone = null;
        boolean loginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeJavaLangObjectNull = false;
        com.valmero.prometronome.login.databinding.ActivityLoginBindingImpl.AfterTextChangedImpl loginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange = null;
        boolean loginVMLoginEnableJavaLangObjectNull = false;
        androidx.databinding.ObservableBoolean loginVMLoginEnable = null;
        boolean loginVMLoginEnableGet = false;
        boolean loginVMAgreeChecked = false;
        androidx.databinding.ObservableBoolean loginVMAgreeChecked1 = null;

        // Example: after agreeChecked toggles, dirtyFlags is 0x2. Of the blocks below, only the
        // 0xc2 ones match, so only the agreeChecked view's visibility is recomputed and set.
        if ((dirtyFlags & 0xffL) != 0) {

                // 0xc1 is 0x80 | 0x40 | 0x1. The getCodeEnable value is re-read on the first pass,
                // when the model is replaced, or when that field itself changes.
                if ((dirtyFlags & 0xc1L) != 0) {
                    // loginVM != null
                    loginVMGetCodeEnableJavaLangObjectNull = (loginVM) != (null);
                    if (loginVMGetCodeEnableJavaLangObjectNull) {
                        // loginVM.getCodeEnable
                        loginVMGetCodeEnable = loginVM.getCodeEnable;
                    }
                    // Points slot 0 at the current model's getCodeEnable, including null, so the
                    // slot always follows whichever model is set.
                    updateRegistration(0, loginVMGetCodeEnable);
                    if (loginVMGetCodeEnable != null) {
                        loginVMGetCodeEnableGet = loginVMGetCodeEnable.get();
                    }
                }
                // Worked case: agreeChecked true gives View.VISIBLE; false, a null field or a null
                // model gives View.GONE.
                if ((dirtyFlags & 0xc2L) != 0) {
                    // loginVM != null
                    loginVMGetCodeEnableJavaLangObjectNull = (loginVM) != (null);
                    if (loginVMGetCodeEnableJavaLangObjectNull) {
                        // loginVM.agreeChecked
                        loginVMAgreeChecked1 = loginVM.agreeChecked;
                    }
                    updateRegistration(1, loginVMAgreeChecked1);
                    if (loginVMAgreeChecked1 != null) {
                        loginVMAgreeChecked = loginVMAgreeChecked1.get();
                    }
                    if((dirtyFlags & 0xc2L) != 0) {
                        if(loginVMAgreeChecked) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }
                    // loginVM.agreeChecked ? View.VISIBLE : View.GONE
                    loginVMAgreeCheckedViewVISIBLEViewGONE =
                        (loginVMAgreeChecked)
                        ?(android.view.View.VISIBLE):(android.view.View.GONE)
                        ;
                }
                // Follows the same pattern for loadingVisible in slot 2, producing VISIBLE or GONE
                // for loginLoading.
                if ((dirtyFlags & 0xc4L) != 0) {
                    // loginVM != null
                    loginVMLoadingVisibleJavaLangObjectNull = (loginVM) != (null);
                    if (loginVMLoadingVisibleJavaLangObjectNull) {
                        // loginVM.loadingVisible
                        loginVMLoadingVisible = loginVM.loadingVisible;
                    }
                    updateRegistration(2, loginVMLoadingVisible);
                    if (loginVMLoadingVisible != null) {
                        loginVMLoadingVisibleGet = loginVMLoadingVisible.get();
                    }
                    if((dirtyFlags & 0xc4L) != 0) {
                        if(loginVMLoadingVisibleGet) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }
                    // loginVM.loadingVisible ? View.VISIBLE : View.GONE
                    loginVMLoadingVisibleViewVISIBLEViewGONE =
                        (loginVMLoadingVisibleGet)
                        ?(android.view.View.VISIBLE):(android.view.View.GONE)
                        ;
                }
                // Handles phone in slot 3; the string read here is what setText later writes into
                // the phone view.
                if ((dirtyFlags & 0xc8L) != 0) {
                    // loginVM != null
                    loginVMPhoneJavaLangObjectNull = (loginVM) != (null);
                    if (loginVMPhoneJavaLangObjectNull) {
                        // loginVM.phone
                        loginVMPhone = loginVM.phone;
                    }
                    updateRegistration(3, loginVMPhone);
                    if (loginVMPhone != null) {
                        loginVMPhoneGet = loginVMPhone.get();
                    }
                }
                // 0xc0 holds only the initial-bind and new-model bits. The afterTextChanged object
                // depends only on which model is set, so field changes never rebuild it.
                if ((dirtyFlags & 0xc0L) != 0) {
                    // loginVM != null
                    loginVMComboLoginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeLoginVMJavaLangObjectNull = (loginVM) != (null);
                    if (loginVMComboLoginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeLoginVMJavaLangObjectNull) {
                        // loginVM != null
                        loginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeJavaLangObjectNull = (loginVM) != (null);
                        if (loginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChangeJavaLangObjectNull) {
                            // The one AfterTextChangedImpl is reused across passes; setValue only
                            // points it at the current model.
                            if (afterTextChangedLoginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange == null) {
                                afterTextChangedLoginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange = new ActivityLoginBindingImpl.AfterTextChangedImpl();
                            }
                            afterTextChangedLoginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange.setValue(loginVM);

                            // loginVM.afterTextChanged
                            loginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange = afterTextChangedLoginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange;
                        }
                    }
                }
                // 0xd0 adds bit 0x10 for loginEnable in slot 4, which drives whether loginBtn is
                // enabled.
                if ((dirtyFlags & 0xd0L) != 0) {
                    // loginVM != null
                    loginVMLoginEnableJavaLangObjectNull = (loginVM) != (null);
                    if (loginVMLoginEnableJavaLangObjectNull) {
                        // loginVM.loginEnable
                        loginVMLoginEnable = loginVM.loginEnable;
                    }
                    updateRegistration(4, loginVMLoginEnable);
                    if (loginVMLoginEnable != null) {
                        loginVMLoginEnableGet = loginVMLoginEnable.get();
                    }
                }
                // 0xe0 adds bit 0x20 for code in slot 5. This is the bit that an edit of the code
                // view sets through codeandroidTextAttrChanged.
                if ((dirtyFlags & 0xe0L) != 0) {
                    // loginVM != null
                    loginVMGetCodeEnableJavaLangObjectNull = (loginVM) != (null);
                    if (loginVMGetCodeEnableJavaLangObjectNull) {
                        // loginVM.code
                        loginVMCode = loginVM.code;
                    }
                    updateRegistration(5, loginVMCode);
                    if (loginVMCode != null) {
                        loginVMCodeGet = loginVMCode.get();
                    }
                }
        }
        // Only the initial-bind bit attaches click listeners. The callbacks read mLoginVM at click
        // time, so a model change needs no re-wiring.
        if ((dirtyFlags & 0x80L) != 0) {
            // Listener set
            this.agreeCheck.setOnClickListener(mCallback4);
            this.backBtn.setOnClickListener(mCallback2);
            this.getVerifityCode.setOnClickListener(mCallback3);
            this.loginBtn.setOnClickListener(mCallback5);
            this.switchOneKeyLogin.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            this.agreeChecked.setVisibility(loginVMAgreeCheckedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.code, loginVMCodeGet);
        }
        // Both EditTexts share the one afterTextChanged object, but each gets its own inverse
        // listener. With no model, the afterTextChanged argument is null while the inverse
        // listeners stay attached.
        if ((dirtyFlags & 0xc0L) != 0) {
            // Listener set
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.code, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, loginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange, codeandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, loginVMAndroidxDatabindingAdaptersTextViewBindingAdaptersAfterTextChange, phoneandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.getVerifityCode.setEnabled(loginVMGetCodeEnableGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            this.loginBtn.setEnabled(loginVMLoginEnableGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            this.loginLoading.setVisibility(loginVMLoadingVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phone, loginVMPhoneGet);
        }
    }
    /**
     * Dispatches a click by listener number and re-reads mLoginVM at click time, so a model set
     * after the listeners were attached is still used. A click before any model is set does
     * nothing, and so does any unknown number.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 5: {
                // loginVM
                LoginViewModel loginVM = mLoginVM;
                // loginVM != null
                boolean loginVMJavaLangObjectNull = false;

                loginVMJavaLangObjectNull = (loginVM) != (null);
                if (loginVMJavaLangObjectNull) {

                    loginVM.switchLoginAction();
                }
                break;
            }
            case 3: {
                // loginVM
                LoginViewModel loginVM = mLoginVM;
                // loginVM != null
                boolean loginVMJavaLangObjectNull = false;

                loginVMJavaLangObjectNull = (loginVM) != (null);
                if (loginVMJavaLangObjectNull) {

                    loginVM.agreeCheckAction();
                }
                break;
            }
            case 1: {
                // loginVM
                LoginViewModel loginVM = mLoginVM;
                // loginVM != null
                boolean loginVMJavaLangObjectNull = false;

                loginVMJavaLangObjectNull = (loginVM) != (null);
                if (loginVMJavaLangObjectNull) {

                    loginVM.backAction();
                }
                break;
            }
            case 4: {
                // loginVM
                LoginViewModel loginVM = mLoginVM;
                // loginVM != null
                boolean loginVMJavaLangObjectNull = false;

                loginVMJavaLangObjectNull = (loginVM) != (null);
                if (loginVMJavaLangObjectNull) {

                    loginVM.loginAction();
                }
                break;
            }
            case 2: {
                // loginVM
                LoginViewModel loginVM = mLoginVM;
                // loginVM != null
                boolean loginVMJavaLangObjectNull = false;

                loginVMJavaLangObjectNull = (loginVM) != (null);
                if (loginVMJavaLangObjectNull) {

                    loginVM.getVeriCodeAction();
                }
                break;
            }
        }
    }
    /**
     * Passes the afterTextChanged callback on to LoginViewModel.afterTextChanged. setValue returns
     * null for a null model and otherwise returns itself, and afterTextChanged calls whichever
     * model was set last.
     */
    public static class AfterTextChangedImpl implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged{
        private LoginViewModel value;
        public AfterTextChangedImpl setValue(LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void afterTextChanged(android.text.Editable arg0) {
            this.value.afterTextChanged(arg0);
        }
    }

}
