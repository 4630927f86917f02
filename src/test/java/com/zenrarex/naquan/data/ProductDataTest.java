package com.zenrarex.naquan.data;

import com.zenrarex.naquan.API.AliDef.ProductInfo;
import com.zenrarex.naquan.StartApp;
import com.zenrarex.naquan.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import stubserver.StubServer;

import static com.zenrarex.naquan.API.SearchApi.searchItems;
import static com.zenrarex.naquan.R.id.*;
import static com.zenrarex.naquan.data.ProductQuery.*;
import static org.junit.Assert.*;

/** Rules of the data calls behind product screens. */
@RunWith(RobolectricTestRunner.class)
public class ProductDataTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    private static String ids(String json) {
        StringBuilder b = new StringBuilder();
        for (Object o : parseProductList(json)) b.append(((ProductInfo) o).itemId).append(' ');
        return b.toString().trim();
    }

    private static String fields(ProductInfo p) {
        return p.itemId + " " + p.title + " " + p.score + " " + p.shopType + " " + p.finalPrice + " " + p.orgPrice + " "
                + p.monthSales + " " + p.couponAmount + " " + p.shopName + " " + p.imageList;
    }

    @Test
    public void sortCodesAndSortButtons() {
        int[] ids = {btn_data_order_menu_default, btn_tool_bar_data_sort_default, btn_data_order_menu_sale,
                btn_tool_bar_data_sort_sell, btn_data_order_menu_cent, btn_data_order_menu_quan, btn_tool_bar_data_sort_coupon,
                btn_data_order_menu_pdtbuy, btn_tool_bar_data_sort_buy, btn_tool_bar_data_all, btn_tool_bar_data_nz,
                btn_tool_bar_data_naz, btn_tool_bar_data_hzp, btn_tool_bar_data_myyp, btn_tool_bar_data_ny, btn_tool_bar_data_jj,
                btn_tool_bar_data_xbfx, btn_tool_bar_data_mx, btn_tool_bar_data_wtcp, btn_tool_bar_data_smjd,
                btn_tool_bar_data_other, btn_search};
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(i < 9, isSortButton(ids[i]));
            codes.append(resolveSortCode("k", ids[i])).append(' ');
        }
        assertEquals("default default pdtsell pdtsell pdtscore cpnprice cpnprice pdtbuy pdtbuy "
                + "all nvz naz hzp my ny jj xbps ms wtcp smjd other  ", codes.toString());
    }

    @Test
    public void productsParseAsListAndMapAndRoundTrip() {
        String json = "[{pdtid:'7',pdttitle:'A',pdtscore:'4.875',pdttmall:'1',cpnprice:'9.9',pdtprice:'19.9',pdtsell:'5',"
                + "cpnamount:'10',shopname:'S',pdtpicmlt:['a',2]},{pdtid:'7',pdttitle:'B'},{pdttitle:'C'}]";
        List<Object> list = parseProductList(json);
        assertEquals(3, list.size());
        ProductInfo p = (ProductInfo) list.get(0);
        assertEquals("7 A 4.8 1 9.9 19.9 5 10 S [a, 2]", fields(p));
        assertTrue(((ProductInfo) list.get(2)).imageList.isEmpty());
        Map<String, ProductInfo> map = parseProductMap(json);
        assertEquals(2, map.size());
        assertEquals("B", map.get("7").title);
        assertEquals("C", map.get(null).title);
        assertTrue(parseProductList("[{bad").isEmpty());
        assertTrue(parseProductMap("").isEmpty());
        String back = productsToJson(Arrays.asList(p, null));
        assertEquals(fields(p), fields((ProductInfo) parseProductList(back).get(0)));
    }

    @Test
    public void recordsOnEmptyAndBadJson() {
        assertTrue(parseOrderRecords("").isEmpty());
        assertNull(parseOrderRecords("{bad"));
        assertTrue(parseOrderRecords("{error:1,data:[{}]}").isEmpty());
        assertEquals("9", ((ShopInfo) parseOrderRecords("{data:[{tradeid:'9'}]}").get(0)).getTitle());
        assertTrue(parseWithdrawRecords("").isEmpty());
        assertNull(parseWithdrawRecords("{}"));
        assertEquals("5", ((AccountInfo) parseWithdrawRecords("[{money:'5'}]").get(0)).getPhone());
    }

    @Test
    public void searchItemsPagesSortsAndKeepsSearchOrder() {
        assertEquals("5210004 5210009", ids(searchItems("面", 0, 2, "default")));
        assertEquals("5210014", ids(searchItems("面", 2, 2, "default")));
        assertEquals("", ids(searchItems("面", 3, 2, "default")));
        assertEquals("5210009 5210004 5210014", ids(searchItems("面", 0, 20, "pdtsell")));
        assertEquals("5210014 5210009 5210004", ids(searchItems("面", 0, 20, "pdtbuy")));
        assertEquals("", ids(searchItems("辣条", 0, 20, "default")));
        assertEquals("5210006", ids(searchItems("无钢圈聚拢文胸内衣套装", 0, 20, "default")));
        ProductInfo p = (ProductInfo) parseProductList(searchItems("面膜", 0, 20, "default")).get(0);
        // the server's full item, with its score, shop and pictures
        assertTrue(fields(p).startsWith("5210004 补水保湿面膜20片装 4.9 1 49.0 89.0 23000 40 美妆官方旗舰店 [http://"));
        assertEquals(4, p.imageList.size());
    }

    @Test
    public void cloudDataSplitsByTypeAndKeepsListsOnEmptyAnswer() {
        CloudDataManager c = CloudDataManager.getInstance();
        boolean[] done = {false};
        c.initData(() -> done[0] = true);
        assertTrue(StartApp.waitFor(() -> done[0], 5000));
        assertEquals("新人专享", c.getFirstTypeItems().get(1).title);
        assertTrue(c.getFirstTypeItems().get(1).requireLogin);
        assertEquals("5210004", c.getSecondTypeItems().get(0).productId);
        StubServer.stop();
        try {
            c.reloadData(() -> fail());
        } finally {
            StubServer.start();
        }
        StartApp.waitFor(() -> false, 300);
        assertEquals(2, c.getFirstTypeItems().size());
        assertEquals(3, c.getSecondTypeItems().size());
    }
}
