/*
 * Fetches the activity item list from SAPI.fetchActivityItems, parses the JSON "items" array into
 * CloudItem objects and files them into two lists by type. initData fetches on TaskExecutor's
 * background path and always posts its callback afterwards, even when no data came back.
 * reloadData fetches on the caller's thread and posts its callback only when the response is
 * non-empty. The getters return the live lists, which parseItems clears and refills in place, so
 * anyone holding a list sees each update.
 */
package com.zenrarex.naquan.data;

import android.text.TextUtils;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云数据控制器
 *
 * <p>type值为1的条目放入第一个列表</p>
 * <p>type值为2的条目放入第二个列表</p>
 */
public class CloudDataManager {

    private  static CloudDataManager instance;
    /**
     * These list objects are never replaced; parseItems only clears and refills them.
     */
    private List<CloudItem> firstTypeItems = new ArrayList<>();
    private List<CloudItem> secondTypeItems = new ArrayList<>();

    public List<CloudItem> getFirstTypeItems() {
        return firstTypeItems;
    }

    public List<CloudItem> getSecondTypeItems() {
        return secondTypeItems;
    }

    /**
     * 单例模式，
     *
     * @return 返回单例
     */
    public static CloudDataManager getInstance(){
        if(instance == null){
            instance = new CloudDataManager();
        }
        return instance;
    }

    /**
     * 初始化云数据
     */
    public void initData(final IInitFinished callback){
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                String data = SAPI.fetchActivityItems();
                // An empty or null response leaves the previous lists unchanged, and the callback
                // below still runs.
                if(!TextUtils.isEmpty(data))
                    parseItems(data);
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // callback is used without a null check, so initData needs a non-null
                        // callback.
                        callback.onInitFinished();
                    }
                });
            }
        });
    }
    /**
     * 解析数据，并按照分类分开
     *
     * @param response 需要解析的数据
     */
    private synchronized void parseItems(String response) {
        if (!TextUtils.isEmpty(response)) {
            // Both lists are emptied before parsing. Malformed JSON therefore leaves them empty,
            // or holding only the items read before the exception.
            if(firstTypeItems.size() != 0) firstTypeItems.clear();
            if(secondTypeItems.size() != 0) secondTypeItems.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject != null) {
                    // getJSONArray throws JSONException when "items" is missing or is not an
                    // array; the catch below then leaves both lists empty.
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An element that is not an object throws here and ends the loop, keeping
                        // the items added so far.
                        JSONObject json = jsonArray.getJSONObject(i);

                        // The opt getters return defaults for missing keys: 0 for ints, "" for
                        // strings, false for booleans. For example {"type":2,"title":"A"} gives a
                        // CloudItem with title "A", actionType 0, requireLogin false and "" in
                        // every other string.
                        int type = json.optInt("type");
                        int actionType = json.optInt("actiontype");
                        String imageUrl = json.optString("img");
                        String actionUrl = json.optString("actionurl");
                        String title = json.optString("title");
                        String shareImage = json.optString("shareimg");
                        String actionText = json.optString("actiontxt");
                        String shareUrl = json.optString("shareurl");
                        boolean requireLogin = json.optBoolean("islogin");

                        String productId = json.optString("pdtid");
                        String productTitle = json.optString("pdttitle");
                        String productImage = json.optString("pdtpic");
                        String couponPrice = json.optString("cpnprice");
                        String productPrice = json.optString("pdtprice");
                        String productBuyText = json.optString("pdtbuy");
                        String platform = json.optString("platform");

                        CloudItem properties = new CloudItem();

                        properties.type = type;
                        properties.imageUrl = imageUrl;
                        properties.actionUrl = actionUrl;
                        properties.actionType = actionType;
                        properties.title = title;
                        properties.shareImage = shareImage;
                        properties.actionText = actionText;
                        properties.shareUrl = shareUrl;
                        properties.requireLogin = requireLogin;
                        properties.productId = productId;
                        properties.productTitle = productTitle;
                        properties.productImage = productImage;
                        properties.couponPrice = couponPrice;
                        properties.productPrice = productPrice;
                        properties.productBuyText = productBuyText;
                        properties.platform = platform;

                        // Items with any other type, including a missing type read as 0, are
                        // parsed but added to neither list.
                        if(properties.type == 1)
                            firstTypeItems.add(properties);
                        if(properties.type == 2)
                            secondTypeItems.add(properties);

                    }
                }
            } catch (JSONException e) {
                // The exception is logged and not rethrown, so callers of initData and reloadData
                // still get their callbacks.
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Unlike initData, the fetch runs on the calling thread, and the callback is skipped when the
     * response is empty.
     */
    public void reloadData(final IReloadData callback) {
        String data = SAPI.fetchActivityItems();
        if (!TextUtils.isEmpty(data)) {
            parseItems(data);
             TaskExecutor.runOnMainThread(new Runnable() {
                 @Override
                 public void run() {
                     callback.onReloadData();
                 }
             });
        }
    }

    /**
     * Plain holder for one parsed entry. Each field is filled from the same-named JSON key listed
     * in parseItems.
     */
    public static class CloudItem{
        public String imageUrl;
        public String actionUrl;
        public int actionType;
        public String title;
        public String shareImage;
        public String actionText;
        public String shareUrl;
        public boolean requireLogin;
        public int type;

        public String productId;
        public String productTitle;
        public String productImage;
        public String couponPrice;
        public String productPrice;
        public String productBuyText;
        /**
         * Private, so only code inside CloudDataManager can read it.
         */
        private String platform;

    }

    /**
     * Called on the path used by TaskExecutor.runOnMainThread once initData finishes, whether or
     * not any items were parsed.
     */
    public interface IInitFinished{
        public void onInitFinished();
    }

    /**
     * Called only after reloadData has parsed a non-empty response.
     */
    public interface IReloadData{
        public void onReloadData();
    }
}
