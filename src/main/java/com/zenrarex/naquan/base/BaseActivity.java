package com.zenrarex.naquan.base;

import android.support.v4.app.FragmentActivity;

/**
 * Common parent of the app's activities.
 */
public class BaseActivity extends FragmentActivity {
}
