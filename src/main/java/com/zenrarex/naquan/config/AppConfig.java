package com.zenrarex.naquan.config;

import com.zenrarex.naquan.utils.NetworkUtils;

/**
 * Process-wide values filled in by NqApp at start-up (screen size, display flags) and updated by
 * the network callbacks. Callers read and write the fields directly.
 */
public class AppConfig {

    // 屏幕宽高, in px
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    // 20dp and 100dp converted to px
    public static int PX_20DP = 0;
    public static int PX_100DP = 0;

    /**
     * Snapshots of the ConfigManager settings taken at start-up.
     */
    public static boolean IS_NIGHT_MODE = false;
    public static boolean IS_SCREEN_LOCKED = false;
    public static boolean IS_FULL_SCREEN = false;

    /**
     * Network state at start-up, one of the NetworkUtils.NETWORK_* values.
     */
    public static int NETWORK_STATE = NetworkUtils.NETWORK_NONE;

    /**
     * Latest network state reported by NetBroadcastReceiver, one of the NetworkUtils.NETWORK_*
     * values.
     */
    public static int netType = NetworkUtils.NETWORK_NONE;

    /**
     * Side of the square product picture on the details page, equal to the screen width.
     */
    public static int imageSize = 0;
}
