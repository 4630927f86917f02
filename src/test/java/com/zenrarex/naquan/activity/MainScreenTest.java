/*
 * Robolectric tests that drive MainActivity's home screen, search, category lists and product
 * details, and check them mostly by reading the text of the views that are shown. Before each test
 * the account is logged out and SAPI.templateModel is cleared. The app is then launched through
 * StartApp and the test waits until the home list shows a coupon price. The helpers find views by
 * id, click them and then let the app run for a fixed time, and read the current screen from the
 * front of mViewIdStack. ProductInfo objects are built from JSON with
 * ProductQuery.parseProductList. login() counts as done once templateModel is loaded again, so it
 * only works because setUp cleared it first.
 */
package com.zenrarex.naquan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.StartApp;
import com.zenrarex.naquan.account.*;
import com.zenrarex.naquan.data.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.zenrarex.naquan.R.id.*;
import static android.view.View.*;
import static com.zenrarex.naquan.StartApp.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Main screen and product screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MainScreenTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Logging out and clearing the template before launching means each test starts as a
        // guest, whatever state an earlier test left behind.
        AccountManager.getInstance().logout();
        SAPI.templateModel = null;
        activity = StartApp.launch();
        until(() -> texts(main_view).contains("券后价"));
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    private int vis(int id) {
        return v(id).getVisibility();
    }

    private void tap(int id) {
        v(id).performClick();
        idle(300);
    }

    /**
     * StartApp.waitFor gets a condition that never holds, so the call lasts for the whole timeout
     * and lets queued work run meanwhile.
     */
    private static void idle(long ms) {
        StartApp.waitFor(() -> false, ms);
    }

    /**
     * The front of mViewIdStack is the screen shown now: after opening search from home the stack
     * holds two ids and search_view is first. The id is stored boxed, hence the cast.
     */
    private int top() {
        return (int) activity.mViewIdStack.getFirst();
    }

    private String texts(int id) {
        StringBuilder b = new StringBuilder();
        collect(v(id), b);
        return b.toString();
    }

    /**
     * Walks the tree depth first and appends each shown TextView's text followed by '|'; for a
     * shown group with TextViews "A" and "B" the result is "A|B|". Buttons and EditTexts are
     * TextViews too, so their text is included. A hidden view stops both its own text and its
     * whole subtree, which lets assertions match labels that sit next to each other.
     */
    private static void collect(View x, StringBuilder b) {
        if (x.isShown() && x instanceof TextView) b.append(((TextView) x).getText()).append('|');
        for (int i = 0; x.isShown() && x instanceof ViewGroup && i < ((ViewGroup) x).getChildCount(); i++)
            collect(((ViewGroup) x).getChildAt(i), b);
    }

    /**
     * Child 1 of the list container is taken to be the RecyclerView, and `row` is a visible child
     * position, not an adapter position. The wait ends only when details is on top and its monthly
     * sales label has been filled.
     */
    private void tapRow(int list, int row) {
        ((RecyclerView) ((ViewGroup) v(list)).getChildAt(1)).getChildAt(row).performClick();
        until(() -> top() == product_details_view && texts(top()).contains("月销"));
    }

    private void login() {
        AccountManager.getInstance().login("13800138000", "abc123");
        until(() -> SAPI.templateModel != null);
    }

    /**
     * Wraps a single object in a JSON array so the list parser can be reused; the test JSON uses
     * unquoted keys and single quotes.
     */
    private static AliDef.ProductInfo product(String json) {
        return (AliDef.ProductInfo) ProductQuery.parseProductList("[" + json + "]").get(0);
    }

    /**
     * Opens the details screen directly, without going through any list.
     */
    private AliDef.ProductInfo show(String json) {
        AliDef.ProductInfo p = product(json);
        ViewNavigator.getInstance().showDetailsView(p);
        return p;
    }

    @Test
    public void launchThenAutoLoginLoadsTheTemplate() {
        // As a guest the home page shows only the default cloud items; the category row from the
        // template appears only after login.
        assertTrue(texts(main_view).contains("618 领券狂欢|新人专享|今日爆款|早餐必备"));
        assertFalse(texts(main_view).contains("女装"));
        login();
        until(() -> texts(main_view).contains("女装"));
        // The test gives the account a fresh LoginInfo, drops the template and builds a new
        // activity. The categories must still come back, so the new activity loads the template by
        // itself.
        AccountManager.getInstance().userInfo = new SAPI.LoginInfo();
        SAPI.templateModel = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(v(relative_bg));
        until(() -> v(main_view) != null && texts(main_view).contains("女装|连衣裙"));
    }

    @Test
    public void viewStackBackKeyboardAndDoubleBack() {
        // Changing to search_view twice still leaves two entries (home and search), so asking
        // again for the screen already on top adds nothing.
        ViewNavigator.getInstance().changeView(search_view);
        ViewNavigator.getInstance().changeView(search_view);
        idle(500);
        assertEquals(2, activity.mViewIdStack.size());
        EditText edit = (EditText) v(edit_search_keyword);
        shadowOf(activity).setCurrentFocus(edit);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(edit, 0);
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        // A touch 5 px inside the search field keeps the keyboard open. A touch at (5, 800), below
        // the field on this 900dp-high screen, hides it.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 800, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        activity.onBackPressed();
        idle(500);
        assertEquals(main_view, top());
        assertEquals(GONE, vis(search_view));

        tapRow(list_home_products, 1);
        // With the share overlay open, Back first closes the overlay and leaves details on top.
        v(crop_share_view).setVisibility(VISIBLE);
        activity.onBackPressed();
        assertEquals(product_details_view, top());
        assertEquals(GONE, vis(crop_share_view));
        // The first Back returns to home; the Back after that only shows the exit toast.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving mPreTime back by more than TWO_SECOND makes the next press count as a first press
        // again: it shows the toast and does not finish. Only the press right after it closes the
        // activity.
        activity.mPreTime -= MainActivity.TWO_SECOND + 1;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeTabsCloudItemsAndPullToRefresh() throws Exception {
        tap(btn_main_tab_settings);
        assertEquals(GONE, vis(main_home_page));
        assertEquals(VISIBLE, vis(settings_page));
        tap(btn_main_tab_home);
        // In the first cloud row, item 0 opens an outside link and item 1 needs an account, so a
        // guest is sent to login_view. Item 0 of the second row opens a product.
        ViewGroup first = (ViewGroup) v(linear_cloud_first);
        ImageView pic = first.getChildAt(0).findViewById(img_cloud_item);
        // the picture itself: faded in over the placeholder, or straight from Glide's cache
        until(() -> pic.getDrawable() instanceof TransitionDrawable || pic.getDrawable() instanceof GlideDrawable);
        first.getChildAt(0).performClick();
        assertEquals("http://www.coupons.example/act/618", shadowOf(activity).getNextStartedActivity().getDataString());
        first.getChildAt(1).performClick();
        assertEquals(login_view, top());
        activity.onBackPressed();
        ((ViewGroup) v(linear_cloud_second)).getChildAt(0).performClick();
        until(() -> top() == product_details_view && texts(top()).contains("补水保湿面膜20片装"));
        activity.onBackPressed();

        // The first-type cloud items are emptied, then the home list's refresh listener is called
        // through reflection because mListener is private. The first item's title showing up again
        // proves that a refresh reloads the cloud data.
        CloudDataManager.getInstance().getFirstTypeItems().clear();
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(v(list_home_products))).onRefresh();
        until(() -> texts(main_view).contains("618 领券狂欢"));
    }

    @Test
    public void categoryAndSortedListsRequery() {
        login();
        until(() -> texts(main_view).contains("美食"));
        // Row 3 of the template's categories is the food category. Its title opens the plain
        // product list, and its item 1 opens the sorted list for snacks.
        ViewGroup row = (ViewGroup) ((ViewGroup) v(linear_home_categories)).getChildAt(3);
        row.findViewById(txt_home_category_title).performClick();
        until(() -> texts(product_list_Imp_view).contains("美食|手撕面包早餐整箱2斤"));
        activity.onBackPressed();
        ((ViewGroup) row.findViewById(linear_home_category_items)).getChildAt(1).performClick();
        until(() -> texts(product_category_sort_view).matches(".*零食\\|综合\\|销量.*网红辣条零食大礼包.*"));
        // Each toolbar tap runs a new query: after nz the spicy-strip pack is gone, and after mx
        // and the sales sort it comes back.
        tap(btn_tool_bar_data_nz);
        until(() -> !texts(product_category_sort_view).contains("辣条"));
        tap(btn_tool_bar_data_mx);
        tap(btn_tool_bar_data_sort_sell);
        until(() -> texts(product_category_sort_view).contains("网红辣条零食大礼包"));
    }

    @Test
    public void keywordSearchSortsAndOpensDetails() {
        tap(btn_main_search);
        assertEquals(search_view, top());
        tap(btn_search);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) v(edit_search_keyword)).setText("面");
        tap(btn_search);
        // With the default order the mask comes first; after the sales sort the bread moves ahead
        // of it.
        until(() -> texts(search_view).matches(".*补水保湿面膜.*手撕面包.*创意桌面.*"));
        tap(btn_data_order_menu_sale);
        until(() -> texts(search_view).matches(".*手撕面包.*补水保湿面膜.*创意桌面.*"));
        tapRow(list_search, 0);
        // This search result shows its good-rating percentage, while the home product in the next
        // test shows a score instead.
        assertTrue(texts(top()).contains("2斤|券后价: ¥29.9|¥39.9|月销: 41200|券10元|好评率：98.9%"));
        assertTrue(texts(top()).contains("零食铺子|宝贝描述  4.8|卖家服务  4.9|物流服务  4.7"));
    }

    @Test
    public void detailsShowAListProductAndItsImages() {
        tapRow(list_home_products, 1);
        assertTrue(texts(top()).contains("中长款|券后价: ¥99|¥129|月销: 8650|券30元|评分：4.8"));
        assertTrue(texts(top()).contains("衣语旗舰店|宝贝描述  4.8|卖家服务  4.8|物流服务  4.7"));
        // A product with several pictures shows the banner and hides the single main picture.
        assertEquals(VISIBLE, vis(banner));
        assertEquals(GONE, vis(img_product_details_mainpic));
        // Opening the detail tab loads three images. The scroll position then drives the tab
        // buttons: at the top the goods tab is checked, and 3000 px down it is not.
        tap(text_detail);
        until(() -> ((ViewGroup) v(details_frame_product_images)).getChildCount() == 3);
        RadioButton goods = (RadioButton) v(text_goods);
        v(details_frame_scrollview).scrollTo(0, 0);
        assertTrue(goods.isChecked());
        v(details_frame_scrollview).scrollTo(0, 3000);
        assertFalse(goods.isChecked());
    }

    @Test
    public void detailsBranches() {
        // An empty ProductInfo does not open details; the home screen stays on top.
        ViewNavigator.getInstance().showDetailsView(new AliDef.ProductInfo());
        assertEquals(main_view, top());
        // A zero coupon hides the price block, pdttmall '0' hides the seller row, one picture
        // shows the main image instead of the banner, and pdtrgood is shown as a percentage.
        show("{pdtpic:'p',cpnamount:'0',pdttmall:'0',pdtrgood:'98.6',pdtpicmlt:['a']}");
        assertEquals(INVISIBLE, vis(frame_price_content));
        assertTrue(texts(top()).contains("好评率：98.6%"));
        assertEquals(GONE, vis(relative_seller));
        assertEquals(VISIBLE, vis(img_product_details_mainpic));
        // Shop scores of '0.00' are shown as "--", and 4.76 is rounded to one decimal, 4.8. An
        // empty coupon amount also hides the price block and the original price.
        show("{pdtpic:'p',cpnamount:'',pdttmall:'1',shopname:'S',shoptmall:'0',shopgoldenseller:'0',shopscoredescription:'0.00',"
                + "shopscoreattitude:'4.76',shopscoreexpress:'0.00',shopcomparedescription:0,shopcompareattitude:-1,shopcompareexpress:0}");
        assertEquals(INVISIBLE, vis(frame_price_content));
        assertEquals(INVISIBLE, vis(txt_product_details_org_cent));
        assertEquals(VISIBLE, vis(image_seller_gold));
        assertTrue(texts(top()).contains("S|宝贝描述  --|卖家服务  4.8|物流服务  --"));
        // no coupon amount, an empty score and no other scores or gaps
        show("{pdtpic:'p',pdttmall:'1',shopname:'S',shoptmall:'0',shopgoldenseller:'0',shopscoredescription:''}");
        assertEquals(INVISIBLE, vis(frame_price_content));
        assertTrue(texts(top()).contains("S|宝贝描述  --|卖家服务  --|物流服务  --"));
    }

    @Test
    public void detailsDropAnswersForAProductNoLongerShown() {
        login();
        // Both products come from the same JSON, so they share pdtid. Only the second one has a
        // clickUrl of its own.
        String seeded = "{pdtid:'5210001',pdtpic:'p',cpnamount:'30',pdttmall:'1'}";
        AliDef.ProductInfo first = show(seeded);
        v(text_detail).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        AliDef.ProductInfo next = product(seeded);
        next.clickUrl = "http://uland.coupons.example/next";
        ViewNavigator.getInstance().showDetailsView(next);
        // the first product's privilege answer and detail images arrive after the switch
        until(() -> first.clickUrl != null && !loading.isShowing());
        // The answer for the first product filled in first.clickUrl but left the second product's
        // link, its share URL and its image area alone.
        assertEquals("http://uland.coupons.example/next", next.clickUrl);
        assertNull(next.shareUrl);
        assertEquals(GONE, vis(details_frame_product_images));
    }

    @Test
    public void goToTaobaoNeedsLoginThenOpensThePrivilegeLink() {
        tapRow(list_home_products, 1);
        // A guest asking for the shop link is sent to login, and after login the details screen is
        // on top again.
        tap(btn_product_details_gotaobao);
        assertEquals(login_view, top());
        login();
        until(() -> top() == product_details_view);
        idle(1000);
        v(btn_product_details_gotaobao).performClick();
        Intent[] taobao = {null};
        // Other started activities are skipped until a VIEW intent appears. The one-slot array
        // lets the lambda hand the intent back out.
        until(() -> (taobao[0] = shadowOf(activity).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(taobao[0].getAction()));
        assertTrue(taobao[0].getDataString().contains("itemId=5210001&pid=mm_10001"));
        assertEquals("商品详情", taobao[0].getStringExtra(Intent.EXTRA_TITLE));
    }
}
