/*
 * Holds a shared pair of query settings, a default and a current one, and turns them into
 * product-list requests through SAPI or SearchApi, returning the raw response strings. Callers
 * change the current settings with setSortOrder and setKeyword, then call queryProducts or
 * queryKeywordProducts. resolveSortCode maps a tapped sort or category button id to the code
 * string the server expects. The static parse methods turn JSON responses into AliDef.ProductInfo
 * lists or maps keyed by item id, and productsToJson writes product lists back out under the same
 * field names. Order and withdrawal histories are parsed into ShopInfo and AccountInfo objects.
 */
package com.zenrarex.naquan.data;

import android.text.TextUtils;

import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.API.SearchApi;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.model.AccountInfo;
import com.zenrarex.naquan.model.ShopInfo;
import com.zenrarex.naquan.statistics.StatisticsTracker;
import com.zenrarex.naquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品查询解析工具，负责组装查询参数、解析返回 JSON 并输出 ProductInfo。
 */
public class ProductQuery {

    /** 预定义的查询选项。 */
    public static final SortOption topSaleOption = new SortOption(0, "超值特卖", 1, "", "all", "default");
    /**
     * Same settings as topSaleOption (type 1, empty keyword, category all, default sort); only the
     * title differs.
     */
    public static final SortOption goodChoiceOption = new SortOption(0, "优选好货", 1, "", "all", "default");

    /**
     * Created lazily by getInstance; no other code assigns it.
     */
    private static ProductQuery instance;
    private SortOption defaultQuery = new SortOption();
    /**
     * queryProducts and queryKeywordProducts read this object, and the setters below change it in
     * place, so every holder of the singleton sees each change.
     */
    private SortOption currentQuery = new SortOption();

    /**
     * Builds the instance on the first call and runs initDefaults before returning it, so the
     * first caller already sees type 2, category all, sort default and an empty keyword.
     */
    public static ProductQuery getInstance() {
        if (instance == null) {
            instance = new ProductQuery();
            instance.initDefaults();
        }
        return instance;
    }

    /**
     * The no-argument SortOption constructor leaves the String fields null; filling them here
     * means queryProducts sends real values until a setter stores something else.
     */
    private void initDefaults() {
        defaultQuery.category = "all";
        defaultQuery.sortOrder = "default";
        defaultQuery.keyword = "";
        defaultQuery.type = 1;
        currentQuery.category = "all";
        currentQuery.sortOrder = "default";
        currentQuery.keyword = "";
        // The current query uses type 2, while defaultQuery and both preset options use type 1.
        currentQuery.type = 2;
    }

    /**
     * Stores the value as given; an empty string from resolveSortCode for an unmapped button is
     * stored too, and category codes such as nvz end up in the sort field as well.
     */
    public void setSortOrder(String sort) {
        currentQuery.sortOrder = sort;
    }

    /**
     * The keyword is shared by queryProducts and queryKeywordProducts.
     */
    public void setKeyword(String keyword) {
        currentQuery.keyword = keyword;
    }

    /** 根据当前查询条件向后台请求商品列表。 */
    public String queryProducts(int count, int startPage) {
        // Sends all four current fields, plus the caller's paging values, through
        // queryProductsRaw.
        return queryProductsRaw(currentQuery.type, currentQuery.keyword,
                currentQuery.category, currentQuery.sortOrder, count, startPage);
    }

    /**
     * Keyword search through SearchApi; the current type and category are not sent. count is the
     * number of items the caller already holds and pageSize the items per page; SearchApi works
     * out the page to fetch from them.
     */
    public String queryKeywordProducts(int count, int pageSize) {
        return SearchApi.searchItems(currentQuery.keyword, count, pageSize, currentQuery.sortOrder);
    }

    /** 按给定参数查询商品。 */
    public static String queryProductsRaw(int type, String keyword, String category, String sortOrder,
                                          int count, int startPage) {
        // Passes the arguments to SAPI.searchGoods in the same order and returns its response
        // string unchanged.
        return SAPI.searchGoods(type, keyword, category, sortOrder, count, startPage);
    }

    /**
     * Same request as queryProductsRaw, but the settings come from the given SortOption, such as
     * topSaleOption, and currentQuery is left untouched; a null option throws
     * NullPointerException.
     */
    public static String queryProductsByOption(SortOption option, int count, int startPage) {
        return SAPI.searchGoods(option.type, option.keyword, option.category,
                option.sortOrder, count, startPage);
    }

    /**
     * True only for the nine sort buttons in the order menu and the tool bar; the tool-bar
     * category buttons that resolveSortCode also handles return false, so a sort change can be
     * told apart from a category change.
     */
    public static boolean isSortButton(int resId) {
        switch (resId) {
            case R.id.btn_data_order_menu_default:
            case R.id.btn_data_order_menu_sale:
            case R.id.btn_data_order_menu_cent:
            case R.id.btn_data_order_menu_quan:
            case R.id.btn_data_order_menu_pdtbuy:
            case R.id.btn_tool_bar_data_sort_default:
            case R.id.btn_tool_bar_data_sort_sell:
            case R.id.btn_tool_bar_data_sort_buy:
            case R.id.btn_tool_bar_data_sort_coupon:
                return true;
            default:
                return false;
        }
    }

    /** 根据按钮 ID 映射到后台排序或分类字段，并埋点统计。 */
    public static String resolveSortCode(String keyword, int resId) {
        // Any id not listed in the switch leaves this empty, and the empty string is what the
        // caller receives.
        String sortOrder = "";

        // Sort buttons yield sort codes (default, pdtsell, pdtscore, cpnprice, pdtbuy) and
        // category buttons yield category codes, both in the same returned String. Every case
        // except default first logs a statistics event labelled with the keyword; for example,
        // btn_tool_bar_data_sort_sell records EVENT_SORT_SALL and returns pdtsell.
        switch (resId) {
            case R.id.btn_data_order_menu_default:
            case R.id.btn_tool_bar_data_sort_default:
                sortOrder = "default";
                break;
            case R.id.btn_data_order_menu_sale:
            case R.id.btn_tool_bar_data_sort_sell:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_SORT_SALL");
                sortOrder = "pdtsell";
                break;
            case R.id.btn_data_order_menu_cent:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_SORT_CENT");
                sortOrder = "pdtscore";
                break;
            case R.id.btn_data_order_menu_quan:
            case R.id.btn_tool_bar_data_sort_coupon:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_SORT_CONP");
                sortOrder = "cpnprice";
                break;
            case R.id.btn_data_order_menu_pdtbuy:
            case R.id.btn_tool_bar_data_sort_buy:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_SORT_BUT");
                sortOrder = "pdtbuy";
                break;
            // The ids from here on are category buttons, for which isSortButton returns false.
            case R.id.btn_tool_bar_data_all:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_DEFAULT");
                sortOrder = "all";
                break;
            case R.id.btn_tool_bar_data_nz:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_NVZHUANG");
                sortOrder = "nvz";
                break;
            case R.id.btn_tool_bar_data_naz:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_NANZHUANG");
                sortOrder = "naz";
                break;
            case R.id.btn_tool_bar_data_hzp:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_HUAZHUANGPIN");
                sortOrder = "hzp";
                break;
            case R.id.btn_tool_bar_data_myyp:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_MUYING");
                sortOrder = "my";
                break;
            case R.id.btn_tool_bar_data_ny:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_NEIYI");
                sortOrder = "ny";
                break;
            case R.id.btn_tool_bar_data_jj:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_JIAJU");
                sortOrder = "jj";
                break;
            case R.id.btn_tool_bar_data_xbfx:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_XIEBAOFUSHI");
                sortOrder = "xbps";
                break;
            case R.id.btn_tool_bar_data_mx:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_MEISHI");
                sortOrder = "ms";
                break;
            case R.id.btn_tool_bar_data_wtcp:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_WEITICHEPIN");
                sortOrder = "wtcp";
                break;
            case R.id.btn_tool_bar_data_smjd:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_SHUMAJIADIAN");
                sortOrder = "smjd";
                break;
            case R.id.btn_tool_bar_data_other:
                StatisticsTracker.trackEventLabel(keyword, "EVENT_ORDER_OTHER");
                sortOrder = "other";
                break;
        }
        return sortOrder;
    }

    /**
     * Plain mutable holder of one query's settings; id and title are only carried along, while the
     * other four fields map onto the searchGoods parameters.
     */
    public static class SortOption {
        public int id;
        public String title;
        public int type;
        public String keyword;
        public String category;
        public String sortOrder;

        /**
         * Package-private, and it leaves every String null, which is why initDefaults fills the
         * singleton's two options.
         */
        SortOption() {
        }

        public SortOption(int id, String title, int type, String keyword,
                          String category, String sortOrder) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.keyword = keyword;
            this.category = category;
            this.sortOrder = sortOrder;
        }
    }

    /**
     * The unchecked cast holds because parseProducts returns its ArrayList when returnList is
     * true.
     */
    public static List<Object> parseProductList(String jsonData) {
        return (List<Object>) parseProducts(jsonData, true);
    }

    /**
     * Keys are the pdtid values; parseProducts describes what happens with repeated or missing
     * ids.
     */
    public static Map<String, AliDef.ProductInfo> parseProductMap(String jsonData) {
        return (Map<String, AliDef.ProductInfo>) parseProducts(jsonData, false);
    }

    /** 解析商品 JSON 数组，returnList 为 true 时返回列表，否则返回以商品 ID 为键的 Map。 */
    public static Object parseProducts(String jsonData, boolean returnList) {
        // Only the container for the chosen mode is created; the other one stays null.
        List<Object> outList = null;
        Map<String, AliDef.ProductInfo> outMap = null;
        if (returnList) {
            outList = new ArrayList<Object>();
        } else {
            outMap = new HashMap<String, AliDef.ProductInfo>();
        }

        // Null or empty input returns the empty container, not null.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                // Invalid JSON text, or a JSONException from any element, ends the loop; products
                // added before that point are still returned.
                JSONArray arr = new JSONArray(jsonData);
                for (int i = 0; i < arr.length(); i++) {
                    // The cast expects every element to be an object; any other element throws
                    // ClassCastException, which the catch below does not handle, so it leaves this
                    // method.
                    JSONObject obj = (JSONObject) arr.get(i);
                    if (obj != null) {
                        AliDef.ProductInfo info = new AliDef.ProductInfo();
                        // Created before any key is read, so imageList is non-null on every
                        // returned item, even without pdtpicmlt.
                        info.imageList = new ArrayList<String>();
                        // Each key is copied only when present, so an absent key leaves the field
                        // at whatever AliDef.ProductInfo starts it with.
                        if (obj.has("id")) {
                            // Product and coupon fields use getString, which throws JSONException
                            // on a value it cannot use and so ends parsing; the shop fields
                            // further down use optString, which returns a fallback instead.
                            info.id = obj.getString("id");
                        }
                        if (obj.has("pdtid")) {
                            info.itemId = obj.getString("pdtid");
                        }
                        if (obj.has("pdttitle")) {
                            info.title = obj.getString("pdttitle");
                        }
                        if (obj.has("pdtaddr")) {
                            info.itemUrl = obj.getString("pdtaddr");
                        }
                        if (obj.has("pdtdesc")) {
                            info.description = obj.getString("pdtdesc");
                        }
                        if (obj.has("pdtpic")) {
                            info.picUrl = obj.getString("pdtpic");
                        }
                        if (obj.has("pdtprice")) {
                            info.orgPrice = obj.getString("pdtprice");
                        }
                        if (obj.has("pdtbuy")) {
                            info.buyPrice = obj.getString("pdtbuy");
                        }
                        if (obj.has("pdttmall")) {
                            info.shopType = obj.getString("pdttmall");
                        }
                        if (obj.has("pdtsell")) {
                            info.monthSales = obj.getString("pdtsell");
                        }
                        if (obj.has("pdtmian")) {
                            info.productMian = obj.getString("pdtmian");
                        }
                        if (obj.has("pdtcate")) {
                            info.category = obj.getString("pdtcate");
                        }
                        if (obj.has("cmsrate")) {
                            info.commissionRate = obj.getString("cmsrate");
                        }
                        if (obj.has("cpnprice")) {
                            info.finalPrice = obj.getString("cpnprice");
                        }
                        if (obj.has("cpnamount")) {
                            info.couponAmount = obj.getString("cpnamount");
                        }
                        if (obj.has("cpnleft")) {
                            info.couponLeft = obj.getString("cpnleft");
                        }
                        if (obj.has("cpnstart")) {
                            info.couponStart = obj.getString("cpnstart");
                        }
                        if (obj.has("cpnend")) {
                            info.couponEnd = obj.getString("cpnend");
                        }
                        if (obj.has("cpnaddr")) {
                            info.couponAddress = obj.getString("cpnaddr");
                        }
                        if (obj.has("pdtscore")) {
                            info.score = obj.getString("pdtscore");
                        }
                        // 评分最多保留三个字符
                        if (!TextUtils.isEmpty(info.score) && info.score.length() > 3) {
                            // For example, 4.85 becomes 4.8: the text is cut, not rounded.
                            info.score = info.score.substring(0, 3);
                        }
                        if (obj.has("pdtrgood")) {
                            info.goodRate = obj.getString("pdtrgood");
                        }
                        if (obj.has("cmsincome")) {
                            info.commissionIncome = obj.getString("cmsincome");
                        }
                        if (obj.has("xorid")) {
                            info.xorId = obj.getString("xorid");
                        }
                        if (obj.has("shopjiyoujia")) {
                            info.shopJiyoujia = obj.getString("shopjiyoujia");
                        }
                        if (obj.has("shopquanqiugou")) {
                            info.shopQuanqiugou = obj.getString("shopquanqiugou");
                        }
                        // From here on, values are read with optString, so a bad shop value does
                        // not stop the loop.
                        if (obj.has("shopname")) {
                            info.shopName = obj.optString("shopname");
                        }
                        if (obj.has("shoptmall")) {
                            info.tmallHomeFlag = obj.optString("shoptmall");
                        }
                        if (obj.has("shopgoldenseller")) {
                            info.goldSellerFlag = obj.optString("shopgoldenseller");
                        }
                        if (obj.has("shopscoredescription")) {
                            info.descScore = obj.optString("shopscoredescription");
                        }
                        if (obj.has("shopcomparedescription")) {
                            info.descScoreGap = obj.optString("shopcomparedescription");
                        }
                        if (obj.has("shopscoreattitude")) {
                            info.serviceScore = obj.optString("shopscoreattitude");
                        }
                        if (obj.has("shopcompareattitude")) {
                            info.serviceScoreGap = obj.optString("shopcompareattitude");
                        }
                        if (obj.has("shopscoreexpress")) {
                            info.logisticsScore = obj.optString("shopscoreexpress");
                        }
                        if (obj.has("shopcompareexpress")) {
                            info.logisticsScoreGap = obj.optString("shopcompareexpress");
                        }
                        if (obj.has("pdtpicmlt")) {
                            // If pdtpicmlt is not an array this is null and no pictures are added;
                            // each element is taken as text through optString.
                            JSONArray picArray = obj.optJSONArray("pdtpicmlt");
                            if (picArray != null) {
                                for (int ix = 0; ix < picArray.length(); ++ix) {
                                    String pic = picArray.optString(ix);
                                    info.imageList.add(pic);
                                }
                            }
                        }
                        if (obj.has("shoprankicon")) {
                            info.creditLevelIcon = obj.optString("shoprankicon");
                        }
                        if (obj.has("shopicon")) {
                            info.shopLogo = obj.optString("shopicon");
                        }
                        // The null checks agree with the mode chosen at the top, so exactly one
                        // container gets each item.
                        if (returnList && outList != null) {
                            outList.add(info);
                        } else if (!returnList && outMap != null) {
                            // Keyed by itemId (pdtid): a later item with the same pdtid replaces
                            // the earlier one, and items lacking pdtid all share the key
                            // ProductInfo starts with.
                            outMap.put(info.itemId, info);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
        }
        // This is the object that parseProductList and parseProductMap cast to their own types.
        return returnList ? outList : outMap;
    }

    public static String productsToJson(List<AliDef.ProductInfo> list) {
        // Writes the fields parseProducts reads, so a round trip keeps the shop card and pictures.
        // "cpndesc" is written but never read back.
        JSONArray array = new JSONArray();
        // A null list throws NullPointerException here; null entries are skipped.
        for (int i = 0; i < list.size(); ++i) {
            try {
                AliDef.ProductInfo info = list.get(i);
                if (info != null) {
                    JSONObject obj = new JSONObject();
                    // JSONObject.put with a null value removes the key, so unset fields are left
                    // out and parseProducts skips them when reading. shopjiyoujia and
                    // shopquanqiugou are read by parseProducts but not written here.
                    obj.put("id", info.id);
                    obj.put("pdtid", info.itemId);
                    obj.put("pdtaddr", info.itemUrl);
                    obj.put("pdttitle", info.title);
                    obj.put("pdtdesc", info.description);
                    obj.put("pdtpic", info.picUrl);
                    obj.put("pdtprice", info.orgPrice);
                    obj.put("pdtbuy", info.buyPrice);
                    obj.put("pdttmall", info.shopType);
                    obj.put("pdtsell", info.monthSales);
                    obj.put("pdtscore", info.score);
                    obj.put("pdtrgood", info.goodRate);
                    obj.put("pdtmian", info.productMian);
                    obj.put("cpnaddr", info.couponAddress);
                    obj.put("cpnprice", info.finalPrice);
                    obj.put("cpnleft", info.couponLeft);
                    obj.put("cpndesc", info.couponDesc);
                    obj.put("cpnend", info.couponEnd);
                    obj.put("cmsrate", info.commissionRate);
                    obj.put("cmsincome", info.commissionIncome);
                    obj.put("xorid", info.xorId);
                    obj.put("pdtcate", info.category);
                    obj.put("cpnamount", info.couponAmount);
                    obj.put("cpnstart", info.couponStart);
                    obj.put("shopname", info.shopName);
                    obj.put("shoptmall", info.tmallHomeFlag);
                    obj.put("shopgoldenseller", info.goldSellerFlag);
                    obj.put("shopscoredescription", info.descScore);
                    obj.put("shopcomparedescription", info.descScoreGap);
                    obj.put("shopscoreattitude", info.serviceScore);
                    obj.put("shopcompareattitude", info.serviceScoreGap);
                    obj.put("shopscoreexpress", info.logisticsScore);
                    obj.put("shopcompareexpress", info.logisticsScoreGap);
                    obj.put("shoprankicon", info.creditLevelIcon);
                    obj.put("shopicon", info.shopLogo);
                    // Pictures are written as a JSON array, which is the shape parseProducts reads
                    // back into imageList.
                    obj.put("pdtpicmlt", new JSONArray(info.imageList));
                    array.put(obj);
                }
            } catch (Exception e) {
                // An exception for one product is logged and only that product is left out; the
                // rest of the list is still written.
                LogUtils.logException(e);
            }
        }
        return array.toString();
    }

    /**
     * Expects an object holding error and data. A missing error reads as 0 through optInt, so only
     * a non-zero error gives an empty list. Invalid JSON returns null rather than a list, so
     * callers must tell an empty result apart from a failure.
     */
    public static List<Object> parseOrderRecords(String jsonData) {
        try {
            List<Object> list = new ArrayList<Object>();
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject root = new JSONObject(jsonData);
                if (root.optInt("error") == 0) {
                    JSONArray array = root.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                ShopInfo record = new ShopInfo();
                                // Order fields are stored in ShopInfo setters by position: crttime
                                // as shopName, nqstate as logo, payprice as desc, pdttitle as
                                // shopUrl, tradeid as title, nqorderstate as rating, nqmoney as
                                // location and multgoods as phone. Code that shows these records
                                // must read them back through the matching getters, and missing
                                // keys come through as empty strings.
                                record.setShopName(obj.optString("crttime"));
                                record.setLogo(obj.optString("nqstate"));
                                record.setDesc(obj.optString("payprice"));
                                record.setShopUrl(obj.optString("pdttitle"));
                                record.setTitle(obj.optString("tradeid"));
                                record.setRating(obj.optString("nqorderstate"));
                                record.setLocation(obj.optString("nqmoney"));
                                record.setPhone(obj.optString("multgoods"));
                                list.add(record);
                            }
                        }
                    }
                }
            }
            return list;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Expects a bare array, unlike parseOrderRecords. apply_time is stored as account, money as
     * phone and states as name, with empty strings for missing keys; invalid JSON returns null.
     */
    public static List<Object> parseWithdrawRecords(String jsonData) {
        try {
            List<Object> list = new ArrayList<Object>();
            if (!TextUtils.isEmpty(jsonData)) {
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        AccountInfo record = new AccountInfo();
                        record.setAccount(obj.optString("apply_time"));
                        record.setPhone(obj.optString("money"));
                        record.setName(obj.optString("states"));
                        list.add(record);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
