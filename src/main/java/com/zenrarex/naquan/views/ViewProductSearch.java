/*
 * Runs keyword searches and shows the results in a paged list, with a sort bar and a no-result
 * note. The search state is split: mKeyword here records whether a search is on screen, while the
 * keyword and sort order the query uses are written into the ProductQuery singleton by search(),
 * resetView() and the sort buttons. Every change that needs new rows goes through reload().
 * onLoadDataFinish then decides whether the no-result note shows once a load ends.
 */
package com.zenrarex.naquan.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.data.ProductQuery;
import com.zenrarex.naquan.listview.CombinList;
import com.zenrarex.naquan.listview.CombinListView;
import com.zenrarex.naquan.listview.ListHoders.ListViewHolderDefaultForProduct;
import com.zenrarex.naquan.utils.ToastUtils;

import java.util.List;

/**
 * Keyword search page. The keyword and sort order live in ProductQuery.getInstance(); the results
 * are paged through ProductQuery.queryKeywordProducts.
 */
public class ViewProductSearch extends RelativeLayout implements View.OnClickListener,
        CombinList.IEventListener, IOnBackPressed {

    private static final int PAGE_SIZE = 20;
    private static final int COLOR_SELECTED = Color.parseColor("#ff5000");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private static final int[] SORT_BUTTONS = {
            R.id.btn_data_order_menu_default, R.id.btn_data_order_menu_sale,
            R.id.btn_data_order_menu_cent, R.id.btn_data_order_menu_quan,
            R.id.btn_data_order_menu_pdtbuy};

    private EditText mEditKeyword;
    private CombinListView mListView;
    private View mNoResult;
    /** Keyword of the search on screen, "" before the first search. */
    private String mKeyword = "";

    public ViewProductSearch(Context context) {
        this(context, null);
    }

    public ViewProductSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_product_search, this);
        mEditKeyword = findViewById(R.id.edit_search_keyword);
        mNoResult = findViewById(R.id.txt_search_no_result);
        findViewById(R.id.btn_search_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        for (int id : SORT_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        mListView = findViewById(R.id.list_search);
        mListView.init(null);
        mListView.setEventListener(this);
        mListView.setDefaultHolder(new ListViewHolderDefaultForProduct.Factory());
    }

    /** Empties the page for a new search: no keyword, no results, default sort order. */
    public void resetView() {
        mKeyword = "";
        mEditKeyword.setText("");
        mNoResult.setVisibility(GONE);
        // Only clears the list; nothing loads until search() runs with a keyword.
        mListView.clearAllItems();
        // The sort order lives in the shared ProductQuery instance, so it is reset there as well
        // as in the highlight; otherwise the next search would keep the old order.
        ProductQuery.getInstance().setSortOrder("default");
        highlight(R.id.btn_data_order_menu_default);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_search_back) {
            hideKeyboard();
            ViewNavigator.getInstance().showLastView();
        } else if (id == R.id.btn_search) {
            search();
        } else if (ProductQuery.isSortButton(id)) {
            // A sort press always updates the stored order and the highlight but reloads only when
            // a search is on screen. While mKeyword is still "", the choice simply waits for the
            // next search.
            ProductQuery.getInstance().setSortOrder(ProductQuery.resolveSortCode(mKeyword, id));
            highlight(id);
            if (mKeyword.length() > 0) {
                reload();
            }
        }
    }

    /** An empty keyword is refused with a toast; otherwise the search starts from its first page. */
    private void search() {
        // Trimmed, so a keyword of spaces alone counts as empty; for example "  shoes " is
        // searched as "shoes".
        String keyword = mEditKeyword.getText().toString().trim();
        if (keyword.length() == 0) {
            ToastUtils.getInstance().show("请输入搜索关键字");
            return;
        }
        hideKeyboard();
        // Both copies are set before reload(), because onGetMoreData reads the keyword from
        // ProductQuery while onClick and onRefreshData test mKeyword.
        mKeyword = keyword;
        ProductQuery.getInstance().setKeyword(keyword);
        reload();
    }

    private void reload() {
        // The note is hidden while the load runs; onLoadDataFinish shows it again only if no rows
        // arrive.
        mNoResult.setVisibility(GONE);
        mListView.clearAllItems();
        mListView.loadData();
    }

    private void highlight(int selectedId) {
        for (int id : SORT_BUTTONS) {
            ((TextView) findViewById(id)).setTextColor(id == selectedId ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no input manager is returned, hiding the keyboard is skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditKeyword.getWindowToken(), 0);
        }
    }

    @Override
    public void onLoadDataFinish() {
        // Checked after each load, so the note shows only when the list is still empty at the end,
        // as in a search with zero hits. Once any page has added rows, it stays hidden.
        mNoResult.setVisibility(mListView.size() == 0 ? VISIBLE : GONE);
    }

    @Override
    public String onGetMoreData(int page) {
        // SearchApi works out the page from the items already shown and the page size.
        return ProductQuery.getInstance().queryKeywordProducts(mListView.size(), PAGE_SIZE);
    }

    @Override
    public String onRefreshData(int page) {
        // With no keyword yet, a refresh loads nothing and returns null, so pulling an empty page
        // shows no results.
        if (mKeyword.length() > 0) {
            reload();
        }
        return null;
    }

    @Override
    public List<Object> onParseData(String json) {
        return ProductQuery.parseProductList(json);
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard but never consumes the press, leaving the activity to leave the page.
        hideKeyboard();
        return false;
    }
}
