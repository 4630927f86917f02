// Stand-in for the Alibaba Baichuan Taobao sign-in service
// (com.alibaba.baichuan.trade.biz.login.AlibcLogin). No login page is shown: showLogin signs in at
// once under the nick in the system property "alibc.login.nick", and fails when it is unset or
// empty. Callbacks run synchronously on the calling thread.
package com.alibaba.baichuan.trade.biz.login;

import android.text.TextUtils;

public class AlibcLogin {

    public static final String PROP_LOGIN_NICK = "alibc.login.nick";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_LOGIN_FAILED = 10003;

    /**
     * The signed-in Taobao account.
     */
    public static class Session {
        public final String nick;

        Session(String nick) {
            this.nick = nick;
        }
    }

    private static final AlibcLogin sInstance = new AlibcLogin();

    private Session mSession;

    public static AlibcLogin getInstance() {
        return sInstance;
    }

    /**
     * Returns the current session, or null when signed out.
     */
    public synchronized Session getSession() {
        return mSession;
    }

    public void showLogin(AlibcLoginCallback callback) {
        String nick = System.getProperty(PROP_LOGIN_NICK);
        if (TextUtils.isEmpty(nick)) {
            callback.onFailure(CODE_LOGIN_FAILED, "login failed");
            return;
        }
        synchronized (this) {
            mSession = new Session(nick);
        }
        callback.onSuccess(CODE_SUCCESS);
    }

    /**
     * Drops the session. Signing out always succeeds, also when nobody was signed in.
     */
    public void logout(AlibcLoginCallback callback) {
        synchronized (this) {
            mSession = null;
        }
        callback.onSuccess(CODE_SUCCESS);
    }
}
