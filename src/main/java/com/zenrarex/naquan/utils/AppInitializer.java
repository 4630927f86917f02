package com.zenrarex.naquan.utils;

/**
 * Creates the app-wide helper singletons up front. NqApp calls init once in the main process,
 * after PrefsUtils and ConfigManager are ready.
 */
public class AppInitializer {

    public static void init() {
        ToastUtils.getInstance();
    }
}
