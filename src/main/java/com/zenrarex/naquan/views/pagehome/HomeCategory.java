package com.zenrarex.naquan.views.pagehome;

import android.text.TextUtils;

import com.zenrarex.naquan.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One home page category of the template model (SAPI.templateModel), with its sub items. A
 * category opens ViewProductCategorySingle, a sub item opens ViewProductCategoryMult.
 */
public class HomeCategory {
    public String title;
    /** Category code as ProductQuery.resolveSortCode gives it, e.g. "nvz". */
    public String category;
    public List<HomeCategoryItem> items = new ArrayList<>();

    /** One sub item: a keyword searched within a category. */
    public static class HomeCategoryItem {
        public String title;
        public String keyword;
        public String category;
    }

    /**
     * Parses {"categories":[{"title","category","items":[{"title","keyword","category"}]}]}.
     * Empty input gives an empty list; on malformed JSON the categories parsed so far are kept.
     */
    public static List<HomeCategory> parse(String json) {
        List<HomeCategory> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray categories = new JSONObject(json).optJSONArray("categories");
            for (int i = 0; categories != null && i < categories.length(); i++) {
                JSONObject obj = categories.getJSONObject(i);
                HomeCategory category = new HomeCategory();
                category.title = obj.optString("title");
                category.category = obj.optString("category");
                JSONArray items = obj.optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject itemObj = items.getJSONObject(j);
                    HomeCategoryItem item = new HomeCategoryItem();
                    item.title = itemObj.optString("title");
                    item.keyword = itemObj.optString("keyword");
                    item.category = itemObj.optString("category");
                    category.items.add(item);
                }
                list.add(category);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return list;
    }
}
