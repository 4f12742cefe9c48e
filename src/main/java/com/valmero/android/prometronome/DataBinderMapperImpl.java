/*
 * Maps data-binding layouts and variable ids, but every override here is a native method, so none
 * of the mapping logic is in Java. Loading the class first registers its natives under index 2 and
 * then runs a separate class-init routine. The two nested holders repeat that pattern with indices
 * 0 and 1. Their sKeys fields, like INTERNAL_LAYOUT_ID_LOOKUP, are declared null in Java and get
 * any other value only through that init routine.
 */
package com.valmero.android.prometronome;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.List;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = null;
  
  static {
    // Natives are bound inside class initialization, so they are in place before any instance can
    // call them.
    DtcLoader.registerNativesForClass(2, DataBinderMapperImpl.class);
    Hidden0.special_clinit_2_00(DataBinderMapperImpl.class);
  }
  
  @Override
  public native List<DataBinderMapper> collectDependencies();
  
  @Override
  public native String convertBrIdToString(int brId);
  
  @Override
  public native ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
  
  @Override
  public native ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);
  
  @Override
  public native int getLayoutId(String tag);
  
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = null;
    
    static {
      DtcLoader.registerNativesForClass(0, InnerBrLookup.class);
      Hidden0.special_clinit_0_00(InnerBrLookup.class);
    }
  }
  
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = null;
    
    static {
      DtcLoader.registerNativesForClass(1, InnerLayoutIdLookup.class);
      Hidden0.special_clinit_1_00(InnerLayoutIdLookup.class);
    }
  }
}
