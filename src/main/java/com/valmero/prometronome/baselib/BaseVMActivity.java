/*
 * Gives activities a lazily created ViewModelProvider scoped to the activity. It calls the
 * subclass's initViewModel right after the base onCreate, so view models exist before the
 * subclass's own onCreate code continues.
 */
package com.valmero.prometronome.baselib;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

abstract public class BaseVMActivity extends BaseActivity {
    ViewModelProvider viewModelProvider;
    ViewModelProvider.Factory factory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    abstract protected void initViewModel();

    public ViewModelProvider getViewModelProvider() {
        if (viewModelProvider == null) {
            viewModelProvider = new ViewModelProvider(this);
        }
        return viewModelProvider;
    }

    protected <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return getViewModelProvider().get(modelClass);
    }
}
