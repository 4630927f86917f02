/*
 * Application subclass that initializes SDKs and a task executor in every process, then, only in
 * the process whose name equals the package name, runs first-run and version checks, loads config,
 * registers broadcast receivers, fills AppConfig with screen, density and setting values, and
 * creates storage directories on an IO thread. The single instance is kept in a static field for
 * global access. Directory path getters return null until the IO task has run createAppDir, and in
 * other processes they stay null. Settings broadcasts are written into ConfigManager, and
 * connectivity changes may broadcast a "network_un_connect" intent.
 */
package com.zenrarex.naquan;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.fm.openinstall.OpenInstall;
import com.zenrarex.naquan.account.ConfigManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.baichuan.BaichuanManager;
import com.zenrarex.naquan.config.AppConfig;
import com.zenrarex.naquan.statistics.StatisticsTracker;
import com.zenrarex.naquan.utils.AppInfoUtils;
import com.zenrarex.naquan.utils.AppInitializer;
import com.zenrarex.naquan.utils.CacheUtils;
import com.zenrarex.naquan.utils.DensityUtils;
import com.zenrarex.naquan.utils.LogUtils;
import com.zenrarex.naquan.utils.NetworkUtils;
import com.zenrarex.naquan.utils.PrefsUtils;
import com.tencent.bugly.Bugly;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NqApp extends Application {
    /**
     * Name of an empty marker file in getFilesDir; its presence means the app has already run
     * once.
     */
    private static final String FIRST_RUN_MARKER = "first_run";
    private static final String TAG = "NqApp";

    /**
     * Starts true, is overwritten by firstRunCheck in the main process, and callers can reset it
     * through setFirstRun.
     */
    private boolean mIsFirstRun = true;
    /**
     * True when the version stored in ConfigManager differs from the current version name, as
     * computed by apkUpdateCheck.
     */
    private boolean mIsApkUpdated = false;
    private String mDownloadDirPath;
    private String mImageDirPath;
    private String mUpdateDirPath;
    private String mDataDirPath;
    private String mBmpCacheDirPath;

    private String mSaveDirPath;

    private static NqApp sInstance;
    private ConfigManager mConfigManager;

    /**
     * Holds the version read before initApp overwrites the stored value with the current one, so
     * getLastRunVersion reports the previous launch's version.
     */
    private String mLastVersion;
    private String mDownloadDataDirPath;
    private String mMid;

    // 获取当前运行的进程名
    private static String sRuntimeProcessName;

    @Override
    public void onCreate() {

        // The VM policy detects all VM-level violations but only logs them, so violations never
        // crash the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        super.onCreate();

        // 初始化JPush
        JPushInterface.init(this);

        // Set before initApp because CacheUtils.init inside it calls getInstance(), which would
        // otherwise return null.
        sInstance = this;
        // The executor has to be started before initApp, which posts work to its IO and network
        // threads.
        TaskExecutor.start();
        initApp();
    }

    @Override
    public void onTerminate() {
        // On production devices the platform does not call onTerminate, so this stop only runs in
        // emulated process environments.
        TaskExecutor.stop();
        super.onTerminate();
    }

    private void initApp() {
        // 百川平台基础SDK初始化
        BaichuanManager.getInstance().init(this);

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // 获取当前运行的进程名
        sRuntimeProcessName = AppInfoUtils.getProcessName();
        // Application.onCreate runs once per process, and this check limits the rest of the setup
        // to the process named after the package.
        if(sRuntimeProcessName.equals(getApplicationInfo().packageName)){
            OpenInstall.init(this);

            mIsFirstRun = firstRunCheck();
            // 初始化SharedPreference
            PrefsUtils.init(this);
            // 初始化配置
            mConfigManager = ConfigManager.getInstance();
            mConfigManager.init();
            // apkUpdateCheck has to run after config init and before setLastVersion; otherwise it
            // would compare the current version with itself and always return false. For example,
            // if "1.2" is stored and the app now reports "1.3", the flag is true, then "1.3" is
            // stored and the next launch yields false.
            mIsApkUpdated = apkUpdateCheck();
            mConfigManager.setLastVersion(AppInfoUtils.getVersionName());

            AppInitializer.init();
            initReceiver();
            initCommonReceiver();
            initTaskOnIoThread();
            initTaskOnNetworkThread(mIsFirstRun, mIsApkUpdated);
            initScreenSize();

            AppConfig.PX_20DP = DensityUtils.dip2px(this, 20.0F);
            AppConfig.PX_100DP = DensityUtils.dip2px(this, 100.0F);

            // These AppConfig fields are startup copies; the settings receiver writes changes to
            // ConfigManager only.
            AppConfig.IS_NIGHT_MODE = ConfigManager.getInstance().isNightMode();
            AppConfig.IS_SCREEN_LOCKED = ConfigManager.getInstance().isScreenLocked();
            AppConfig.IS_FULL_SCREEN = ConfigManager.getInstance().isFullScreen();
            AppConfig.NETWORK_STATE = NetworkUtils.getNetworkState(getApplicationContext());

            CacheUtils.init(getInstance(), 500);

            // 统计日志
            StatisticsTracker.track("active");
        }
    }

    private void initReceiver() {
        // Each settings action reads its boolean extra, which defaults to false when absent, and
        // stores it in ConfigManager.
        BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (TextUtils.equals(action, "com.juzi.browser.ACTION_NIGHT_MODE_CHANGED")) {
                    LogUtils.d("APP", "ACTION_NIGHT_MODE_CHANGED");
                    boolean enable = intent.getBooleanExtra("ENABLE_NIGHT_MODE", false);
                    ConfigManager.getInstance().setNightMode(enable);

                } else if (TextUtils.equals(action, "com.juzi.browser.ACTION_SCREEN_LOCKED")) {
                    LogUtils.d("APP", "ACTION_SCREEN_LOCKED");
                    boolean enable = intent.getBooleanExtra("ENABLE_SCREEN_LOCK", false);
                    ConfigManager.getInstance().setScreenLocked(enable);

                } else if (TextUtils.equals(action, "com.juzi.browser.ACTION_FULL_SCREEN_CHANGED")) {
                    LogUtils.d("APP", "ACTION_FULL_SCREEN_CHANGED");
                    boolean enable = intent.getBooleanExtra("ENABLE_FULL_SCREEN", false);
                    ConfigManager.getInstance().setFullScreen(enable);

                } else if (TextUtils.equals(action, "com.juzi.browser.ACTION_DOWNLOAD_FOLDER_CHANGED")) {
                    LogUtils.d("APP", "ACTION_DOWNLOAD_FOLDER_CHANGED");
                    String path = intent.getStringExtra("key_down_root");
                    // A missing or empty path keeps the current download directory, and the new
                    // path is kept only in memory and not written to prefs.
                    if (!TextUtils.isEmpty(path)) {
                        mDownloadDirPath = path;
                    }

                } else if (TextUtils.equals(action, "com.juzi.browser.ACTION_DOWNLOAD_ONLY_WIFI")) {

                } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Connectivity changes also reach initCommonReceiver, so one change runs
                    // handleNetworkChanged twice, once tagged "download" and once "main".
                    LogUtils.d("APP", ConnectivityManager.CONNECTIVITY_ACTION);
                    // The tag ends up in the key_process extra of the disconnect broadcast;
                    // initCommonReceiver passes "main".
                    handleNetworkChanged("download");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.juzi.browser.action_clear_downloaded_task");
        filter.addAction("com.juzi.browser.ACTION_NIGHT_MODE_CHANGED");
        filter.addAction("com.juzi.browser.ACTION_SCREEN_LOCKED");
        filter.addAction("com.juzi.browser.ACTION_FULL_SCREEN_CHANGED");

        filter.addAction("com.juzi.browser.ACTION_DOWNLOAD_FOLDER_CHANGED");
        filter.addAction("com.juzi.browser.ACTION_DOWNLOAD_ONLY_WIFI");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(settingsReceiver, filter);
    }

    private void initCommonReceiver() {
        BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    LogUtils.d("APP", ConnectivityManager.CONNECTIVITY_ACTION);
                    handleNetworkChanged("main");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * The active network is only logged. The broadcast depends solely on the per-type mobile and
     * wifi NetworkInfo, and processName is used only as the key_process extra.
     */
    private void handleNetworkChanged(String processName) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            LogUtils.d("NetWorkChangedReceiver", "当前的网络连接可用");
        } else {
            LogUtils.d("NetWorkChangedReceiver", "当前的网络连接不可用");
        }
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Both lookups return null when the device has neither network type, so only a log line is
        // written.
        if (gprs == null && wifi == null) {
            LogUtils.d("NetWorkChangedReceiver",sRuntimeProcessName + "gprs && wifi == null");
        } else {

            // With just one type present, its connected state is logged and nothing is broadcast,
            // even when it is down.
            if (gprs == null && wifi != null) {

                if (!wifi.isConnected()) {
                    LogUtils.d("NetWorkChangedReceiver__only_wifi",sRuntimeProcessName + "只有wifi类型  " + "网络已断开");
                } else {
                    LogUtils.d("NetWorkChangedReceiver__only_wifi",sRuntimeProcessName + "只有wifi类型   " + "网络已连接");
                }
            }

            if (wifi == null && gprs != null) {
                if (!gprs.isConnected()) {
                    LogUtils.d("NetWorkChangedReceiver__only_gprs", sRuntimeProcessName + "只有gprs类型  " + "网络已断开");
                } else {
                    LogUtils.d("NetWorkChangedReceiver__only_gprs", sRuntimeProcessName + "只有gprs类型  " + "网络已连接");
                }
            }

            if (gprs != null && wifi != null) {
                // Only when both types exist and neither is connected is the disconnect broadcast
                // sent. For example, with mobile and wifi both disconnected, the receiver from
                // initCommonReceiver sends key_process "main".
                if (!gprs.isConnected() && !wifi.isConnected()) {
                    LogUtils.d("NetWorkChangedReceiver",sRuntimeProcessName + "wifi和gprs  " + "网络已断开");

                    Intent intent = new Intent("com.juzi.browser.network_un_connect");
                    intent.putExtra("key_process", processName);
                    sendBroadcast(intent);
                } else if (gprs.isConnected()) {
                    LogUtils.d("NetWorkChangedReceiver",sRuntimeProcessName + "wifi和gprs  " + "gprs网络已连接");
                } else if (wifi.isConnected()) {
                    LogUtils.d("NetWorkChangedReceiver",sRuntimeProcessName + "wifi和gprs  " + "wifi网络已连接");
                }
            }
        }
    }


    public String getMid() {
        // The id is fetched lazily and cached once it is non-empty; an empty result is fetched
        // again on the next call.
        if (TextUtils.isEmpty(mMid)) {
            mMid = AppInfoUtils.getMid(this);
        }
        return mMid;
    }

    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The values come from the display metrics at startup, so they follow the orientation the
        // app started in.
        AppConfig.SCREEN_WIDTH = dm.widthPixels;
        AppConfig.SCREEN_HEIGHT = dm.heightPixels;
        // The product picture is a square as wide as the screen.
        AppConfig.imageSize = dm.widthPixels;

        LogUtils.d("", "AppEnv.SCREEN_WIDTH == " + AppConfig.SCREEN_WIDTH);
    }

    private void initTaskOnIoThread() {
        // 在此添加Task
        TaskExecutor.runOnIoThread(new Runnable() {

            @Override
            public void run() {

                createAppDir();
            }
        });
    }

    /**
     * The flags are final so the anonymous Runnable can capture the values computed in initApp.
     */
    private void initTaskOnNetworkThread(final boolean isFirstRun, final boolean isApkUpdate) {
        TaskExecutor.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                // 在此添加Task
                if (isFirstRun) {

                }
                if (isApkUpdate) {

                }
            }
        });
    }

    private void createAppDir() {
        String baseDirPath = getPhoneStorage();
        // All app folders live under <base>/NaquanAssis; for example, a base of
        // "/storage/emulated/0" gives "/storage/emulated/0/NaquanAssis/NaquanAssis_image/" for
        // images.
        mSaveDirPath = new StringBuffer().append(baseDirPath)
                .append(File.separator)
                .append("NaquanAssis")
                .toString();
        this.createDir(mSaveDirPath);

        // 从存储好的路径中读取路径
        mDownloadDirPath = PrefsUtils.getString("key_down_root", null);
        if (mDownloadDirPath == null) {

            mDownloadDirPath = new StringBuffer().append(mSaveDirPath)
                    .append(File.separator)
                    .append("NaquanAssis_download")
                    .append(File.separator)
                    .toString();
        }
        LogUtils.d("mDownloadDirPath","--mDownloadDirPath---------------->>>>>>" + mDownloadDirPath);

        this.createDir(mDownloadDirPath);

        mImageDirPath = new StringBuffer().append(mSaveDirPath)
                .append(File.separator)
                .append("NaquanAssis_image")
                .append(File.separator)
                .toString();
        this.createDir(mImageDirPath);

        mUpdateDirPath = new StringBuffer().append(mSaveDirPath)
                .append(File.separator)
                .append("NaquanAssis_update")
                .append(File.separator)
                .toString();
        this.createDir(mUpdateDirPath);

        mDataDirPath = new StringBuffer().append(mSaveDirPath)
                .append(File.separator)
                .append("NaquanAssis_config")
                .append(File.separator)
                .toString();
        this.createDir(mDataDirPath);

        mBmpCacheDirPath = new StringBuffer().append(mSaveDirPath)
                .append(File.separator)
                .append("NaquanAssis_cache")
                .append(File.separator)
                .toString();
        this.createDir(mBmpCacheDirPath);

        // This path is always under the default download folder, even when a custom download root
        // was saved in prefs.
        mDownloadDataDirPath = new StringBuffer().append(mSaveDirPath)
                .append(File.separator)
                .append("NaquanAssis_download")
                .append(File.separator)
                .append("data")
                .append(File.separator)
                .toString();
        this.createDir(mDownloadDataDirPath);
    }

    /**
     * 获取手机存储卡的路径.
     */
    public String getPhoneStorage() {
        String sdCardDir = null;
        // The base is the primary external storage when it is mounted, otherwise the app's
        // internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdCardDir = Environment.getExternalStorageDirectory().toString();
        } else {
            sdCardDir = this.getFilesDir().toString();
        }

        // 判断相应的存储路径是否可写
        boolean isWriteable;
        // Built-in primary storage is used as is; when it is removable, the first writable volume
        // path that differs from it is chosen instead. For example, with volumes "/a" and "/b",
        // both writable, and a base of "/a", the result is "/b". If none match, the base is kept.
        if (!Environment.isExternalStorageRemovable()) {
            LogUtils.i("StorageLog", "手机存储 == = " + sdCardDir);
        } else {
            String[] paths = this.getStorageDirectories();
            if (paths != null) {

                for (int i = 0; i < paths.length; i++) {
                    isWriteable = new File(paths[i]).canWrite();
                    LogUtils.d("", "paths[" + i + "] == " + paths[i]);
                    if (isWriteable && !TextUtils.equals(sdCardDir, paths[i])) {
                        sdCardDir = paths[i];
                        break;
                    }
                }
            }

            LogUtils.i("StorageLog", "手机存储 == = " + sdCardDir);
        }

        return sdCardDir;
    }

    /**
     * 获取SD卡的路径.
     */
    public String getSDCardStorage() {
        String sdCardDir = null;
        // This is null when external storage is not mounted, and stays null unless the volume scan
        // below finds a path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdCardDir = Environment.getExternalStorageDirectory().toString();
        }

        // 判断相应的存储路径是否可写
        boolean isWriteable;
        // This is the reverse of getPhoneStorage: removable primary storage counts as the SD card,
        // otherwise the first writable volume other than it is returned, or null if there is none.
        if (Environment.isExternalStorageRemovable()) {
            LogUtils.i("StorageLog", "SDCard存储 == = " + sdCardDir);
        } else {
            String secondDir = null;
            String[] paths = this.getStorageDirectories();
            if (paths != null) {

                for (int i = 0; i < paths.length; i++) {
                    isWriteable = new File(paths[i]).canWrite();
                    LogUtils.d("", "paths[" + i + "] == " + paths[i]);
                    if (isWriteable && !TextUtils.equals(sdCardDir, paths[i])) {
                        secondDir = paths[i];
                        break;
                    }
                }
            }

            LogUtils.i("StorageLog", "SDCard存储 == = " + secondDir);
            sdCardDir = secondDir;
        }

        return sdCardDir;
    }

    /**
     * 下载文件和文件夹在手机中的默认位置。
     */
    public String getDefaultDownloadFolder() {
        // This yields <phone storage>/Naquan/Naquan/, and the storage lookup is repeated on each
        // call, so the result can change between calls.
        String folder = new StringBuilder().append(getPhoneStorage()).append(File.separator).append("Naquan").append(File.separator).append(
                "Naquan").append(File.separator).toString();

        createDir(folder);
        return folder;
    }

    /**
     * 获取存储卡的路径们
     */
    public String[] getStorageDirectories() {
        String[] storagePaths = null;
        try {
            StorageManager storage = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is not part of the public StorageManager API, so it is looked up by
            // reflection; any failure prints the stack trace and returns null, which both callers
            // check.
            Method method = storage.getClass().getMethod("getVolumePaths");
            storagePaths = (String[]) method.invoke(storage);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storagePaths;
    }

    public void createDir(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders, so nested paths such as the download
            // data folder can be made in one call.
            folder.mkdirs();
        }
    }

    public static NqApp getInstance() {
        return sInstance;
    }

    public static final Context getAppContext() {
        // This dereferences the static instance, so it can only be called after onCreate has set
        // it.
        return sInstance.getApplicationContext();
    }

    public ConfigManager getConfig() {
        return mConfigManager;
    }

    public String getDownloadDirPath() {
        return mDownloadDirPath;
    }

    public String getImageDirPath() {
        return mImageDirPath;
    }

    public String getUpdatePath() {
        return mUpdateDirPath;
    }

    public String getDataPath() {
        return mDataDirPath;
    }

    public String getBmpCachePath() {
        return mBmpCacheDirPath;
    }

    private boolean firstRunCheck() {
        // The marker is created on the first run. If createNewFile fails, the error is logged, the
        // marker stays absent, and the next launch also counts as a first run.
        File markerFile = new File(this.getFilesDir().toString() + "/" + FIRST_RUN_MARKER);
        boolean firstRun = false;
        if (!markerFile.exists()) {
            firstRun = true;
            try {
                markerFile.createNewFile();
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }

        return firstRun;
    }

    private boolean apkUpdateCheck() {
        mLastVersion = ConfigManager.getInstance().getLastVersion();
        String curVersion = AppInfoUtils.getVersionName();
        // The current version is the receiver of equals, so a null stored version gives true and a
        // fresh install counts as an update.
        return !curVersion.equals(mLastVersion);
    }

    public boolean isFirstRun() {
        return mIsFirstRun;
    }

    public boolean isApkUpdate() {
        return mIsApkUpdated;
    }

    public String getLastRunVersion() {
        return mLastVersion;
    }

    public void setFirstRun(boolean isFirstRun){
        mIsFirstRun = isFirstRun;
    }

    public String getDownloadDataDirPath(){
        return mDownloadDataDirPath;
    }
}
