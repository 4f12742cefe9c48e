/*
 * A public class with no fields, methods or behaviour.
 */
package com.valmero.android.prometronome;

public class DataBindingTriggerClass {}
