package com.valmero.prometronome.baselib;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's own screens (account, purchase, login).
 */
public class BaseActivity extends FragmentActivity {
}
