/*
 * Robolectric tests for the settings tab and the screens it opens: settings, Alipay binding,
 * feedback, contact, withdrawal, withdrawal records, the help web page, orders and manual order
 * binding. Each test stops StubServer, logs out and clears the Taobao nick property. tab()
 * launches the app, waits for its first two dialogs, can log in, and opens the settings tab. The
 * number of dialogs shown so far is the signal that work has finished: settle() runs an action and
 * waits for two more. go() clicks a row, checks which activity was started, builds that activity
 * from the same intent, and keeps the intent and the controller in fields so result() and
 * lifecycle calls can use them.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.StartApp;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.listview.CombinListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.zenrarex.naquan.R.id.*;
import static com.zenrarex.naquan.StartApp.toast;
import static com.zenrarex.naquan.StartApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The tests only bear out this much: after logging in as AGENT the money, withdrawal record
     * and Taobao rows appear, and PLAIN has no withdrawal records.
     */
    static final String AGENT = "13800138000", PLAIN = "13900139000";
    /**
     * Set by tab(); the settings tab and login view checked throughout belong to this activity.
     */
    MainActivity m;
    /**
     * Controller of the activity last built by go(), kept so a test can pause and resume it.
     */
    ActivityController<? extends Activity> ctl;
    /**
     * Intent that started the activity last built by go(). Each later go() replaces it, so a test
     * that needs it later copies it into a local first.
     */
    Intent started;

    @Before
    public void reset() {
        // Stopping the server, logging out and clearing the nick before each test keep accounts
        // and Taobao state from carrying over between tests.
        StubServer.stop();
        AccountManager.getInstance().logout();
        System.clearProperty(AlibcLogin.PROP_LOGIN_NICK);
    }

    void tab(String phone) {
        m = StartApp.launch();
        // Robolectric's list of shown dialogs only grows during a test, so this waits until launch
        // has shown two dialogs.
        until(() -> ShadowDialog.getShownDialogs().size() >= 2);
        if (phone != null) login(phone);
        click(m, btn_main_tab_settings);
    }

    static SAPI.LoginInfo me() {
        return AccountManager.getInstance().userInfo;
    }

    /**
     * Takes the dialog count before running the action and waits for two more. If launch showed 2,
     * the wait ends at 4.
     */
    static void settle(Runnable r) {
        int n = ShadowDialog.getShownDialogs().size();
        r.run();
        until(() -> ShadowDialog.getShownDialogs().size() >= n + 2);
    }

    static void login(String phone) {
        // login runs on a new thread, and settle's dialog count, not the thread, decides when it
        // has finished.
        settle(() -> new Thread(() -> AccountManager.getInstance().login(phone, "abc123")).start());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the main looper's queued tasks so that everything the click posted is done before
        // the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Checks the message of the latest alert, presses its positive button and runs the queued
     * tasks.
     */
    static void confirm(String msg) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(msg, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> T go(Activity a, int id, Class<T> c) {
        // Fails unless the click started exactly class c. The new activity is then created with
        // setup() from that same intent, so it sees the extras it was sent.
        click(a, id);
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        ctl = Robolectric.buildActivity(c, started).setup();
        return c.cast(ctl.get());
    }

    static <T extends Activity> T build(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Hands from's result code and intent to `to` as the answer to `request`, which must be the
     * intent that started `from`.
     */
    static void result(Activity to, Intent request, Activity from) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * True if any agent row shows; the tests expect false for a guest and for PLAIN.
     */
    boolean agentRow() {
        return shown(m, linear_money) || shown(m, btn_settings_withdraw_record) || shown(m, btn_settings_my_taobao);
    }

    @Test
    public void tabHeaderAndRowsFollowTheAccount() {
        tab(null);
        assertFalse(agentRow());
        click(m, btn_settings_page_login);
        until(() -> shown(m, login_view));
        type(m, edt_login_phone, PLAIN);
        type(m, edt_login_password, "abc123");
        settle(() -> click(m, btn_login));
        // The user name and invite code are shown with a leading space.
        assertEquals(" 小明", text(m, txt_settings_page_username));
        assertEquals(" NQ9900", text(m, txt_settings_page_invitecode));
        // Once logged in the guest header is hidden, and this account gets no agent rows.
        assertFalse(shown(m, frame_settings_page_header) || agentRow());
        login(AGENT);
        // Opening the tab again shows the account that has just logged in.
        click(m, btn_main_tab_settings);
        assertEquals(" 拿券小达人", text(m, txt_settings_page_username));
        assertEquals("100", text(m, text_nadou_num));
        assertTrue(shown(m, linear_money) && shown(m, btn_settings_withdraw_record) && shown(m, btn_settings_my_taobao));
    }

    @Test
    public void tabRowsOpenTheirScreens() throws Exception {
        tab(AGENT);
        // 3072 bytes show as "3KB", so the size is counted in 1024-byte units.
        Files.write(new File(m.getCacheDir(), "c").toPath(), new byte[3072]);
        click(m, btn_main_tab_settings);
        assertEquals("3KB", text(m, txt_settings_page_cachesize));
        // Rows 0 to 3 open their own screens. Rows 4 to 7 all open MyOrderActivity with
        // extra_order_type 0 to 3, which is where Math.max(i - 4, -1) comes from, and the first
        // four carry no such extra. Only the withdraw row asks for a result with WITHDRAW_REQUEST;
        // for the others the shadow reports -1.
        int[] rows = {text_contact_service, btn_withdraw, btn_settings_withdraw_record, btn_settings,
                linear_order_all, linear_order_wait, linear_order_finish, linear_order_no_use};
        Class<?>[] screens = {ContactServiceActivity.class, WithdrawActivity.class, WithdrawRecordActivity.class, SettingActivity.class};
        for (int i = 0; i < 8; i++) {
            click(m, rows[i]);
            var r = shadowOf(m).getNextStartedActivityForResult();
            assertEquals((i < 4 ? screens[i] : MyOrderActivity.class).getName(), r.intent.getComponent().getClassName());
            assertEquals(i == 1 ? WithdrawActivity.WITHDRAW_REQUEST : -1, r.requestCode);
            assertEquals(Math.max(i - 4, -1), r.intent.getIntExtra("extra_order_type", -1));
        }
        click(m, btn_settings_my_taobao);
        assertEquals("https://h5.m.taobao.com/mlapp/mytaobao.html", shadowOf(m).getNextStartedActivity().getDataString());
    }

    @Test
    public void templateShowsAboutAndFeedbackAndGoesBack() {
        tab(null);
        // Each sub view sets the template title and is the only section shown; the back arrow
        // returns to the settings page.
        ViewNavigator.getInstance().showSettingsSubView(settings_t_aboutus);
        assertEquals("关于我们", text(m, txt_settings_title));
        assertEquals("v.1.0", text(m, settings_t_abouts_txt2));
        assertTrue(shown(m, settings_t_aboutus));
        ViewNavigator.getInstance().showSettingsSubView(settings_t_feedback);
        assertEquals("意见反馈", text(m, txt_settings_title));
        assertTrue(shown(m, settings_t_feedback) && !shown(m, settings_t_aboutus));
        click(m, img_settings_template_back);
        until(() -> shown(m, settings_page) && !shown(m, settings_template));
    }

    @Test
    public void settingTaobaoAuthorizeAndRevoke() {
        // The nick is set before launch. After authorizing, pausing and resuming the activity
        // makes it show the nick, and revoking after confirming clears it.
        System.setProperty(AlibcLogin.PROP_LOGIN_NICK, "tb_nick");
        tab(PLAIN);
        SettingActivity s = go(m, btn_settings, SettingActivity.class);
        // The Alipay row is hidden for PLAIN.
        assertFalse(shown(s, linear_bind_alipay));
        click(s, linear_taobao_authorize);
        ctl.pause().resume();
        assertEquals("tb_nick", text(s, text_name));
        click(s, linear_taobao_authorize);
        confirm("是否解除淘宝授权？");
        assertEquals("", text(s, text_name));
    }

    @Test
    public void settingBindsAlipayAndShowsItMasked() {
        tab(AGENT);
        SettingActivity s = go(m, btn_settings, SettingActivity.class);
        until(() -> text(s, text_alipay_account).equals("138****8000"));
        BindingAliPayActivity b = go(s, linear_bind_alipay, BindingAliPayActivity.class);
        type(b, edit_alipay_num, "abcdef@qq.com");
        type(b, edit_alipay_name, "李四");
        click(b, btn_confirm);
        until(b::isFinishing);
        assertEquals("李四", shadowOf(b).getResultIntent().getStringExtra(BindingAliPayActivity.EXTRA_ALIPAY_NAME));
        // The binding screen's result, handed back through the intent that started it, updates the
        // masked account on the settings screen.
        result(s, started, b);
        assertEquals("abc****@qq.com", text(s, text_alipay_account));
    }

    @Test
    public void settingClearsCacheShowsAboutAndLogsOut() throws Exception {
        tab(AGENT);
        File f = new File(m.getCacheDir(), "c");
        Files.write(f.toPath(), new byte[3072]);
        SettingActivity s = go(m, btn_settings, SettingActivity.class);
        assertNotEquals("0KB", text(s, txt_settings_page_cachesize));
        // Clearing the cache after confirming deletes the file and shows 0KB.
        click(s, btn_settings_page_clearcache);
        confirm("清理缓存？");
        assertEquals("0KB", text(s, txt_settings_page_cachesize));
        assertFalse(f.exists());
        assertEquals("v.1.0", text(go(s, btn_settings_page_aboutus, AboutUsActivity.class), settings_t_abouts_txt2));
        // Logging out finishes SettingActivity, clears loggedIn and shows the login view on the
        // main activity; its back arrow returns to the guest settings header.
        click(s, linear_login_out);
        confirm("退出当前账号？");
        assertTrue(s.isFinishing());
        assertFalse(me().loggedIn);
        until(() -> shown(m, login_view));
        m.findViewById(login_view).findViewById(btn_header_category_back).performClick();
        until(() -> shown(m, frame_settings_page_header));
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void feedbackFromContactIsKeptByTheServer() {
        tab(AGENT);
        ContactServiceActivity c = go(m, text_contact_service, ContactServiceActivity.class);
        FeedbackActivity f = go(c, linear_feedback, FeedbackActivity.class);
        // touching a field scrolls the form so that the fields stay in view
        f.findViewById(edit_content).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(f.findViewById(scrollView).getScrollY() > 0);
        // The send button stays disabled while the text is empty or only spaces.
        assertFalse(f.findViewById(btn_feedback).isEnabled());
        type(f, edit_content, "  ");
        assertFalse(f.findViewById(btn_feedback).isEnabled());
        type(f, edit_content, "好用");
        click(f, btn_feedback);
        until(f::isFinishing);
        toast("反馈成功");
        // StubServer records each feedback it receives, and the first one holds the sent text.
        assertEquals("好用", StubServer.feedback().get(0).get("content"));
    }

    @Test
    public void bindingChecksInOrderAndFailuresTell() {
        tab(null);
        FeedbackActivity f = build(FeedbackActivity.class);
        BindingAliPayActivity b = build(BindingAliPayActivity.class);
        // The checks come in a fixed order: empty account, then empty name, then the account
        // format. "abc" fails the format check, while a phone number or an email address passes
        // it.
        click(b, btn_confirm);
        toast("支付宝账号不能为空");
        type(b, edit_alipay_num, "abc");
        click(b, btn_confirm);
        toast("支付宝姓名不能为空");
        type(b, edit_alipay_name, "李四");
        click(b, btn_confirm);
        toast("请输入正确格式的支付宝账号");
        // With the server stopped and the HTTP proxy pointed at port 1 on localhost, requests
        // cannot connect. Binding and feedback each show their failure toast and neither screen
        // closes.
        StubServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        type(b, edit_alipay_num, "13700137000");
        click(b, btn_confirm);
        toast("绑定失败，请稍后再试");
        type(f, edit_content, "好用");
        click(f, btn_feedback);
        toast("当前网络状态不佳");
        assertFalse(f.isFinishing() || b.isFinishing());
    }

    @Test
    public void contactShowsTeamAndCopies() {
        tab(AGENT);
        ContactServiceActivity c = go(m, text_contact_service, ContactServiceActivity.class);
        assertEquals("拿券联盟", text(c, text_team));
        // Tapping WeChat copies the id to the clipboard and says so in an alert.
        click(c, linear_weixin);
        assertEquals("naquan_team", c.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals("微信号已复制到剪切板", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no team name the title falls back to "联系方式", and with no WeChat id that row is
        // hidden while QQ still shows.
        me().teamName = "";
        me().weixin = "";
        c = build(ContactServiceActivity.class);
        assertEquals("联系方式", text(c, text_team));
        assertTrue(shown(c, relative_QQ) && !shown(c, linear_weixin));
        // With hasTeam false the team block and QQ are hidden even though a QQ number is set.
        me().hasTeam = false;
        me().qq = "1";
        c = build(ContactServiceActivity.class);
        assertFalse(shown(c, linear_team_bg) || shown(c, relative_QQ));
    }

    WithdrawActivity withdraw() {
        // The tab is opened again before go(), so `started` ends up holding the withdraw request.
        click(m, btn_main_tab_settings);
        return go(m, btn_withdraw, WithdrawActivity.class);
    }

    @Test
    public void withdrawChecksThenLowersTheTabBalance() {
        tab(AGENT);
        WithdrawActivity w = withdraw();
        // Kept because the balance update below needs the intent that started the withdrawal, and
        // `started` would be replaced by any later go().
        Intent request = started;
        assertEquals("当前拿豆：100 个", text(w, text_nadou_num));
        until(() -> text(w, text_name).equals(AGENT));
        // Focus is moved onto the button first, so the test can see the empty-count check move
        // focus to the count field.
        w.findViewById(btn_withdraw).requestFocus();
        click(w, btn_withdraw);
        toast("拿豆数量不能为空");
        assertTrue(w.findViewById(edit_nadou_num).isFocused());
        // 101 is more than the 100 shown. The request ends with the network toast, the screen
        // stays open and the button is enabled again.
        type(w, edit_nadou_num, "101");
        click(w, btn_withdraw);
        toast("当前网络状态不佳");
        assertFalse(w.isFinishing());
        assertTrue(w.findViewById(btn_withdraw).isEnabled());
        type(w, edit_nadou_num, "30");
        click(w, btn_withdraw);
        // no second withdrawal while the first one is on its way
        assertFalse(w.findViewById(btn_withdraw).isEnabled());
        until(w::isFinishing);
        toast("提现请求已发送");
        // The result from a 30-bean withdrawal lowers the tab balance from 100 to 70.
        result(m, request, w);
        assertEquals("70", text(m, text_nadou_num));
    }

    @Test
    public void unboundWithdrawBindsFirst() {
        tab(PLAIN);
        // recharge runs on its own thread and settles the same way a login does.
        settle(() -> new Thread(() -> AccountManager.getInstance().recharge(PLAIN, "NQAGENT2025")).start());
        WithdrawActivity w = withdraw();
        Intent request = started;
        until(() -> text(w, text_name).equals("未绑定"));
        type(w, edit_nadou_num, "20");
        click(w, btn_withdraw);
        // An unbound account gets a toast, then a dialog whose positive button starts the binding
        // screen. That screen is built by hand from the captured intent, because go() only works
        // by clicking.
        toast("您还未绑定支付宝账号");
        confirm("您未绑定支付宝账号，请前去绑定");
        Intent bind = shadowOf(w).getNextStartedActivity();
        BindingAliPayActivity b = Robolectric.buildActivity(BindingAliPayActivity.class, bind).setup().get();
        type(b, edit_alipay_num, "13700137000");
        type(b, edit_alipay_name, "王五");
        click(b, btn_confirm);
        until(b::isFinishing);
        result(w, bind, b);
        // Once the binding result comes back, the withdraw screen shows the bound account and the
        // same 20-bean withdrawal goes through, leaving 30 on the tab.
        assertEquals("13700137000", text(w, text_name));
        click(w, btn_withdraw);
        until(w::isFinishing);
        result(m, request, w);
        assertEquals("30", text(m, text_nadou_num));
    }

    @Test
    public void withdrawRecordsListAndExplain() {
        tab(AGENT);
        WithdrawRecordActivity r = go(m, btn_settings_withdraw_record, WithdrawRecordActivity.class);
        // AGENT's list fills to two records; after switching to PLAIN a new screen shows only the
        // no-result view.
        until(() -> ((CombinListView) r.findViewById(template_list_ctrl)).size() == 2);
        assertEquals("提现说明", text(go(r, image_explain, WithdrawExplainActivity.class), txt_header_category_title));
        login(PLAIN);
        WithdrawRecordActivity none = build(WithdrawRecordActivity.class);
        until(() -> shown(none, order_view_no_result) && !shown(none, template_list_ctrl));
    }

    @Test
    public void learnMoreShowsProgressErrorAndReload() {
        tab(AGENT);
        // The help page is opened from the withdraw screen, and the test then calls the WebView
        // client's callbacks itself to act out loading, an error and a reload.
        LearnMoreActivity l = go(withdraw(), text_learn_more, LearnMoreActivity.class);
        WebView web = l.findViewById(web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://apps.example/jfb/index.html", url);
        var client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertTrue(shown(l, progres_bar));
        // An error followed by the page finishing leaves only the error layout shown.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", url);
        client.onPageFinished(web, url);
        assertTrue(shown(l, error_layout) && !shown(l, web_view) && !shown(l, progres_bar));
        // Reload hides the error when the next load starts. The web view shows again once that
        // load finishes, and the progress bar hides a little later.
        click(l, reload);
        client.onPageStarted(web, url, null);
        assertTrue(shown(l, progres_bar) && !shown(l, error_layout));
        client.onPageFinished(web, url);
        assertTrue(shown(l, web_view));
        until(() -> !shown(l, progres_bar));
        // a link followed after a failed load starts normally
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", url);
        client.shouldOverrideUrlLoading(web, url + "?p=2");
        client.onPageStarted(web, url + "?p=2", null);
        assertTrue(shown(l, progres_bar) && !shown(l, error_layout));
    }

    static View page(MyOrderActivity o, int type) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". A page
        // that has not been created yet gives null.
        Fragment f = o.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager_order + ":" + type);
        return f == null ? null : f.getView();
    }

    static int orders(MyOrderActivity o, int type) {
        View v = page(o, type);
        // -1 means the page does not exist yet; otherwise the number of order rows.
        return v == null ? -1 : ((CombinListView) v.findViewById(list_order)).size();
    }

    static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void ordersTabsFollowTypeTapAndSwipe() {
        tab(AGENT);
        MyOrderActivity o = go(m, linear_order_wait, MyOrderActivity.class);
        ViewPager pager = o.findViewById(pager_order);
        // Text colour that a selected tab is expected to have.
        int on = 0xFFFF5000;
        // The pending-orders row opens page 1. Its neighbour, page 0, is loaded too, and AGENT has
        // 5, 2, 2 and 1 orders on pages 0 to 3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(on, color(o, text_wait));
        assertFalse(shown(o, linear_tips));
        until(() -> orders(o, 1) == 2 && orders(o, 0) == 5);
        // a row names its state as the tabs do, and shows the nadou alone
        assertEquals("待结算", ((TextView) page(o, 1).findViewById(txt_order_state)).getText().toString());
        assertEquals("拿豆: 15", ((TextView) page(o, 1).findViewById(txt_order_money)).getText().toString());
        // Swiping to page 3 and tapping the finished tab both move the highlight to the matching
        // tab label.
        pager.setCurrentItem(3);
        assertEquals(on, color(o, text_no_use));
        assertNotEquals(on, color(o, text_wait));
        until(() -> orders(o, 3) == 1);
        click(o, relative_finish);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(on, color(o, text_finish));
        until(() -> orders(o, 2) == 2);
    }

    @Test
    public void ordersTipsForGiftStatusTwoAndNoOrders() {
        tab(AGENT);
        // giftStatus "2" shows a tips bar whose reason starts with the team name for AGENT but not
        // for PLAIN; closing the bar hides it.
        me().giftStatus = "2";
        MyOrderActivity o = go(m, btn_settings_my_order, MyOrderActivity.class);
        assertTrue(text(o, text_reason).startsWith("拿券联盟暂时关闭了订单赠送拿豆活动"));
        go(o, text_contact_service, ContactServiceActivity.class);
        click(o, image_close);
        assertFalse(shown(o, linear_tips));
        login(PLAIN);
        me().giftStatus = "2";
        MyOrderActivity p = go(m, btn_settings_my_order, MyOrderActivity.class);
        assertTrue(text(p, text_reason).startsWith("暂时关闭了赠送拿豆活动"));
        // PLAIN has no orders, so the first page shows its no-result text.
        until(() -> page(p, 0) != null && page(p, 0).findViewById(txt_order_no_result).isShown());
    }

    @Test
    public void manualBindOrder() {
        // Built straight away with no login; the lookup below uses the stub server.
        ManualBindOrderActivity b = build(ManualBindOrderActivity.class);
        go(b, text_contact_service, ContactServiceActivity.class);
        // A number made only of spaces gives a toast and no result panel. A real number shows the
        // result panel, and binding it reports success.
        type(b, edit_order_num, " ");
        click(b, relative_search);
        toast("请输入订单编号");
        assertFalse(shown(b, relative_search_data));
        type(b, edit_order_num, "180612345678900001");
        click(b, relative_search);
        assertTrue(shown(b, relative_search_data) && !shown(b, relative_no_search_data));
        click(b, btn_binding);
        toast("绑定成功");
    }
}
