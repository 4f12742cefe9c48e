/*
 * Binds the one-key login layout to a LoginViewModel. Its only bound behaviour is a click listener
 * on the back button that calls backAction on whatever model is set at click time. Dirty bit 0x2
 * stands for a full refresh and 0x1 for a new model. executeBindings attaches the listener only on
 * a full refresh, and since no observable fields are watched, onFieldChange never reports a
 * change.
 */
package com.valmero.android.prometronome.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valmero.android.prometronome.R;
import com.valmero.android.prometronome.generated.callback.OnClickListener;
import com.valmero.prometronome.vm.LoginViewModel;

public class ActivityOneKeyLoginBindingImpl extends ActivityOneKeyLoginBinding implements com.valmero.android.prometronome.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // logo_bg has an id but no binding expression; it fills slot 2 of the 3-slot array, after
        // the root (0) and the back button (1).
        sViewsWithIds.put(R.id.logo_bg, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback25;

    public ActivityOneKeyLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityOneKeyLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots: nothing in this layout reacts to model fields.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (View) bindings[2]
            );
        this.backBtn.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback25 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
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
            // Bit 0x1 is set on every model change, but executeBindings only checks 0x2, so a new
            // model triggers a pass that updates no view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valmero.prometronome.vm.LoginViewModel loginVM = mLoginVM;

        // The listener is attached only on the full refresh started by invalidateAll in the
        // constructor.
        if ((dirtyFlags & 0x2L) != 0) {

                this.backBtn.setOnClickListener(mCallback25);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean loginVMJavaLangObjectNull1 = false;
        com.valmero.prometronome.vm.LoginViewModel loginVM = null;


        // loginVM
        loginVM = mLoginVM;
        // loginVM != null
        loginVMJavaLangObjectNull1 = (loginVM) != (null);
        // The model is read when the click happens, so a click before setLoginVM or after it is
        // cleared does nothing.
        if (loginVMJavaLangObjectNull1) {


            loginVM.backAction();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loginVM
        flag 1 (0x2L): null
    flag mapping end*/
}
