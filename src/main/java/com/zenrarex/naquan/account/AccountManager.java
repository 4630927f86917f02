/*
 * Holds the signed-in user's state in one shared userInfo object and runs the account flows:
 * password login, token login, registration, password reset, top-up by activation code and
 * verification-code requests. Each flow checks its inputs in a fixed order and shows a toast for
 * the first check that fails. It then calls SAPI and, on success, updates userInfo and stores the
 * username and token through ConfigManager. UI work such as navigation, toasts and the push alias
 * is handed to TaskExecutor.runOnMainThread. The register and recharge flows call back into login
 * or autoLogin to refresh userInfo. The gate methods read userInfo.loggedIn, which comes from the
 * LoginInfo object passed to SAPI on the last successful login.
 */
package com.zenrarex.naquan.account;

import android.app.Activity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.NqApp;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.statistics.StatisticsTracker;
import com.zenrarex.naquan.utils.AccountValidator;
import com.zenrarex.naquan.utils.ToastUtils;

import java.util.Locale;

public class AccountManager {

    /**
     * Created on the first getInstance call and returned on every later call, so all callers share
     * one userInfo.
     */
    static AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null)
            instance = new AccountManager();
        return instance;
    }

    /**
     * Starts as an empty LoginInfo, so its fields can be read before any login. login and
     * autoLogin replace it with a new object on success; register, loadSavedAccount and logout
     * change it in place.
     */
    public SAPI.LoginInfo userInfo = new SAPI.LoginInfo();

    /**
     * Checks run in this order: phone format, activation code, password, verification code, and
     * only the first failing one shows a toast. A password that fails isPasswordValid stops the
     * flow before the network call, with no toast from this method, and the result is false.
     */
    public boolean resetPassword(String phone, String password, String code, String activeCode, String inviteCode) {

        boolean result = false;

        if (!AccountValidator.isPhoneNumber(phone)) {
            ToastUtils.getInstance().show("请输入正确的手机号");
        } else if (TextUtils.isEmpty(activeCode)) {
            ToastUtils.getInstance().show("请输入激活码");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().show("请输入密码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().show("请输入验证码");
        } else if (AccountValidator.isPasswordValid(password) && SAPI.resetPassword(phone, password, code, activeCode, inviteCode)) {
            // The result is set to true right after posting, before the posted navigation and
            // toast have run.
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ViewNavigator.getInstance().showLastView();
                    ToastUtils.getInstance().show("密码重置成功");
                }
            });
            result = true;
        }

        return result;

    }

    /**
     * The phone is only checked for emptiness, not for format, before the code is sent to
     * SAPI.activateAccount.
     */
    public boolean recharge(String phone, String code) {

        if(TextUtils.isEmpty(phone)){
            ToastUtils.getInstance().show("账号错误");
        }else if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().show("请填写激活码");
        } else if(SAPI.activateAccount(phone, code)){
            ToastUtils.getInstance().show("充值成功");
            // Logs in again so userInfo is refreshed after the server accepts the code: with the
            // stored password, or with the saved token when autoLogin restored the session
            // without one.
            if (TextUtils.isEmpty(this.userInfo.password)) {
                autoLogin();
            } else {
                login(this.userInfo.username, this.userInfo.password);
            }
            return true;
        }

        return false;
    }

    /**
     * A fresh LoginInfo is filled and sent, so userInfo is left untouched when the phone, password
     * or SAPI.login check fails. The method returns true only when SAPI.login succeeds.
     */
    public boolean login(String phone, String password) {

        boolean result = false;

        if (TextUtils.isEmpty(phone) || !AccountValidator.isPhoneNumber(phone)) {
            ToastUtils.getInstance().show("请输入正确的手机号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().show("请输入密码");
        } else if (AccountValidator.isPasswordValid(password)) {
            SAPI.LoginInfo loginInfo = new SAPI.LoginInfo();
            loginInfo.username = phone;
            loginInfo.password = password;
            if (SAPI.login(loginInfo)) {
                // userInfo must be replaced before getShareUrl runs, because getShareUrl reads
                // userInfo.inviteCode and must see the value from this login rather than the
                // previous one.
                this.userInfo = loginInfo;
                userInfo.shareUrl = getShareUrl();
                saveAccount(loginInfo.username, loginInfo.token);
                StatisticsTracker.uploadCounters();
                // onLoginResult decides between the success and failure toast from
                // userInfo.loggedIn. A true return from SAPI.login therefore still shows the
                // failure toast if loggedIn is false.
                onLoginResult();
                result = true;

                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // JPush alias set to the phone number with sequence 1; autoLogin uses
                        // sequence 2.
                        JPushInterface.setAlias(NqApp.getAppContext(),1,loginInfo.username);
                    }
                });
            }
        }

        return result;

    }

    /**
     * Unlike login, this path never calls onLoginResult, so a successful token login shows no
     * toast and does no navigation.
     */
    public boolean autoLogin() {
        boolean result = false;
        // Saved credentials are loaded only when token or username is missing. If either is still
        // empty afterwards, the next check fails and false is returned without a network call.
        if (TextUtils.isEmpty(this.userInfo.token) || TextUtils.isEmpty(this.userInfo.username)) {
            loadSavedAccount();
        }
        if (!TextUtils.isEmpty(this.userInfo.token) && !TextUtils.isEmpty(this.userInfo.username)) {
            // Only the token and username are carried over, so on success the new userInfo has no
            // password. recharge checks for exactly this case.
            SAPI.LoginInfo loginInfo = new SAPI.LoginInfo();
            loginInfo.token = this.userInfo.token;
            loginInfo.username = this.userInfo.username;
            if (SAPI.loginByToken(loginInfo)) {
                this.userInfo = loginInfo;
                userInfo.shareUrl = getShareUrl();
                saveAccount(loginInfo.username, loginInfo.token);
                StatisticsTracker.uploadCounters();
                result = true;

                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JPushInterface.setAlias(NqApp.getAppContext(),2,loginInfo.username);
                    }
                });
            }
        }
        return result;
    }

    /**
     * Called only from login after SAPI.login succeeds. The posted Runnable reads userInfo when it
     * runs, not when it is posted.
     */
    private void onLoginResult() {


        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (userInfo.loggedIn) {
                    ViewNavigator.getInstance().showLoginSucceed();
                    ToastUtils.getInstance().show("登录成功");
                    ViewNavigator.getInstance().refreshHomePageView(false);
                } else {
                    ToastUtils.getInstance().show("登录失败");
                }
            }
        });
    }


    /**
     * Each path shows exactly one toast: a bad phone format, success, or the SAPI request failing.
     */
    public boolean requestVerifyCode(String phone, SAPI.PhoneCode phoneCode) {

        boolean result = false;

        if (!AccountValidator.isPhoneNumber(phone)) {
            ToastUtils.getInstance().show("手机号输入错误");
        } else if (SAPI.requestPhoneCode(phone, phoneCode)) {
            ToastUtils.getInstance().show("获取验证码成功");
            result = true;
        } else {
            ToastUtils.getInstance().show("获取失败");
        }
        return result;
    }

    /**
     * The fields go to SAPI without local validation. On success, activeDesc and activeType are
     * read from registerInfo after the call and copied into userInfo before logging in. Returns
     * true when the server accepts the registration.
     */
    public boolean register(String phone, String password, String checkCode, String activeCode, String inviteCode, String source) {
        SAPI.RegisterInfo registerInfo = new SAPI.RegisterInfo();
        registerInfo.username = phone;
        registerInfo.password = password;
        registerInfo.checkCode = checkCode;
        registerInfo.activeCode = activeCode;
        registerInfo.inviteCode = inviteCode;
        registerInfo.source = source;
        if (SAPI.register(registerInfo)) {
            ToastUtils.getInstance().show("注册成功");
            userInfo.username = registerInfo.username;
            userInfo.password = registerInfo.password;
            userInfo.nick = registerInfo.activeDesc;
            userInfo.kind = registerInfo.activeType;
            // every activation type logs in right after registering
            switch (registerInfo.activeType) {
                case 0:
                    login(userInfo.username, userInfo.password);
                    break;
                case 2:
                    login(userInfo.username, userInfo.password);
                    break;
                default:
                    login(userInfo.username, userInfo.password);
                    break;
            }
            return true;
        }
        return false;
    }


    /**
     * Overwrites token and username with whatever ConfigManager returns and leaves every other
     * userInfo field as it was.
     */
    public void loadSavedAccount() {
        this.userInfo.token = ConfigManager.getInstance().getSavedToken();
        this.userInfo.username = ConfigManager.getInstance().getSavedUsername();
    }

    /**
     * Called after each successful login or token login; autoLogin reads these values back through
     * loadSavedAccount.
     */
    public void saveAccount(String username, String token) {
        ConfigManager.getInstance().saveToken(token);
        ConfigManager.getInstance().saveUsername(username);
    }

    /**
     * When not logged in, this also opens the login view as a side effect before returning false.
     */
    public boolean ensureLoggedIn() {
        if (!this.userInfo.loggedIn) {
            ViewNavigator.getInstance().showLoginView();
        }
        return this.userInfo.loggedIn;
    }

    /**
     * When not logged in, the given activity is finished with a slide-out animation and the login
     * view is requested; the return value is the loggedIn flag.
     */
    public boolean finishIfNotLoggedIn(Activity activity) {
        if (!this.userInfo.loggedIn) {
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            ViewNavigator.getInstance().showLoginView();
        }
        return this.userInfo.loggedIn;
    }

    /**
     * Only the saved username is blanked and the saved token stays in ConfigManager. autoLogin
     * needs both to be non-empty.
     */
    public void logout() {
        ConfigManager.getInstance().saveUsername("");

        this.userInfo.clear();
    }

    /**
     * The link carries the invite code when one is set. Either form goes through SAPI.shortenUrl.
     * login stores the result in userInfo.shareUrl.
     */
    public String getShareUrl() {
        String url;
        // TextUtils.isEmpty treats null and "" alike, so either one gives the link without a code.
        if(!TextUtils.isEmpty(this.userInfo.inviteCode)) {
            url = String.format(Locale.getDefault(),"http://share.example/?code=%s", this.userInfo.inviteCode);
        }
        else
            url = "http://share.example";

        return SAPI.shortenUrl(url);
    }

    /**
     * The first %s takes the invite code and the second takes the short share link kept in shareUrl.
     * Both are read from the singleton.
     */
    public  String getInviteText(){
        // String.format prints "null" for any placeholder whose userInfo field is null, for
        // example a shareUrl read before any login has set it.
        String format = "领券购物天天双十一！海量超高面额优惠券，免费领！\n"
                + "还等什么？赶快去“拿券儿”免费领券吧！\n"
                +  "官方指定邀请码：%s\n"
                +  "立即注册：\n"
                +  "%s \n";
        return String.format(Locale.getDefault(),
                format
                , AccountManager.getInstance().userInfo.inviteCode
                , AccountManager.getInstance().userInfo.shareUrl);
    }

    /**
     * Plain string concatenation; a null operand appears as the text "null".
     */
    public String concat(String a, String b) {
        return a + b;
    }


    /**
     * state is compared as a string; "1" alone means top agent, and a null state gives false.
     */
    public boolean isTopAgent() {
        return this.userInfo.state != null && "1".equals(this.userInfo.state);
    }

    public boolean isAgentOrAbove() {
        // Accepts "1" or "2", so every top agent also passes this check.
        return this.userInfo.state != null && ("1".equals(this.userInfo.state) || "2".equals(this.userInfo.state));
    }
}
