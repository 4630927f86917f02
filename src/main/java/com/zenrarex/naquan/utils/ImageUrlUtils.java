package com.zenrarex.naquan.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small helpers for the URLs sent to and received from the search and image servers.
 */
public class ImageUrlUtils {

    /**
     * URL-encodes text as UTF-8. For example "连衣裙 女" becomes "%E8%BF%9E%E8%A1%A3%E8%A3%99+%E5%A5%B3".
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
            return text;
        }
    }

    /**
     * The current time in milliseconds, as text, for cache-busting query parameters.
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Removes all whitespace from the URL, e.g. line breaks inside a JSON value.
     */
    public static String cleanUrl(String url) {
        return url.replaceAll("\\s", "");
    }

    /**
     * A protocol-relative URL ("//img.example/a.jpg") gets "http:" in front. Other URLs, and empty
     * ones, are returned unchanged.
     */
    public static String formatUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("//")) {
            return "http:" + url;
        }
        return url;
    }
}
