package com.zenrarex.naquan.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenrarex.naquan.NqApp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the installed app and the process it runs in.
 */
public class AppInfoUtils {

    /**
     * The versionName of this package, or "" when it is not set.
     */
    public static String getVersionName() {
        Context context = NqApp.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
        return "";
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    /**
     * Name of the current process: the ActivityManager entry with this pid, else the first entry
     * of /proc/self/cmdline, else "".
     */
    public static String getProcessName() {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) NqApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/cmdline")));
            String line = reader.readLine();
            if (line != null) {
                return line.trim().split("\u0000")[0];
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }

    /**
     * A device id: the MD5 hex of ANDROID_ID, or of the build fingerprint when ANDROID_ID is
     * empty.
     */
    public static String getMid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = Build.FINGERPRINT;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(id.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(e);
            return id;
        }
    }
}
