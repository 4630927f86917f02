package com.zenrarex.naquan.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import java.util.regex.Pattern;

/**
 * Input checks for account fields, plus the click throttle and view position helpers the views
 * share.
 */
public class AccountValidator {
    // Chinese mobile numbers: 11 digits, 1 then 3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // 6 to 16 letters or digits
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    private static final long MIN_CLICK_INTERVAL = 1000;
    // -1 until the first accepted click
    private static long sLastClickTime = -1;

    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone).matches();
    }

    public static boolean isMobileNumber(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /**
     * A password of 6 to 16 letters or digits passes. Any other value shows a toast and returns
     * false.
     */
    public static boolean isPasswordValid(String password) {
        if (!TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches()) {
            return true;
        }
        ToastUtils.getInstance().show("密码为6-16位字母或数字");
        return false;
    }

    /**
     * True when the previous accepted click was less than a second ago. A fast click does not
     * restart the interval.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime >= 0 && now >= sLastClickTime && now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * The view's top-left corner on screen as {x, y}.
     */
    public static int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }
}
