/*
 * Settings screen for the Taobao authorization through BaichuanManager and AlibcLogin, the bound
 * Alipay account, the cache size and the app logout. onCreate wires the views, then uses
 * AccountManager to decide which rows are visible. For agents or above it starts a background
 * fetch of the Alipay account, whose result comes back through AliAccountListener and is posted to
 * the UI thread. The Taobao nickname is reread from the login session in every onResume. Logout,
 * removing the Taobao authorization and clearing the cache each ask for confirmation through
 * showDialog, whose confirm listener branches on the TYPE_* value.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.NqApp;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.baichuan.BaichuanManager;
import com.zenrarex.naquan.utils.CacheUtils;
import com.zenrarex.naquan.utils.DialogHelper;
import com.zenrarex.naquan.utils.LogUtils;
import com.zenrarex.naquan.utils.PriceUtils;
import com.zenrarex.naquan.utils.ToastUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";
    /**
     * Dialog kinds passed to showDialog. Its confirm listener compares against them to pick the
     * action.
     */
    private static final int TYPE_TAOBAO_AUTHORIZE = 1;
    private static final int TYPE_LOGOUT = 2;
    private static final int TYPE_CLEAR_CACHE = 3;
    /**
     * The request code for BindingAliPayActivity, which must answer with its RESULT_CODE for the
     * account to be shown.
     */
    private static final int SETTING_REQUEST = 1001;

    private TextView mTextLoginOut;
    private RelativeLayout mLinearTaobaoAuthorize, mLinearBindAliPay;
    private TextView mTextTaobaoName, mTextAliAccount;
    private TextView mTextCacheSize;
    /**
     * Both listener objects are created once in initView and reused for every Baichuan logout and
     * every account fetch.
     */
    private LogoutCallback mLogoutCallback;
    private AliAccountListener mAliAccountListener;

    public static void actionShow(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a session with a non-empty nick updates the name. Otherwise the label keeps its
        // previous text; LogoutCallback is what blanks it after a Baichuan logout.
        if (AlibcLogin.getInstance().getSession() != null
                && AlibcLogin.getInstance().getSession().nick != null &&
                !TextUtils.isEmpty(AlibcLogin.getInstance().getSession().nick)) {
            mTextTaobaoName.setText(AlibcLogin.getInstance().getSession().nick);
        }
    }

    private void initView() {

        mLogoutCallback = new LogoutCallback();

        mAliAccountListener = new AliAccountListener();

        View headerView = findViewById(R.id.tool_bar_header);
        ((TextView)headerView.findViewById(R.id.txt_header_category_title))
                .setText("\u8bbe\u7f6e");

        mTextCacheSize = findViewById(R.id.txt_settings_page_cachesize);
        mLinearTaobaoAuthorize = findViewById(R.id.linear_taobao_authorize);
        mLinearBindAliPay = findViewById(R.id.linear_bind_alipay);
        LinearLayout linearLoginOut = findViewById(R.id.linear_login_out);
        RelativeLayout btnClearCache = findViewById(R.id.btn_settings_page_clearcache);
        RelativeLayout btnAboutUs = findViewById(R.id.btn_settings_page_aboutus);

        mTextLoginOut = findViewById(R.id.text_login_out);
        mTextTaobaoName = findViewById(R.id.text_name);
        mTextAliAccount = findViewById(R.id.text_alipay_account);

        mLinearTaobaoAuthorize.setOnClickListener(this);
        mLinearBindAliPay.setOnClickListener(this);
        linearLoginOut.setOnClickListener(this);
        btnClearCache.setOnClickListener(this);
        btnAboutUs.setOnClickListener(this);

        headerView.findViewById(R.id.btn_header_category_back)
                .setOnClickListener(this);
    }

    private void initData() {
        checkIsLoginToUpdateView();
        resetCacheSize();
    }

    /**
     * Logged-in users see an underlined logout label. Only agent-or-above users also see the
     * Alipay row and trigger a fetch. Logged-out users see neither, and the Taobao row stays
     * visible in every case.
     */
    private void checkIsLoginToUpdateView() {
        if (AccountManager.getInstance().userInfo.loggedIn) {
            mTextLoginOut.setVisibility(View.VISIBLE);
            // setFlags leaves only the underline flag, so anti-aliasing is set again on the next
            // line.
            mTextLoginOut.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mTextLoginOut.getPaint().setAntiAlias(true);

            if (AccountManager.getInstance().isAgentOrAbove()) {
                mLinearBindAliPay.setVisibility(View.VISIBLE);
                fetchAliAccount();
            } else {
                mLinearBindAliPay.setVisibility(View.GONE);
            }
        } else {
            mTextLoginOut.setVisibility(View.GONE);
            mLinearBindAliPay.setVisibility(View.GONE);
        }
    }

    /**
     * The SAPI call runs off the main thread through TaskExecutor. It reports to
     * mAliAccountListener, which posts its view updates back to the UI thread.
     */
    private void fetchAliAccount() {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                SAPI.fetchAlipayAccount(AccountManager.getInstance().userInfo.userId,
                        mAliAccountListener);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_taobao_authorize:
                // Both the Taobao and Alipay rows act only when finishIfNotLoggedIn returns true.
                if (AccountManager.getInstance().finishIfNotLoggedIn(this)) {
                    // If the session has a nickname, the tap opens a TYPE_TAOBAO_AUTHORIZE
                    // confirmation whose confirm logs out of Baichuan. Otherwise it starts the
                    // Baichuan login, and the next onResume shows the new nick.
                    if (AlibcLogin.getInstance().getSession() != null && !TextUtils.isEmpty(AlibcLogin.getInstance().getSession().nick)) {
                        showDialog(this, "\u662f\u5426\u89e3\u9664\u6dd8\u5b9d\u6388\u6743\uff1f", TYPE_TAOBAO_AUTHORIZE);
                    } else {
                        BaichuanManager.getInstance().login();
                    }
                }
                break;
            case R.id.linear_bind_alipay:
                if (AccountManager.getInstance().finishIfNotLoggedIn(this)) {
                    // Started for a result so that onActivityResult can show the newly bound
                    // account without fetching it again.
                    BindingAliPayActivity.actionShowForResult(this, SETTING_REQUEST);
                }
                break;
            case R.id.linear_login_out:
                showDialog(this, "\u9000\u51fa\u5f53\u524d\u8d26\u53f7\uff1f", TYPE_LOGOUT);
                break;
            case R.id.btn_settings_page_clearcache:
                showDialog(this, "\u6e05\u7406\u7f13\u5b58\uff1f", TYPE_CLEAR_CACHE);
                break;
            case R.id.btn_settings_page_aboutus:
                AboutUsActivity.actionShow(this);
                break;
            case R.id.btn_header_category_back:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a two-button dialog with an empty title and the given message. Cancel does nothing,
     * and confirm runs the action chosen by type, which is final so the anonymous listener can
     * read it.
     */
    private void showDialog(Context context, String message, final int type) {
        DialogHelper.createDialog(context, "", message,
                "\u786e\u5b9a", "\u53d6\u6d88",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == TYPE_TAOBAO_AUTHORIZE) {
                            BaichuanManager.getInstance().logout(mLogoutCallback);
                        } else if (type == TYPE_LOGOUT) {
                            //退出到登录界面
                            finish();
                            overridePendingTransition(R.anim.slide_in_from_left,
                                    R.anim.slide_out_to_right);
                            // After this screen is finished, the app account is logged out, the
                            // navigator switches to the login view, Baichuan is logged out with
                            // the shared callback, and the home page is asked to refresh.
                            AccountManager.getInstance().logout();
                            ViewNavigator.getInstance().changeView(R.id.login_view);
                            BaichuanManager.getInstance().logout(mLogoutCallback);
                            ViewNavigator.getInstance().refreshHomePageView(true);
                        } else if (type == TYPE_CLEAR_CACHE) {
                            try {
                                // A failure while clearing is only logged. The label is set to 0KB
                                // after the attempt either way.
                                CacheUtils.clearCache(NqApp.getInstance());
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }
                            mTextCacheSize.setText("0KB");
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, -1, true).show();
    }

    /**
     * Runs when a Baichuan logout completes, both for the Taobao row and for the full logout. It
     * shows a toast and blanks the nickname label.
     */
    private class LogoutCallback extends BaichuanManager.LogoutListener {
        @Override
        public void onLogout() {
            if (mTextTaobaoName != null) {
                ToastUtils.getInstance().show("退出成功");
                mTextTaobaoName.setText("");
            }
        }
    }

    /**
     * Falls back to 0KB when CacheUtils throws. The label is written only when it was found.
     */
    private void resetCacheSize() {
        String cacheSize = "0KB";
        try {
            cacheSize = CacheUtils.getCacheSize(NqApp.getInstance());
        } catch (Exception e) {
            LogUtils.error(e);
        }
        if (mTextCacheSize != null) {
            mTextCacheSize.setText(cacheSize);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires the child to finish with its RESULT_CODE, not RESULT_OK. The account comes from
        // the EXTRA_ALIPAY_ACCOUNT extra, and a null Intent is ignored.
        if (requestCode == SETTING_REQUEST && resultCode == BindingAliPayActivity.RESULT_CODE) {
            if (data != null) {
                // Formatted with PriceUtils.formatAccount, the same way as the fetched account in
                // AliAccountListener.
                mTextAliAccount.setText(PriceUtils.formatAccount(data.getStringExtra(BindingAliPayActivity.EXTRA_ALIPAY_ACCOUNT)));
            }
        }
    }

    /**
     * Receives the Alipay lookup result from SAPI and moves each view update onto the UI thread
     * through TaskExecutor. isFinishing skips updates once the screen is closing.
     */
    private class AliAccountListener extends SAPI.ApiCallback {
        @Override
        public void onAccount(String account, String accountName) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // The formatted account is shown only when both account and accountName
                        // are non-empty. Otherwise the label is blanked, the same as after an
                        // error.
                        if (!TextUtils.isEmpty(account) &&
                                !TextUtils.isEmpty(accountName)) {
                            mTextAliAccount.setText(PriceUtils.formatAccount(account));
                        } else {
                            mTextAliAccount.setText("");
                        }
                    }
                }
            });
        }

        @Override
        public void onAccountError(String errMsg) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mTextAliAccount.setText("");
                    }
                }
            });
        }
    }
}
