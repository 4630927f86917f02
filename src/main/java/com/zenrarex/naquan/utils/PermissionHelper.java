package com.zenrarex.naquan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app needs: storage, for saving share pictures, and phone
 * state.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE_PERMISSIONS = 100;

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Requests the permissions not yet granted, all in one request. Nothing happens when all are
     * granted already.
     */
    public static void checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Handles the answer to checkPermissions. A denied permission only shows a toast; the app
     * keeps running without it.
     */
    public static void onPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                LogUtils.w("PermissionHelper", "denied: " + permissions[i]);
                ToastUtils.getInstance().show("部分权限未授予，部分功能可能无法使用");
                return;
            }
        }
    }
}
