/*
 * Robolectric tests of the account flows against StubServer: login, register, password reset,
 * recharge, auto login, agent levels, and how an invite code arrives from a wake-up link or from
 * install data. Before each test, fresh() stops the server so that the next StartApp.launch
 * restarts it from its seed data. It also drops the AccountManager singleton, clears both JPush
 * alias slots and empties StatisticsTracker's recorded events through reflection. The UI tests
 * drive MainActivity by view id with type and tap, then wait for toasts and views, because the
 * views run the account calls on background threads.
 */
package com.zenrarex.naquan.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.activity.OpenInstallFragmentActivity;
import com.fm.openinstall.model.AppData;
import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.StartApp;
import com.zenrarex.naquan.activity.MainActivity;
import com.zenrarex.naquan.activity.SettingActivity;
import com.zenrarex.naquan.statistics.StatisticsTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

import static com.zenrarex.naquan.StartApp.toast;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * AGENT and PLAIN are seed accounts that log in with PW. INVITE_CODE_EVENT is the key prefix
     * of the invite code event, completed by an outcome such as SUCCESS, NULL, EXCEPTION or
     * ERROR_7.
     */
    static final String AGENT = "13800138000", PLAIN = "13900139000", PW = "abc123", INVITE_CODE_EVENT = "EVENT_COUNT_GET_INVITE_CODE:EVENT_COUNT_GET_INVITE_CODE_";
    /**
     * A random start keeps generated phone numbers apart between runs; 10000000 plus at most
     * 79999999 gives 89999999, still 8 digits, so "136" followed by it makes 11 digits.
     */
    static int next = new Random().nextInt(80000000);
    MainActivity activity;
    AccountManager am;

    @Before
    public void fresh() throws Exception {
        StubServer.stop(); // each test starts from the seed, its codes unused
        // Clearing the singleton makes getInstance build a new manager for this test.
        AccountManager.instance = null;
        am = AccountManager.getInstance();
        // Login sets alias slot 1 and auto login slot 2, so both are cleared before each test.
        JPushInterface.setAlias(null, 1, null);
        JPushInterface.setAlias(null, 2, null);
        events().clear();
    }

    @After
    public void clearProps() {
        System.clearProperty(OpenInstall.PROP_INSTALL_DATA);
        System.clearProperty(OpenInstall.PROP_INSTALL_ERROR);
    }

    /**
     * Reads a static field by reflection; the result is cast unchecked to whatever type the caller
     * expects.
     */
    static <T> T field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    static Map<String, Object> events() throws Exception {
        return field(StatisticsTracker.class, "sEvents");
    }

    MainActivity launch(String wakeUp) {
        return activity = StartApp.launch(wakeUp == null ? null
                : new Intent(Intent.ACTION_VIEW, Uri.parse("naquan://wakeup?data=" + Uri.encode(wakeUp))));
    }

    View v(int id) {
        return activity.findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    void tap(int id) {
        v(id).performClick();
    }

    void shown(int id) {
        assertTrue(StartApp.waitFor(() -> v(id).isShown(), 3000));
    }

    void openLogin() {
        tap(R.id.btn_main_tab_settings);
        tap(R.id.btn_settings_page_login);
        shown(R.id.login_view);
    }

    /**
     * Registers a new "136" number with the code StubServer recorded for it, then logs out, so the
     * caller has a known account while logged out.
     */
    static String newUser() {
        String phone = "136" + (10000000 + next++);
        SAPI.requestPhoneCode(phone, new SAPI.PhoneCode());
        assertTrue(AccountManager.getInstance().register(phone, PW, StubServer.lastPhoneCode(phone), "", "", "android"));
        toast("登录成功");
        AccountManager.getInstance().logout();
        return phone;
    }

    @Test
    public void loginView() throws Exception {
        launch(null);
        openLogin();
        type(R.id.edt_login_phone, "1234");
        tap(R.id.btn_login);
        // Validation runs in order: first the phone format, then a missing password, then the
        // login itself.
        toast("请输入正确的手机号");
        type(R.id.edt_login_phone, AGENT);
        tap(R.id.btn_login);
        toast("请输入密码");
        type(R.id.edt_login_password, PW);
        tap(R.id.btn_login);
        toast("登录成功");
        shown(R.id.settings_page);
        assertTrue(StartApp.waitFor(() -> !v(R.id.login_view).isShown(), 3000));
        // On success the settings page shows the username with a leading space, and the share URL
        // is stored in its shortened form.
        assertEquals(" 拿券小达人", ((TextView) v(R.id.txt_settings_page_username)).getText().toString());
        assertEquals(SAPI.shortenUrl("http://share.example/?code=NQ8800"), am.userInfo.shareUrl);
        assertEquals(am.userInfo.token, ConfigManager.getInstance().getSavedToken());
        assertEquals(AGENT, ConfigManager.getInstance().getSavedUsername());
        // No counters are left pending after login, and the login sets JPush alias slot 1 to the
        // phone.
        assertTrue(((Map<?, ?>) field(StatisticsTracker.class, "sCounters")).isEmpty());
        assertEquals(AGENT, JPushInterface.getAlias(1));
        assertTrue(am.getInviteText().contains("官方指定邀请码：NQ8800\n立即注册：\n" + am.userInfo.shareUrl));
    }

    @Test
    public void loginAndCodeRules() {
        launch(null);
        assertFalse(am.login("", ""));
        toast("请输入正确的手机号");
        assertFalse(am.login(AGENT, ""));
        toast("请输入密码");
        assertFalse(am.login(AGENT, "ab"));
        toast("密码为6-16位字母或数字");
        ShadowToast.reset();
        assertFalse(am.login(AGENT, "wrong12"));
        assertFalse(am.userInfo.loggedIn);
        assertEquals("", ConfigManager.getInstance().getSavedToken());
        // A 10-digit number is rejected before any request is made.
        assertFalse(am.requestVerifyCode("1381234567", new SAPI.PhoneCode()));
        toast("手机号输入错误");
        // setProperty returns the previous port, which the finally block restores; with port 1 the
        // code request fails and the failure toast is shown.
        String port = System.setProperty("http.proxyPort", "1");
        try {
            assertFalse(am.requestVerifyCode(AGENT, new SAPI.PhoneCode()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        toast("获取失败");
    }

    @Test
    public void registerWithWakeUpInviteCode() throws Exception {
        // The invite code from the wake-up link is saved and the SUCCESS outcome is counted once.
        launch("{\"code\":\"NQ8800\"}");
        assertEquals("NQ8800", ConfigManager.getInstance().getInviteCode());
        assertEquals(1, events().get(INVITE_CODE_EVENT + "SUCCESS"));
        openLogin();
        tap(R.id.txt_login_to_register);
        shown(R.id.frame_register);
        String phone = "137" + (10000000 + next++);
        type(R.id.edt_register_phone, phone);
        tap(R.id.btn_register_get_code);
        toast("获取验证码成功");
        type(R.id.edt_register_code, StubServer.lastPhoneCode(phone));
        type(R.id.edt_register_password, PW);
        type(R.id.edt_register_active_code, "NQVIP0001");
        tap(R.id.btn_register);
        toast("登录成功");
        assertEquals(phone, am.userInfo.username);
        assertEquals("20", am.userInfo.money);
        List<Map<String, Object>> users = field(StubServer.class, "accounts");
        // The server stores the invite code as the new account's invitedby, and the activation
        // code added 20 to the balance.
        assertTrue(users.stream().anyMatch(u -> phone.equals(u.get("username")) && "NQ8800".equals(u.get("invitedby"))));
    }

    @Test
    public void resetPasswordView() {
        launch(null);
        String phone = newUser();
        openLogin();
        type(R.id.edt_login_phone, phone);
        tap(R.id.txt_login_forget_password);
        // The phone typed on the login page is carried into the reset view through setUserName.
        shown(R.id.resetPassWordView);
        assertEquals(phone, ((EditText) v(R.id.edt_reset_password_phone)).getText().toString());
        tap(R.id.btn_reset_password_get_code);
        toast("获取验证码成功");
        type(R.id.edt_reset_password_code, StubServer.lastPhoneCode(phone));
        type(R.id.edt_reset_password_new, "newpw99");
        type(R.id.edt_reset_password_active_code, "X");
        tap(R.id.btn_reset_password_submit);
        toast("密码重置成功");
        shown(R.id.login_view);
        // After the reset the app returns to the login view, and the new password works.
        assertTrue(am.login(phone, "newpw99"));
    }

    @Test
    public void resetPasswordRules() {
        launch(null);
        String phone = newUser();
        // Validation order: phone, then activation code, then password, then the password format.
        assertFalse(am.resetPassword("", "", "", "", ""));
        toast("请输入正确的手机号");
        assertFalse(am.resetPassword(phone, "", "", "", ""));
        toast("请输入激活码");
        assertFalse(am.resetPassword(phone, "", "", "X", ""));
        toast("请输入密码");
        assertFalse(am.resetPassword(phone, "a b", "1", "X", ""));
        toast("密码为6-16位字母或数字");
        // A wrong verify code makes the reset fail, so the new password cannot be used to log in.
        assertFalse(am.resetPassword(phone, "newpw99", "000000x", "X", ""));
        assertFalse(am.login(phone, "newpw99"));
    }

    @Test
    public void recharge() {
        launch(null);
        String phone = newUser();
        assertTrue(am.login(phone, PW));
        toast("登录成功");
        // An empty account gives one toast and an empty activation code another.
        am.recharge("", "NQVIP0002");
        toast("账号错误");
        am.recharge(phone, "");
        toast("请填写激活码");
        ShadowToast.reset();
        // An already-used code shows no toast and leaves the balance at 0, while a valid code adds
        // 20 and ends with the login toast.
        am.recharge(phone, "NQUSED0001");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("0", am.userInfo.money);
        am.recharge(phone, "NQVIP0002");
        toast("登录成功");
        assertEquals("20", am.userInfo.money);
        // a session that autoLogin restored has no password
        AccountManager.instance = null;
        am = AccountManager.getInstance();
        assertTrue(am.autoLogin());
        // A manager rebuilt with autoLogin has no password, yet recharge still adds 20, bringing
        // the balance to 40.
        am.recharge(phone, "NQVIP0001");
        assertEquals("40", am.userInfo.money);
    }

    @Test
    public void autoLoginAndLogout() {
        List<String> asked = new ArrayList<>();
        ProxySelector old = ProxySelector.getDefault();
        // Wraps the default ProxySelector to record the path of each HTTP request, while still
        // using the old selector's proxies.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                asked.add(uri.getPath());
                return old.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
            }
        });
        try {
            launch(null);
            // With no saved token, autoLogin fails without ever requesting /tokenlogin.php.
            assertFalse(am.autoLogin());
            assertFalse(asked.contains("/tokenlogin.php"));
        } finally {
            ProxySelector.setDefault(old);
        }
        assertTrue(am.login(AGENT, PW));
        AccountManager.instance = null;
        // After a login, a new manager started with the app logs in on its own and sets alias slot
        // 2.
        launch(null);
        assertTrue(StartApp.waitFor(() -> AccountManager.getInstance().userInfo.loggedIn, 8000));
        assertTrue(StartApp.waitFor(() -> AGENT.equals(JPushInterface.getAlias(2)), 3000));
        AccountManager.getInstance().logout();
        AccountManager.instance = null;
        // After logout the saved session is gone, so a new launch stays logged out.
        launch(null);
        StartApp.waitFor(() -> false, 1000);
        assertFalse(AccountManager.getInstance().userInfo.loggedIn);
    }

    @Test
    public void loggedOutGoesToLogin() {
        launch(null);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // While logged out, the Alipay binding row finishes SettingActivity and opens the login
        // view in MainActivity; back returns to the main view, and the share-app button also leads
        // to login.
        s.findViewById(R.id.linear_bind_alipay).performClick();
        assertTrue(s.isFinishing());
        shown(R.id.login_view);
        activity.onBackPressed();
        shown(R.id.main_view);
        tap(R.id.btn_main_tab_settings);
        tap(R.id.btn_settings_page_shareapp);
        shown(R.id.login_view);
    }

    @Test
    public void agentLevels() {
        launch(null);
        assertTrue(am.login(PLAIN, PW));
        // PLAIN is neither agent nor top agent and does not see the money row, while AGENT is both
        // and sees the money and withdraw-record rows.
        assertFalse(am.isAgentOrAbove() || am.isTopAgent());
        tap(R.id.btn_main_tab_settings);
        assertFalse(v(R.id.linear_money).isShown());
        assertTrue(am.login(AGENT, PW));
        assertTrue(am.isTopAgent() && am.isAgentOrAbove());
        tap(R.id.btn_main_tab_settings);
        assertTrue(v(R.id.linear_money).isShown() && v(R.id.btn_settings_withdraw_record).isShown());
        // State "2" counts as agent or above but not as top agent.
        am.userInfo.state = "2";
        assertTrue(am.isAgentOrAbove() && !am.isTopAgent());
    }

    @Test
    public void installData() throws Exception {
        // An install error code 7 is counted as ERROR_7, and the install still needs checking on
        // the next start.
        System.setProperty(OpenInstall.PROP_INSTALL_ERROR, "7");
        launch(null);
        assertEquals(1, events().get(INVITE_CODE_EVENT + "ERROR_7"));
        assertTrue(ConfigManager.getInstance().needCheckInstall());
        System.clearProperty(OpenInstall.PROP_INSTALL_ERROR);
        // Install data carrying a code saves it as the invite code, counts SUCCESS and ends the
        // install check.
        System.setProperty(OpenInstall.PROP_INSTALL_DATA, "{\"code\":\"INST1\"}");
        launch(null);
        assertEquals("INST1", ConfigManager.getInstance().getInviteCode());
        assertEquals(1, events().get(INVITE_CODE_EVENT + "SUCCESS"));
        assertFalse(ConfigManager.getInstance().needCheckInstall());
    }

    @Test
    public void badAndEmptyData() throws Exception {
        // Malformed wake-up JSON counts EXCEPTION and NULL once each and still ends the install
        // check; a later launch with no link counts NULL again and leaves the invite code empty.
        launch("{bad");
        assertEquals(1, events().get(INVITE_CODE_EVENT + "EXCEPTION"));
        assertEquals(1, events().get(INVITE_CODE_EVENT + "NULL"));
        assertFalse(ConfigManager.getInstance().needCheckInstall());
        launch(null);
        assertEquals(2, events().get(INVITE_CODE_EVENT + "NULL"));
        assertEquals("", ConfigManager.getInstance().getInviteCode());
    }

    /**
     * Keeps the data that OpenInstallFragmentActivity hands to wakeup, so the test can check it.
     */
    public static class Wake extends OpenInstallFragmentActivity {
        String got;

        @Override
        protected void wakeup(AppData data) {
            got = data.getData();
        }
    }

    @Test
    public void openInstallSubclass() {
        ActivityController<Wake> c = Robolectric.buildActivity(Wake.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("naquan://w?data=W1"))).setup();
        assertEquals("W1", c.get().got);
        // After pause and stop, a new Intent followed by restart delivers the second link's data
        // to wakeup.
        c.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("naquan://w?data=W2"))).restart();
        assertEquals("W2", c.get().got);
    }
}
