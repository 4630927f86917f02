/*
 * Runs a keyword product search and returns the results as one JSON string, and also fetches item
 * details by id and the image URLs of an item's description. searchItems works in two rounds: it
 * builds a search URL from the keyword, page size and sort key, and reads data.pageList from the
 * reply into ProductInfo objects. It then posts the comma-joined ids to the same info endpoint
 * that fetchItemInfos uses, and keeps only the items found in that second reply. Every method
 * calls HttpClient.request directly and returns the outcome; no state is kept between calls.
 */
package com.zenrarex.naquan.API;

import android.text.TextUtils;

import com.zenrarex.naquan.data.ProductQuery;
import com.zenrarex.naquan.net.HttpClient;
import com.zenrarex.naquan.utils.ImageUrlUtils;
import com.zenrarex.naquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchApi {

    /**
     * Posts the ids string unchanged as the "ids" form field and returns the raw response text.
     * searchItems sends the same request with a comma-joined id list, so callers pass ids in that
     * format.
     */
    public static String fetchItemInfos(String ids)
    {
        SAPI.SRequestParam pa = new SAPI.SRequestParam();
        pa.put("ids", ids);
        return HttpClient.request(HttpClient.POST, "http://app.m.coupons.example/t_ginfos.php", null, pa, null);
    }

    public static String searchItems(String key, int count, int pageSize, String sort)
    {
        // The page number is derived from count and pageSize. For count 40 and pageSize 20 it is 2
        // + 1 = 3, with no remainder, so it stays 3. For count 45 it is 2 + 1 = 3, and the
        // remainder 5 bumps it to 4. A pageSize of 0 throws ArithmeticException here, before any
        // request is made.
        int pageTotal = count / pageSize + 1;
        if (count % pageSize != 0) {
            pageTotal++;
        }
        // The placeholders are filled in this order: q, _t, perPageSize, toPage. The computed
        // pageTotal goes into toPage.
        String url = "http://pub.alimama.com/items/search.json?q=%s&_t=%s&yxjh=-1&perPageSize=%d&toPage=%d";
        // The length is measured on the raw keyword, before the encoding below. A 10-character
        // keyword gets the coupon filters and an 11-character one does not.
        if (key.length() <= 10) {
            // short keywords get extra coupon filters
            url += "&startTkRate=5&dpyhq=1&shopTag=dpyhq";
            if ("default".equals(sort))
                url += "&queryType=2";
            else if ("pdtsell".equals(sort))
                url += "&queryType=0&sortType=9";
            else if ("pdtbuy".equals(sort))
                url += "&queryType=0&sortType=4";
            else if ("cpnprice".equals(sort))
                url += "&queryType=0&sortType=5";
        } else {
            // Both branches map the sort keys the same way. A sort value that is not one of the
            // four, including null, adds no queryType or sortType.
            if ("default".equals(sort))
                url += "&queryType=2";
            else if ("pdtsell".equals(sort))
                url += "&queryType=0&sortType=9";
            else if ("pdtbuy".equals(sort))
                url += "&queryType=0&sortType=4";
            else if ("cpnprice".equals(sort))
                url += "&queryType=0&sortType=5";
        }

        // Encoding happens only after the length check, so the check counts the characters the
        // user typed, not the escaped ones.
        key = ImageUrlUtils.encode(key);
        String jsonStr = HttpClient.request(HttpClient.GET,
                String.format(Locale.getDefault(), url, key, ImageUrlUtils.timestamp(), pageSize, pageTotal),
                null, null, null);
        // The result stays "" when the reply is empty, when data or pageList is absent, or when
        // any exception is thrown. It is assigned only once the whole page has been processed.
        String result = "";
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject obj = new JSONObject(jsonStr);
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    if (obj.has("pageList")) {
                        ArrayList<String> ids = new ArrayList<>();
                        ArrayList<AliDef.ProductInfo> pageItems = new ArrayList<>();
                        String itemids = "";
                        JSONArray array = obj.getJSONArray("pageList");
                        for (int i = 0; i < array.length(); i++) {
                            // obj is reused for each entry. The enclosing data object is no longer
                            // needed once pageList has been taken from it.
                            obj = array.getJSONObject(i);
                            AliDef.ProductInfo item = new AliDef.ProductInfo();
                            item.index = String.format(Locale.getDefault(), "%d", i);
                            // A missing or non-numeric auctionId throws JSONException. The catch
                            // below then discards the whole page, not just this entry.
                            item.itemId = String.format(Locale.getDefault(), "%d", obj.getLong("auctionId"));
                            // Removes the highlight span markup that the search wraps around
                            // matched words.
                            item.title = obj.getString("title").replace("<span class=H>", "").replace("</span>", "");
                            item.itemUrl = obj.getString("auctionUrl");
                            item.description = "优质好货，精选推荐，数量有限，抢到就是赚到！\n";
                            // "http:" is prepended without any check, and "_480x480" is appended
                            // to ask for that image size.
                            item.picUrl = "http:" + obj.getString("pictUrl");
                            item.picUrl += "_480x480";
                            double zkPrice = obj.getDouble("zkPrice");
                            // Uses the default locale, so on some devices the decimal separator is
                            // a comma.
                            item.orgPrice = String.format(Locale.getDefault(), "%.1f", zkPrice);
                            item.monthSales = String.format(Locale.getDefault(), "%d", obj.getInt("biz30day"));
                            item.shopType = String.format(Locale.getDefault(), "%d", obj.getInt("userType"));
                            int couponAmount = obj.getInt("couponAmount");
                            item.couponAmount = String.format(Locale.getDefault(), "%d", couponAmount);
                            // finalPrice is zkPrice minus the coupon. For example, zkPrice 39.9
                            // with couponAmount 10 gives orgPrice "39.9" and finalPrice "29.9".
                            item.finalPrice = String.format(Locale.getDefault(), "%.1f", zkPrice - couponAmount);
                            item.couponTotal = String.format(Locale.getDefault(), "%d", obj.getInt("couponTotalCount"));
                            item.couponLeft = String.format(Locale.getDefault(), "%d", obj.getInt("couponLeftCount"));

                            ids.add(item.itemId);
                            // Builds a comma-joined id list, such as "101,102,103", for the second
                            // request.
                            if (TextUtils.isEmpty(itemids))
                                itemids += item.itemId;
                            else
                                itemids += "," + item.itemId;
                            pageItems.add(item);
                        }

                        SAPI.SRequestParam pa = new SAPI.SRequestParam();
                        pa.put("ids", itemids);
                        // Sends the same request as fetchItemInfos, using this page's ids.
                        final String res = HttpClient.request(HttpClient.POST, "http://app.m.coupons.example/t_ginfos.php", null, pa, null);
                        // The map is looked up by item id below, so its keys must match the itemId
                        // strings built above.
                        Map<String, AliDef.ProductInfo> dict = ProductQuery.parseProductMap(res);

                        List<AliDef.ProductInfo> items = new ArrayList<>();
                        // Walks the search results in their original order. Items missing from the
                        // second reply are dropped, so the output can be shorter than the page.
                        for (int i = 0; i < pageItems.size(); i++) {
                            AliDef.ProductInfo item = pageItems.get(i);
                            AliDef.ProductInfo newItem = dict.get(item.itemId);
                            if (newItem != null) {
                                // Without an itemUrl, the search item is kept with the enriched
                                // itemId and promoInfo. With one, the enriched item is taken.
                                // Either way the search order stays.
                                if (TextUtils.isEmpty(newItem.itemUrl)) {
                                    item.itemId = newItem.itemId;
                                    item.promoInfo = newItem.promoInfo;
                                    items.add(item);
                                } else
                                    items.add(newItem);
                            }
                        }
                        result = ProductQuery.productsToJson(items);
                    }
                }

            }
        } catch (Exception e) {
            // Any failure in either round is logged here, and the method returns "".
            LogUtils.logException(e);
        }

        return result;
    }

    /**
     * Returns null when the reply is empty or null. Otherwise it returns a list, which may be
     * empty. If an exception is thrown mid-loop, the list keeps the URLs added before it.
     */
    public static List<String> fetchItemImages(String itemId) {
        List<String> result = null;
        String jsonStr = HttpClient.request(HttpClient.GET,
                String.format(Locale.getDefault(),
                "http://hws.m.taobao.com/cache/mtop.wdetail.getItemDescx/4.1/?data={item_num_id:%s}", itemId),
                null, null, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            result = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(jsonStr);
                if (root.has("data")) {
                    JSONObject data = root.getJSONObject("data");
                    if (data.has("images")) {
                        JSONArray images = data.getJSONArray("images");
                        for (int i = 0; i < images.length(); i++) {
                            String imageUrl = images.getString(i);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                // The scheme test runs on the raw URL, but the prefix is added to
                                // the cleaned URL. A value like "//img.example/a.jpg" gets "http:"
                                // in front, while one that already contains "http:" or "https:" is
                                // only cleaned.
                                result.add(
                                        (imageUrl.contains("http:") || imageUrl.contains("https:")) ?
                                                ImageUrlUtils.cleanUrl(imageUrl) : "http:" + ImageUrlUtils.cleanUrl(imageUrl));
                            }

                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return result;
    }
}
