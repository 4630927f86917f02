package com.zenrarex.naquan.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formatting of prices and of the Alipay account shown in settings.
 */
public class PriceUtils {

    /**
     * Rounds a number to two decimals and drops trailing zeros: "19.90" gives "19.9", "20.00"
     * gives "20", "4.786" gives "4.79". Text that is not a number is returned unchanged, and null
     * gives "".
     */
    public static String format(String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP);
            value = value.stripTrailingZeros();
            if (value.scale() < 0) {
                value = value.setScale(0);
            }
            return value.toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * Masks the middle of an Alipay account. A phone number keeps its first 3 and last 4 digits
     * ("13812345678" gives "138****5678"); an email keeps up to 3 leading characters before the
     * "@" ("abcdef@qq.com" gives "abc****@qq.com"). Other accounts keep their first and last
     * character. Null gives "".
     */
    public static String formatAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        int at = account.indexOf('@');
        if (at >= 0) {
            return account.substring(0, Math.min(3, at)) + "****" + account.substring(at);
        }
        if (account.length() >= 7) {
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        if (account.length() > 2) {
            return account.charAt(0) + "****" + account.charAt(account.length() - 1);
        }
        return account;
    }
}
