/*
 * Keeps the login screen's views in step with a LoginViewModel and sends user input back to it.
 * Changes are recorded as bits in mDirtyFlags: setLoginVM, invalidateAll and the six
 * onChangeLoginVM handlers each OR in a bit and ask for a rebind. executeBindings then takes and
 * clears the mask under the same lock, rereads only the affected observables and pushes their
 * values to the views. Typing in the phone or code field runs an inverse listener that writes the
 * text into the model. Clicks on five views reach _internalCallbackOnClick with a source id from 1
 * to 5, which picks the model action to call.
 */
package com.valmero.android.prometronome.databinding;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.valmero.android.prometronome.R;
import com.valmero.android.prometronome.generated.callback.OnClickListener;
import com.valmero.prometronome.vm.LoginViewModel;

public class ActivityLoginBindingImpl extends ActivityLoginBinding implements com.valmero.android.prometronome.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views reached by id but bound to no expression; mapBindings puts each at the slot given
        // here, 9 to 13, after slots 0 to 8 used by the root and the bound views, filling the
        // 14-slot array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.login_loading, 9);
        sViewsWithIds.put(R.id.logo_bg, 10);
        sViewsWithIds.put(R.id.input_layout, 11);
        sViewsWithIds.put(R.id.divide, 12);
        sViewsWithIds.put(R.id.login_tip, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    /**
     * Each click callback is built in the constructor with a fixed source id (mCallback20 to
     * mCallback24 carry ids 1 to 5) and is attached to its view only on a full refresh, bit 0x80.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    @Nullable
    private final android.view.View.OnClickListener mCallback20;
    @Nullable
    private final android.view.View.OnClickListener mCallback24;
    @Nullable
    private final android.view.View.OnClickListener mCallback22;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener codeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the code EditText's text changes: reads its current text and stores it in
        // loginVM.code, doing nothing if the model or that field is null; the field's change event
        // then comes back through onFieldChange as local field 5.
        @Override
        public void onChange() {
            // Inverse of ObservableString(LoginVM.code)
            //         is LoginVM.code.set((String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(code);
            // localize variables for thread safety
            com.valmero.prometronome.vm.LoginViewModel loginVM = mLoginVM;
            // loginVM != null
            boolean loginVMJavaLangObjectNull = false;
            // loginVM.code
            androidx.databinding.ObservableField<java.lang.String> loginVMCode = null;
            // loginVM.code != null
            boolean loginVMCodeJavaLangObjectNull = false;

            loginVMJavaLangObjectNull = (loginVM) != (null);
            if (loginVMJavaLangObjectNull) {

                loginVMCode = loginVM.code;

                loginVMCodeJavaLangObjectNull = (loginVMCode) != (null);
                if (loginVMCodeJavaLangObjectNull) {

                    loginVMCode.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same path as the code listener, but for the phone EditText, writing into loginVM.phone,
     * which is watched as local field 3, bit 0x8.
     */
    private androidx.databinding.InverseBindingListener phoneandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of ObservableString(LoginVM.phone)
            //         is LoginVM.phone.set((String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phone);
            // localize variables for thread safety
            com.valmero.prometronome.vm.LoginViewModel loginVM = mLoginVM;
            // loginVM != null
            boolean loginVMJavaLangObjectNull = false;
            // loginVM.phone
            androidx.databinding.ObservableField<java.lang.String> loginVMPhone = null;
            // loginVM.phone != null
            boolean loginVMPhoneJavaLangObjectNull = false;

            loginVMJavaLangObjectNull = (loginVM) != (null);
            if (loginVMJavaLangObjectNull) {

                loginVMPhone = loginVM.phone;

                loginVMPhoneJavaLangObjectNull = (loginVMPhone) != (null);
                if (loginVMPhoneJavaLangObjectNull) {

                    loginVMPhone.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    /**
     * Created once in executeBindings and afterwards only repointed at the current model, so both
     * text fields share this one instance.
     */
    private AfterTextChangedImpl mLoginVMAfterTextChanged;

    /**
     * mapBindings walks the inflated root and fills a 14-slot array with the tagged views and the
     * id-only views from sViewsWithIds; the private constructor then unpacks it.
     */
    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observable fields this binding can watch, matching local field ids 0
        // to 5 in onFieldChange; the array slots are passed positionally to the superclass
        // constructor.
        super(bindingComponent, root, 6
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (ImageView) bindings[1]
            , (EditText) bindings[3]
            , (TextView) bindings[12]
            , (Button) bindings[4]
            , (RelativeLayout) bindings[11]
            , (Button) bindings[7]
            , (View) bindings[9]
            , (TextView) bindings[13]
            , (ImageView) bindings[10]
            , (EditText) bindings[2]
            , (TextView) bindings[8]
            );
        // Clears the tag on each bound view once it is held in a field; the root's tag is handled
        // by setRootTag.
        this.agreeCheck.setTag(null);
        this.agreeChecked.setTag(null);
        this.backBtn.setTag(null);
        this.code.setTag(null);
        this.getVerifityCode.setTag(null);
        this.loginBtn.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.phone.setTag(null);
        this.switchOneKeyLogin.setTag(null);
        setRootTag(root);
        // listeners
        mCallback23 = new OnClickListener(this, 4);
        mCallback21 = new OnClickListener(this, 2);
        mCallback20 = new OnClickListener(this, 1);
        mCallback24 = new OnClickListener(this, 5);
        mCallback22 = new OnClickListener(this, 3);
        // Forces a full first pass so the views show the model's state before any change event has
        // arrived.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x80 is part of every guard mask in executeBindings, so this one bit refreshes
            // every view and attaches the click listeners.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any recorded change has not yet been consumed by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 2 is the only variable id accepted here, the same id setLoginVM passes to
        // notifyPropertyChanged; any other id returns false and changes nothing.
        if (2 == variableId) {
            setLoginVM((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setLoginVM(@Nullable LoginViewModel LoginVM) {
        this.mLoginVM = LoginVM;
        synchronized(this) {
            // Every guard mask except the listener one includes 0x40, so a new model makes the
            // next pass reread all six fields and move each observer registration onto the new
            // model's objects.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings; each case turns
        // a change event into one dirty bit, for example slot 3 (phone) into 0x8. Returning true
        // tells the superclass to request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeLoginVMGetCodeEnable((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeLoginVMAgreeChecked((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeLoginVMLoadingVisible((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeLoginVMPhone((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeLoginVMLoginEnable((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeLoginVMCode((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLoginVMGetCodeEnable(ObservableBoolean LoginVMGetCodeEnable, int fieldId) {
        // fieldId 0 is the whole-object event an observable raises from set(); any other property
        // id is ignored and returns false, here and in the five handlers below.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLoginVMAgreeChecked(ObservableBoolean LoginVMAgreeChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLoginVMLoadingVisible(ObservableBoolean LoginVMLoadingVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLoginVMPhone(ObservableField<String> LoginVMPhone, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLoginVMLoginEnable(ObservableBoolean LoginVMLoginEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLoginVMCode(ObservableField<String> LoginVMCode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing in one locked step means a change arriving during this pass sets a
        // fresh bit and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // If the model or one of its fields is null these defaults stand: both text fields get
        // null, both buttons are disabled and both visibility values become View.GONE through the
        // ternaries below.
        java.lang.String loginVMPhoneGet = null;
        boolean loginVMLoginEnableGet = false;
        boolean loginVMGetCodeEnableGet = false;
        androidx.databinding.ObservableField<java.lang.String> loginVMCode = null;
        java.lang.String loginVMCodeGet = null;
        androidx.databinding.ObservableField<java.lang.String> loginVMPhone = null;
        boolean loginVMAgreeCheckedGet = false;
        com.valmero.prometronome.vm.LoginViewModel loginVM = mLoginVM;
        int agreeCheckedVisibility = 0;
        androidx.databinding.ObservableBoolean loginVMAgreeChecked = null;
        androidx.databinding.ObservableBoolean loginVMLoginEnable = null;
        androidx.databinding.ObservableBoolean loginVMLoadingVisible = null;
        boolean loginVMLoadingVisibleGet = false;
        int loginLoadingVisibility = 0;
        AfterTextChangedImpl loginVMAfterTextChanged = null;
        androidx.databinding.ObservableBoolean loginVMGetCodeEnable = null;

        // Skips every model read when none of bits 0 to 7 is set.
        if ((dirtyFlags & 0xffL) != 0) {

            // Mask 0xc1 is 0x80 (full refresh) | 0x40 (new model) | 0x1 (getCodeEnable changed);
            // the same mask guards the matching view update below, so a value is only used when it
            // was read.
            if ((dirtyFlags & 0xc1L) != 0) {
                if (loginVM != null) {
                    // read LoginVM.getCodeEnable
                    loginVMGetCodeEnable = loginVM.getCodeEnable;
                }
                // Moves observer slot 0 onto the current getCodeEnable object and drops the
                // previous one, so later set() calls reach onFieldChange as local field 0; a null
                // object just empties the slot.
                updateRegistration(0, loginVMGetCodeEnable);

                if (loginVMGetCodeEnable != null) {
                    // read LoginVM.getCodeEnable.get()
                    loginVMGetCodeEnableGet = loginVMGetCodeEnable.get();
                }
            }
            // Example: agreeChecked.set(true) sets bit 0x2, so a pass with dirtyFlags 0x2 matches
            // mask 0xc2, reads true and shows agreeChecked as View.VISIBLE; false gives View.GONE.
            if ((dirtyFlags & 0xc2L) != 0) {
                if (loginVM != null) {
                    // read LoginVM.agreeChecked
                    loginVMAgreeChecked = loginVM.agreeChecked;
                }
                updateRegistration(1, loginVMAgreeChecked);

                if (loginVMAgreeChecked != null) {
                    // read LoginVM.agreeChecked.get()
                    loginVMAgreeCheckedGet = loginVMAgreeChecked.get();
                }
                if((dirtyFlags & 0xc2L) != 0) {
                    if(loginVMAgreeCheckedGet) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                // read LoginVM.agreeChecked.get() ? View.VISIBLE : View.GONE
                agreeCheckedVisibility = ((loginVMAgreeCheckedGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Same pattern for loadingVisible (slot 2, bit 0x4), whose value decides whether
            // loginLoading is VISIBLE or GONE.
            if ((dirtyFlags & 0xc4L) != 0) {
                if (loginVM != null) {
                    // read LoginVM.loadingVisible
                    loginVMLoadingVisible = loginVM.loadingVisible;
                }
                updateRegistration(2, loginVMLoadingVisible);

                if (loginVMLoadingVisible != null) {
                    // read LoginVM.loadingVisible.get()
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

                // read LoginVM.loadingVisible.get() ? View.VISIBLE : View.GONE
                loginLoadingVisibility = ((loginVMLoadingVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // phone is watched in slot 3; its text is pushed to the phone field under mask 0xc8.
            if ((dirtyFlags & 0xc8L) != 0) {
                if (loginVM != null) {
                    // read LoginVM.phone
                    loginVMPhone = loginVM.phone;
                }
                updateRegistration(3, loginVMPhone);

                if (loginVMPhone != null) {
                    // read LoginVM.phone.get()
                    loginVMPhoneGet = loginVMPhone.get();
                }
            }
            // The after-text callback depends on the model itself, not on any observable field, so
            // it is refreshed only on a full refresh or a model change (mask 0xc0).
            if ((dirtyFlags & 0xc0L) != 0) {
                if (loginVM != null) {
                    // read LoginVM::afterTextChanged
                    if (mLoginVMAfterTextChanged == null) {
                        mLoginVMAfterTextChanged = new AfterTextChangedImpl();
                    }
                    // setValue returns null for a null model, so in that case no after-text
                    // callback is handed to the watchers.
                    loginVMAfterTextChanged = mLoginVMAfterTextChanged.setValue(loginVM);
                }
            }
            // loginEnable is watched in slot 4 (bit 0x10) and drives loginBtn's enabled state.
            if ((dirtyFlags & 0xd0L) != 0) {
                if (loginVM != null) {
                    // read LoginVM.loginEnable
                    loginVMLoginEnable = loginVM.loginEnable;
                }
                updateRegistration(4, loginVMLoginEnable);

                if (loginVMLoginEnable != null) {
                    // read LoginVM.loginEnable.get()
                    loginVMLoginEnableGet = loginVMLoginEnable.get();
                }
            }
            // code is watched in slot 5 (bit 0x20) and its text is pushed to the code field under
            // mask 0xe0.
            if ((dirtyFlags & 0xe0L) != 0) {
                if (loginVM != null) {
                    // read LoginVM.code
                    loginVMCode = loginVM.code;
                }
                updateRegistration(5, loginVMCode);

                if (loginVMCode != null) {
                    // read LoginVM.code.get()
                    loginVMCodeGet = loginVMCode.get();
                }
            }
        }
        // The listeners read mLoginVM only at click time, so they need no rebinding when the model
        // changes and are set only on a full refresh.
        if ((dirtyFlags & 0x80L) != 0) {

            this.getVerifityCode.setOnClickListener(mCallback21);
            this.loginBtn.setOnClickListener(mCallback23);
            this.switchOneKeyLogin.setOnClickListener(mCallback24);
            this.backBtn.setOnClickListener(mCallback20);
            this.agreeCheck.setOnClickListener(mCallback22);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.agreeChecked.setVisibility(agreeCheckedVisibility);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.code, loginVMCodeGet);
        }
        // Both fields share the one after-text callback; the inverse listener passed with it is
        // what copies typed text into the model.
        if ((dirtyFlags & 0xc0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.code, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, loginVMAfterTextChanged, codeandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, loginVMAfterTextChanged, phoneandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // Enabled state comes straight from the observable, so a null model or field leaves
            // the button disabled.
            this.getVerifityCode.setEnabled(loginVMGetCodeEnableGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.loginBtn.setEnabled(loginVMLoginEnableGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            this.loginLoading.setVisibility(loginLoadingVisibility);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phone, loginVMPhoneGet);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // loginVM.backAction()
        boolean loginVMJavaLangObjectNull1 = false;
        // loginVM
        com.valmero.prometronome.vm.LoginViewModel loginVM2 = null;
        // loginVM.getVeriCodeAction()
        boolean loginVMJavaLangObjectNull3 = false;
        // loginVM
        com.valmero.prometronome.vm.LoginViewModel loginVM4 = null;
        // loginVM.agreeCheckAction()
        boolean loginVMJavaLangObjectNull5 = false;
        // loginVM
        com.valmero.prometronome.vm.LoginViewModel loginVM6 = null;
        // loginVM.loginAction()
        boolean loginVMJavaLangObjectNull7 = false;
        // loginVM
        com.valmero.prometronome.vm.LoginViewModel loginVM8 = null;
        // loginVM.switchLoginAction()
        boolean loginVMJavaLangObjectNull9 = false;
        // loginVM
        com.valmero.prometronome.vm.LoginViewModel loginVM = null;

        // sourceId is the id the OnClickListener was built with: 1 backAction from backBtn, 2
        // getVeriCodeAction from getVerifityCode, 3 agreeCheckAction from agreeCheck, 4
        // loginAction from loginBtn, 5 switchLoginAction from switchOneKeyLogin. Each branch reads
        // mLoginVM at click time and does nothing while it is null.
        int id = 0;

        id = sourceId;

        if((id) == (1)) {
                // loginVM
            loginVM2 = mLoginVM;
                // loginVM != null
            loginVMJavaLangObjectNull1 = (loginVM2) != (null);
            if (loginVMJavaLangObjectNull1) {

                loginVM2.backAction();
            }
        }
        else if((id) == (2)) {
                // loginVM
            loginVM4 = mLoginVM;
                // loginVM != null
            loginVMJavaLangObjectNull3 = (loginVM4) != (null);
            if (loginVMJavaLangObjectNull3) {

                loginVM4.getVeriCodeAction();
            }
        }
        else if((id) == (3)) {
                // loginVM
            loginVM6 = mLoginVM;
                // loginVM != null
            loginVMJavaLangObjectNull5 = (loginVM6) != (null);
            if (loginVMJavaLangObjectNull5) {

                loginVM6.agreeCheckAction();
            }
        }
        else if((id) == (4)) {
                // loginVM
            loginVM8 = mLoginVM;
                // loginVM != null
            loginVMJavaLangObjectNull7 = (loginVM8) != (null);
            if (loginVMJavaLangObjectNull7) {

                loginVM8.loginAction();
            }
        }
        else if((id) == (5)) {
                // loginVM
            loginVM = mLoginVM;
                // loginVM != null
            loginVMJavaLangObjectNull9 = (loginVM) != (null);
            if (loginVMJavaLangObjectNull9) {

                loginVM.switchLoginAction();
            }
        }
    }

    /**
     * Adapts the model's afterTextChanged to the binding adapter's callback type; one instance is
     * reused and repointed by setValue.
     */
    public static class AfterTextChangedImpl implements TextViewBindingAdapter.AfterTextChanged {
        private LoginViewModel value;

        public AfterTextChangedImpl setValue(LoginViewModel value) {
            this.value = value;
            // Returning null for a null model means a field gets no after-text callback rather
            // than one holding a null model.
            return value == null ? null : this;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            this.value.afterTextChanged(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loginVM.getCodeEnable
        flag 1 (0x2L): loginVM.agreeChecked
        flag 2 (0x4L): loginVM.loadingVisible
        flag 3 (0x8L): loginVM.phone
        flag 4 (0x10L): loginVM.loginEnable
        flag 5 (0x20L): loginVM.code
        flag 6 (0x40L): loginVM
        flag 7 (0x80L): null
        flag 8 (0x100L): loginVM.loadingVisible.get() is false
        flag 9 (0x200L): loginVM.loadingVisible.get() is true
        flag 10 (0x400L): loginVM.agreeChecked.get() is false
        flag 11 (0x800L): loginVM.agreeChecked.get() is true
    flag mapping end*/
}
