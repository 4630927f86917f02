/*
 * Base for screens that host one WebView. setupWebView configures it through WebViewCore and
 * installs WebClient, after which subclasses drive it with loadUrl and reload. WebClient turns
 * page events into three abstract callbacks, reporting onLoadError in place of the start or finish
 * callback while mError is set. The activity lifecycle pauses, resumes and finally destroys the
 * WebView.
 */
package com.zenrarex.naquan.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.utils.LogUtils;
import com.zenrarex.naquan.webview.WebViewCore;

public abstract class WebViewBaseActivity extends BaseActivity {
    private static final String TAG = "WebViewBaseActivity";
    private WebView mWebView;
    /**
     * Set by onReceivedError and cleared when reload(), loadUrl() or a followed link starts a new
     * load. While it is set, both page start and page finish report onLoadError instead of their
     * normal callbacks, so one failure can trigger onLoadError several times.
     */
    private boolean mError = false;

    /**
     * Must run before loadUrl or reload, because both use mWebView without a null check.
     */
    protected void setupWebView(WebView webView) {
        mWebView = webView;
        WebViewCore.InitWebView(mWebView, getApplicationContext());
        mWebView.setWebViewClient(new WebClient());
    }

    protected void reload() {
        mError = false;
        mWebView.reload();
    }

    protected void loadUrl(String url) {
        mError = false;
        mWebView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            // Detached from its parent, when it has one, before destroy().
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    protected abstract void onLoadStarted(WebView view, String url, Bitmap favicon);
    protected abstract void onLoadFinished(WebView view, String url);
    protected abstract void onLoadError();

    protected class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.debug(TAG, "onPageStarted " + url);
            // Network images are allowed again at both page start and page finish.
            if (mWebView != null) {
                mWebView.getSettings().setBlockNetworkImage(false);
            }

            if (mError) {
                onLoadError();
            } else {
                onLoadStarted(view, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link is loaded in this same WebView and counts as a fresh load, so an earlier
            // error is cleared first.
            mError = false;
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.debug(TAG, "onPageFinished " + url);
            // Once onDestroy has cleared mWebView, a late finish event reaches no callback, unlike
            // onPageStarted.
            if (mWebView != null) {
                mWebView.getSettings().setBlockNetworkImage(false);

                if (mError) {
                    onLoadError();
                } else {
                    onLoadFinished(view, url);
                }
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.debug(TAG, "onReceivedError (" + errorCode + ") " + failingUrl);
            // Setting the flag makes the later start and finish events of this load report errors
            // too.
            mError = true;
            onLoadError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            LogUtils.debug(TAG, "onReceivedSslError (" + error + ") ");
            // Cancelling stops the load. No error flag is set, and onLoadError is not called from
            // here.
            handler.cancel();
        }
    }
}
