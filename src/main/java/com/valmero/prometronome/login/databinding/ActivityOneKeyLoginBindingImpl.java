/*
 * Binds the one-key login screen to a LoginViewModel, where the only binding is a click on the
 * back button that calls the model's backAction. No observable fields are tracked, so
 * onFieldChange always reports no change. executeBindings attaches the listener on the pass that
 * follows invalidateAll's bit 0x2. The click path reads mLoginVM at click time and does nothing
 * while it is null.
 */
package com.valmero.prometronome.login.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmero.prometronome.login.BR;
import com.valmero.prometronome.login.R;
import com.valmero.prometronome.login.vm.LoginViewModel;

public class ActivityOneKeyLoginBindingImpl extends ActivityOneKeyLoginBinding implements com.valmero.prometronome.login.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Places logo_bg in slot 2 by id; the constructor reads slot 0 as the root and slot 1 as
        // the back button.
        sViewsWithIds.put(R.id.logo_bg, 2);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x2.
     */
    private long mDirtyFlags = -1L;
    public ActivityOneKeyLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityOneKeyLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero observable slots, which matches onFieldChange never reporting a change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[2]
            );
        this.backBtn.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.valmero.prometronome.login.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the one executeBindings tests, so a full invalidation re-attaches the
                // back button's listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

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
     * Bit 0x1 requests a pass, but executeBindings tests only 0x2. The new model reaches the back
     * button through the click path reading mLoginVM, not through a view update.
     */
    public void setLoginVM(@Nullable LoginViewModel LoginVM) {
        this.mLoginVM = LoginVM;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.loginVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears the flags under the lock, as the other binding does; only bit 0x2
        // leads to any view change.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valmero.prometronome.login.vm.LoginViewModel loginVM = mLoginVM;
        if ((dirtyFlags & 0x2L) != 0) {
            // Listener set
            this.backBtn.setOnClickListener(mCallback1);
        }
    }
    /**
     * Treats every sourceId the same way and calls backAction on the model current at click time,
     * skipping the call when no model is set.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // loginVM
        LoginViewModel loginVM = mLoginVM;
        // loginVM != null
        boolean loginVMJavaLangObjectNull = false;

        loginVMJavaLangObjectNull = (loginVM) != (null);
        if (loginVMJavaLangObjectNull) {

            loginVM.backAction();
        }
    }

}
