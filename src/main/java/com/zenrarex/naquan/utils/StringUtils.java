package com.zenrarex.naquan.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Cuts the text to at most maxLength characters. Shorter text and null are returned unchanged.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }
}
