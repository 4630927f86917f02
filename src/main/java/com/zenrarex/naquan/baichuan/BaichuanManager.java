package com.zenrarex.naquan.baichuan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.zenrarex.naquan.utils.LogUtils;

/**
 * The app's wrapper over the Baichuan trade SDK: Taobao sign-in and sign-out, and opening Taobao
 * pages. Pages open through an ACTION_VIEW intent (the Taobao app or a browser).
 */
public class BaichuanManager {

    private static final String TAG = "BaichuanManager";

    /**
     * The "My Taobao" page opened by openTaobao.
     */
    public static final String MY_TAOBAO_URL = "https://h5.m.taobao.com/mlapp/mytaobao.html";

    private static BaichuanManager sInstance;

    /**
     * Called when the Taobao sign-out finished.
     */
    public static abstract class LogoutListener {
        public abstract void onLogout();
    }

    private BaichuanManager() {
    }

    public static synchronized BaichuanManager getInstance() {
        if (sInstance == null) {
            sInstance = new BaichuanManager();
        }
        return sInstance;
    }

    /**
     * Called once from NqApp in every process. The trade SDK stand-in needs no setup.
     */
    public void init(Context context) {
    }

    /**
     * Starts the Taobao sign-in. The result is only logged; callers read the nick from
     * AlibcLogin.getInstance().getSession() afterwards.
     */
    public void login() {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code) {
                LogUtils.d(TAG, "login success");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.d(TAG, "login failed: " + code + " " + msg);
            }
        });
    }

    /**
     * Signs out of Taobao. The listener hears only of a successful sign-out.
     */
    public void logout(final LogoutListener listener) {
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code) {
                listener.onLogout();
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.d(TAG, "logout failed: " + code + " " + msg);
            }
        });
    }

    /**
     * Opens the "My Taobao" page.
     */
    public void openTaobao(Context context) {
        openUrl(context, MY_TAOBAO_URL, null);
    }

    /**
     * Opens an item page (a click url) outside the app.
     */
    public void openItem(Context context, String url) {
        openUrl(context, url, null);
    }

    /**
     * Opens an item page outside the app like {@link #openItem(Context, String)}, with the title
     * as Intent.EXTRA_TITLE. The app passes no WebView or clients; they are not used.
     */
    public void openItem(Context context, String url, String title, WebView webView,
                         WebViewClient webViewClient, WebChromeClient webChromeClient) {
        openUrl(context, url, title);
    }

    private void openUrl(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        context.startActivity(intent);
    }
}
