/*
 * Pages the products of one home sub item and holds three pieces of query state: keyword, category
 * code and sort order. init() seeds them from the item, and the bar buttons change the sort order
 * or the category. Each change clears the list and loads it again through the CombinList
 * callbacks, where onGetMoreData builds a QUERY_TYPE query from the current state and onParseData
 * turns its result into product rows. The child views are built once and reused by later init()
 * calls, so one instance can show many sub items in turn.
 */
package com.zenrarex.naquan.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.data.ProductQuery;
import com.zenrarex.naquan.listview.CombinList;
import com.zenrarex.naquan.listview.CombinListView;
import com.zenrarex.naquan.listview.ListHoders.ListViewHolderDefaultForProduct;
import com.zenrarex.naquan.views.pagehome.HomeCategory;

import java.util.List;

/**
 * Paged products of one home sub item (a keyword within a category), with a sort bar and a
 * category bar. A bar button sets either the sort order or the category and reloads the list.
 */
public class ViewProductCategoryMult extends RelativeLayout implements View.OnClickListener,
        CombinList.IEventListener, IOnBackPressed {

    /** Query type for a keyword search. */
    private static final int QUERY_TYPE = 2;
    private static final int PAGE_SIZE = 20;
    private static final int COLOR_SELECTED = Color.parseColor("#ff5000");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    /**
     * Sort clicks are told apart from category clicks by ProductQuery.isSortButton, not by this
     * array. The array is only used to attach listeners and to colour the sort bar.
     */
    private static final int[] SORT_BUTTONS = {
            R.id.btn_tool_bar_data_sort_default, R.id.btn_tool_bar_data_sort_sell,
            R.id.btn_tool_bar_data_sort_buy, R.id.btn_tool_bar_data_sort_coupon};
    /** Each category button carries its category code as its tag, for highlighting. */
    private static final int[] CATEGORY_BUTTONS = {
            R.id.btn_tool_bar_data_all, R.id.btn_tool_bar_data_nz, R.id.btn_tool_bar_data_naz,
            R.id.btn_tool_bar_data_hzp, R.id.btn_tool_bar_data_myyp, R.id.btn_tool_bar_data_ny,
            R.id.btn_tool_bar_data_jj, R.id.btn_tool_bar_data_xbfx, R.id.btn_tool_bar_data_mx,
            R.id.btn_tool_bar_data_wtcp, R.id.btn_tool_bar_data_smjd, R.id.btn_tool_bar_data_other};

    private TextView mTitle;
    private CombinListView mListView;

    /**
     * Query state that onGetMoreData reads for every page; init() resets all three, and onClick
     * changes either the category or the sort order.
     */
    private String mKeyword;
    private String mCategory;
    private String mSortOrder;

    public ViewProductCategoryMult(Context context) {
        this(context, null);
    }

    public ViewProductCategoryMult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given sub item from its first page, sorted by default. The child views are
     * inflated on the first call.
     */
    public void init(HomeCategory.HomeCategoryItem item) {
        // mListView doubles as the already-inflated flag: on a second init() the same children are
        // kept and only the title, query state and highlights below are reset, so listeners are
        // not attached twice.
        if (mListView == null) {
            inflate(getContext(), R.layout.view_product_category_mult, this);
            mTitle = findViewById(R.id.txt_header_category_title);
            findViewById(R.id.btn_header_category_back).setOnClickListener(this);
            for (int id : SORT_BUTTONS) {
                findViewById(id).setOnClickListener(this);
            }
            for (int id : CATEGORY_BUTTONS) {
                findViewById(id).setOnClickListener(this);
            }
            mListView = findViewById(R.id.list_category_mult);
            mListView.init(null);
            mListView.setEventListener(this);
            mListView.setDefaultHolder(new ListViewHolderDefaultForProduct.Factory());
        }
        mTitle.setText(item.title);
        mKeyword = item.keyword;
        mCategory = item.category;
        // A new sub item always starts in the default order, whatever order the previous one used,
        // while its category comes from the item and not from the last button pressed.
        mSortOrder = "default";
        highlight(SORT_BUTTONS, R.id.btn_tool_bar_data_sort_default);
        highlightCategory();
        reload();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_header_category_back) {
            ViewNavigator.getInstance().showLastView();
            return;
        }
        // The code is resolved before the bar is known, with the keyword passed in. It becomes the
        // sort order for a sort button and the category code for any other button that reaches
        // here.
        String code = ProductQuery.resolveSortCode(mKeyword, id);
        if (ProductQuery.isSortButton(id)) {
            mSortOrder = code;
            highlight(SORT_BUTTONS, id);
        } else {
            mCategory = code;
            highlightCategory();
        }
        // Both branches reload from scratch, so a change of sort or category never leaves rows
        // from the old query above rows from the new one.
        reload();
    }

    private void reload() {
        mListView.clearAllItems();
        mListView.loadData();
    }

    private void highlight(int[] buttons, int selectedId) {
        for (int id : buttons) {
            ((TextView) findViewById(id)).setTextColor(id == selectedId ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void highlightCategory() {
        for (int id : CATEGORY_BUTTONS) {
            TextView button = findViewById(id);
            // Matching is by tag, so if init() sets a category code that no button carries, every
            // category button stays in the normal colour.
            button.setTextColor(button.getTag().equals(mCategory) ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    public void onLoadDataFinish() {
    }

    @Override
    public String onGetMoreData(int page) {
        // The query is rebuilt from the three fields for each page, with the page number from the
        // list and a fixed size of 20.
        return ProductQuery.queryProductsRaw(QUERY_TYPE, mKeyword, mCategory, mSortOrder,
                PAGE_SIZE, page);
    }

    @Override
    public String onRefreshData(int page) {
        // A refresh reruns the current query from scratch; the rows come from reload() rather than
        // from the null returned here.
        reload();
        return null;
    }

    @Override
    public List<Object> onParseData(String json) {
        return ProductQuery.parseProductList(json);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the press, so the activity handles back for this page.
        return false;
    }
}
