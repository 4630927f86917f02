package com.zenrarex.naquan.account;

import com.zenrarex.naquan.utils.PrefsUtils;

/**
 * App settings and saved account data, kept in the PrefsUtils file. PrefsUtils.init must have run
 * before any getter or setter is used. The display flags are also cached in memory by init().
 */
public class ConfigManager {
    private static final String KEY_LAST_VERSION = "key_last_version";
    private static final String KEY_NIGHT_MODE = "key_night_mode";
    private static final String KEY_SCREEN_LOCKED = "key_screen_locked";
    private static final String KEY_FULL_SCREEN = "key_full_screen";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USERNAME = "key_username";
    private static final String KEY_INVITE_CODE = "key_invite_code";
    private static final String KEY_NEED_CHECK_INSTALL = "key_need_check_install";

    private static ConfigManager sInstance;

    private boolean mNightMode;
    private boolean mScreenLocked;
    private boolean mFullScreen;

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * Loads the display flags from prefs. Called once by NqApp after PrefsUtils.init.
     */
    public void init() {
        mNightMode = PrefsUtils.getBoolean(KEY_NIGHT_MODE, false);
        mScreenLocked = PrefsUtils.getBoolean(KEY_SCREEN_LOCKED, false);
        mFullScreen = PrefsUtils.getBoolean(KEY_FULL_SCREEN, false);
    }

    /**
     * The version name stored on the previous run, or null on the first run.
     */
    public String getLastVersion() {
        return PrefsUtils.getString(KEY_LAST_VERSION, null);
    }

    public void setLastVersion(String version) {
        PrefsUtils.putString(KEY_LAST_VERSION, version);
    }

    public boolean isNightMode() {
        return mNightMode;
    }

    public void setNightMode(boolean enable) {
        mNightMode = enable;
        PrefsUtils.putBoolean(KEY_NIGHT_MODE, enable);
    }

    public boolean isScreenLocked() {
        return mScreenLocked;
    }

    public void setScreenLocked(boolean enable) {
        mScreenLocked = enable;
        PrefsUtils.putBoolean(KEY_SCREEN_LOCKED, enable);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void setFullScreen(boolean enable) {
        mFullScreen = enable;
        PrefsUtils.putBoolean(KEY_FULL_SCREEN, enable);
    }

    public String getSavedToken() {
        return PrefsUtils.getString(KEY_TOKEN, "");
    }

    public void saveToken(String token) {
        PrefsUtils.putString(KEY_TOKEN, token);
    }

    public String getSavedUsername() {
        return PrefsUtils.getString(KEY_USERNAME, "");
    }

    public void saveUsername(String username) {
        PrefsUtils.putString(KEY_USERNAME, username);
    }

    /**
     * The invite code that OpenInstall delivered with the install or wake-up data.
     */
    public void saveInviteCode(String inviteCode) {
        PrefsUtils.putString(KEY_INVITE_CODE, inviteCode);
    }

    public String getInviteCode() {
        return PrefsUtils.getString(KEY_INVITE_CODE, "");
    }

    /**
     * True until setNeedCheckInstall(false) is called, which MainActivity does after the first
     * error-free install query.
     */
    public boolean needCheckInstall() {
        return PrefsUtils.getBoolean(KEY_NEED_CHECK_INSTALL, true);
    }

    /**
     * Stores whether the install data still needs checking; false stops further queries.
     */
    public void setNeedCheckInstall(boolean needCheck) {
        PrefsUtils.putBoolean(KEY_NEED_CHECK_INSTALL, needCheck);
    }
}
