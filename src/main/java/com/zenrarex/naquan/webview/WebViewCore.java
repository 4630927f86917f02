package com.zenrarex.naquan.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common WebView set-up for the app's web pages.
 */
public class WebViewCore {

    /**
     * Enables JavaScript and DOM storage and fits pages to the screen width.
     */
    public static void InitWebView(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
