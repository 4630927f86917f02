package com.zenrarex.naquan.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.StartApp;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.activity.CreateShareActivity;
import com.zenrarex.naquan.activity.MainActivity;
import com.zenrarex.naquan.utils.AccountValidator;
import com.zenrarex.naquan.utils.GoodsShareUtils;
import com.zenrarex.naquan.views.ViewShareLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private static final String WECHAT = "com.tencent.mm", QQ = "com.tencent.mobileqq";
    private static final ComponentName MOMENTS = new ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    private MainActivity activity;
    private Intent shareIntent;

    @Before
    public void start() throws Exception {
        reset(AccountValidator.class, "sLastClickTime", -1L);
        reset(GoodsShareUtils.class, "sInstance", null);
        AccountManager.getInstance().logout();
        activity = StartApp.launch();
    }

    /** Singletons that would keep the last test's click time or application. */
    private static void reset(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void login() {
        boolean[] ok = {false};
        new Thread(() -> ok[0] = AccountManager.getInstance().login("13800138000", "abc123")).start();
        assertTrue(StartApp.waitFor(() -> ok[0], 10000));
    }

    /** The next activity the app starts (the permission request left out), or null. */
    private static Intent next(long ms) {
        Intent[] r = {null};
        StartApp.waitFor(() -> {
            Intent i;
            while (r[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                r[0] = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()) ? null : i;
            }
            return r[0] != null;
        }, ms);
        return r[0];
    }

    private static Intent tap(Activity act, int id) {
        act.findViewById(id).performClick();
        return next(5000);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String clip() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String qr(Bitmap b) throws Exception {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    private void openProduct() {
        RecyclerView rv = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.list_home_products)).getChildAt(1);
        // the home list reloads after the login: scroll until the first product row is laid out
        assertTrue(StartApp.waitFor(() -> {
            rv.scrollToPosition(1);
            return rv.findViewHolderForAdapterPosition(1) != null;
        }, 10000));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.img_header_share_share).performClick();
    }

    private CreateShareActivity openShare() {
        login();
        openProduct();
        shareIntent = next(10000);
        return Robolectric.buildActivity(CreateShareActivity.class, shareIntent).setup().get();
    }

    @Test
    public void detailsShareOpensCreateShareWithQrCode() throws Exception {
        CreateShareActivity c = openShare();
        String link = qr(shareIntent.getParcelableExtra("extra_erweima_bitmap"));
        assertTrue(link, link.startsWith("http://s.coupons.example/"));
        assertEquals("碎花雪纺连衣裙女夏中长款\n【原价】¥129\n【券后价】¥99\n【优惠券】30元\n【领券购买】" + link
                + "\n清新碎花，雪纺面料，显瘦百搭\n", text(c.getWindow().getDecorView(), R.id.edt_share_pro_msg));
        assertEquals(3, ((RecyclerView) c.findViewById(R.id.recycler_photo)).getAdapter().getItemCount());
        assertEquals("已选1张", text(c.getWindow().getDecorView(), R.id.text_select_num));
    }

    @Test
    public void shareNeedsLogin() {
        openProduct();
        assertTrue(StartApp.waitFor(() -> activity.findViewById(R.id.login_view).isShown(), 2000));
        assertNull(next(500));
    }

    @Test
    public void wechatGetsTextAndPictureWithQrCode() throws Exception {
        CreateShareActivity c = openShare();
        Intent i = tap(c, R.id.btn_share_wechat);
        String msg = text(c.getWindow().getDecorView(), R.id.edt_share_pro_msg);
        assertEquals(WECHAT, i.getPackage());
        assertEquals(msg, i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(msg, clip());
        Uri pic = i.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared = BitmapFactory.decodeStream(new FileInputStream(pic.getPath()));
        assertEquals(qr(shareIntent.getParcelableExtra("extra_erweima_bitmap")), qr(shared));
        // the product picture above the band with the QR code
        assertTrue(shared.getHeight() > shared.getWidth());
        assertNotEquals(Color.WHITE, shared.getPixel(0, 0));
    }

    @Test
    public void templateSwitchIsRememberedAndCopied() {
        CreateShareActivity c = openShare();
        String link = c.<TextView>findViewById(R.id.edt_share_pro_msg).getText().toString().split("【领券购买】")[1].split("\n")[0];
        c.findViewById(R.id.switch_show).performClick();
        String msg = "碎花雪纺连衣裙女夏中长款\n【领券购买】" + link + "\n";
        assertEquals(msg, text(c.getWindow().getDecorView(), R.id.edt_share_pro_msg));
        c.findViewById(R.id.btn_share_copy_txt).performClick();
        assertEquals(msg, clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        CreateShareActivity again = Robolectric.buildActivity(CreateShareActivity.class, shareIntent).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switch_show)).isChecked());
        assertEquals(msg, text(again.getWindow().getDecorView(), R.id.edt_share_pro_msg));
    }

    @Test
    public void picksInOrderRefusesNoneAndTargetsEachApp() {
        CreateShareActivity c = openShare();
        RecyclerView rv = c.findViewById(R.id.recycler_photo);
        rv.getChildAt(0).performClick();
        assertEquals("已选0张", text(c.getWindow().getDecorView(), R.id.text_select_num));
        assertNull(tap(c, R.id.btn_share_qq));
        assertEquals("至少选择一张图片", ShadowToast.getTextOfLatestToast());
        rv.getChildAt(2).performClick();
        rv.getChildAt(1).performClick();
        assertEquals("已选2张", text(c.getWindow().getDecorView(), R.id.text_select_num));
        Intent q = tap(c, R.id.btn_share_qq);
        assertEquals(QQ, q.getPackage());
        // in pick order, the first one with the QR code
        List<Uri> pics = q.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(pics.get(0).getPath().endsWith("share_2.jpg") && pics.get(1).getPath().endsWith("share_1.jpg"));
        Intent m = tap(c, R.id.btn_share_wechat_moments);
        assertEquals(MOMENTS, m.getComponent());
        assertEquals(text(c.getWindow().getDecorView(), R.id.edt_share_pro_msg), m.getStringExtra("Kdescription"));
    }

    @Test
    public void shareAppFromSettingsSendsInviteText() {
        login();
        activity.findViewById(R.id.btn_main_tab_settings).performClick();
        activity.findViewById(R.id.btn_settings_page_shareapp).performClick();
        assertTrue(StartApp.waitFor(() -> activity.findViewById(R.id.settings_t_teamname_txt).isShown(), 3000));
        View page = activity.getWindow().getDecorView();
        assertEquals("分享APP", text(page, R.id.txt_settings_title));
        String invite = text(page, R.id.settings_t_teamname_txt);
        assertTrue(invite, invite.contains("官方指定邀请码：" + AccountManager.getInstance().userInfo.inviteCode + "\n立即注册：\nhttp://s.coupons.example/"));
        Intent w = tap(activity, R.id.btn_settings_share_wechat), q = tap(activity, R.id.btn_settings_share_qq), m = tap(activity, R.id.btn_settings_share_circle);
        assertEquals(WECHAT, w.getPackage());
        assertEquals(QQ, q.getPackage());
        assertEquals(MOMENTS, m.getComponent());
        assertNotNull(m.getParcelableExtra(Intent.EXTRA_STREAM));
        for (Intent i : new Intent[]{w, q, m}) assertEquals(invite, i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareLinkViewShowsCopiesAndShares() {
        ViewNavigator.getInstance().showShareLinkView(new ViewShareLink.ShareLinkInfo(
                ViewShareLink.ShareType.INVITE, null, "来拿券", "http://s.coupons.example/x"));
        View v = activity.findViewById(R.id.share_link_view);
        assertTrue(StartApp.waitFor(v::isShown, 2000));
        assertEquals("邀请好友", text(v, R.id.txt_header_category_title));
        assertFalse(v.findViewById(R.id.txt_share_link_title).isShown());
        assertEquals("http://s.coupons.example/x", text(v, R.id.txt_share_link_url));
        v.findViewById(R.id.btn_share_link_copy).performClick();
        assertEquals("http://s.coupons.example/x", clip());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        Intent w = tap(activity, R.id.btn_share_link_wechat), q = tap(activity, R.id.btn_share_link_qq);
        assertEquals(WECHAT, w.getPackage());
        assertEquals(QQ, q.getPackage());
        assertEquals("来拿券\nhttp://s.coupons.example/x", q.getStringExtra(Intent.EXTRA_TEXT));
    }
}
