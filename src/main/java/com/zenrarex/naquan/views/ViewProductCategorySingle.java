/*
 * Shows one home category's products in a paged list that queries by category code only, with an
 * empty keyword and the default sort order. The constructor builds the view, and resetType() then
 * sets the category that onGetMoreData reads for every page and restarts the list.
 */
package com.zenrarex.naquan.views;

import android.content.Context;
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
 * Paged products of one home category. resetType() picks the category and reloads the list.
 */
public class ViewProductCategorySingle extends RelativeLayout implements View.OnClickListener,
        CombinList.IEventListener, IOnBackPressed {

    /** Query type for browsing a category without a keyword. */
    private static final int QUERY_TYPE = 1;
    private static final int PAGE_SIZE = 20;

    private TextView mTitle;
    private CombinListView mListView;
    /**
     * Null until the first resetType() with a category; onGetMoreData reads its category field, so
     * the list must not load before then.
     */
    private HomeCategory mCategory;

    public ViewProductCategorySingle(Context context) {
        this(context, null);
    }

    public ViewProductCategorySingle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_product_category_single, this);
        mTitle = findViewById(R.id.txt_header_category_title);
        findViewById(R.id.btn_header_category_back).setOnClickListener(this);
        mListView = findViewById(R.id.list_category_single);
        mListView.init(null);
        mListView.setEventListener(this);
        mListView.setDefaultHolder(new ListViewHolderDefaultForProduct.Factory());
    }

    /**
     * Shows the given category from its first page. Returns false, leaving the view as it was,
     * when category is null.
     */
    public boolean resetType(HomeCategory category) {
        if (category == null) {
            // A null category returns before any field changes, so the previous category, title
            // and rows stay on screen.
            return false;
        }
        mCategory = category;
        mTitle.setText(category.title);
        // Clearing before loading means the new category's rows never follow the old category's
        // rows.
        mListView.clearAllItems();
        mListView.loadData();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_header_category_back) {
            ViewNavigator.getInstance().showLastView();
        }
    }

    @Override
    public void onLoadDataFinish() {
    }

    @Override
    public String onGetMoreData(int page) {
        // With QUERY_TYPE 1, an empty keyword and the "default" order, the category code is the
        // only part that varies from one category to another.
        return ProductQuery.queryProductsRaw(QUERY_TYPE, "", mCategory.category, "default",
                PAGE_SIZE, page);
    }

    @Override
    public String onRefreshData(int page) {
        // A refresh reruns the current category from its first page; the rows come from
        // loadData(), not from the null returned here.
        mListView.clearAllItems();
        mListView.loadData();
        return null;
    }

    @Override
    public List<Object> onParseData(String json) {
        return ProductQuery.parseProductList(json);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
