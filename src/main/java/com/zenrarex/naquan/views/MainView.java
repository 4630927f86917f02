package com.zenrarex.naquan.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.API.SearchApi;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.baichuan.BaichuanManager;
import com.zenrarex.naquan.data.CloudDataManager;
import com.zenrarex.naquan.data.ProductQuery;
import com.zenrarex.naquan.listview.CombinList;
import com.zenrarex.naquan.listview.CombinListView;
import com.zenrarex.naquan.listview.ListHoders.ListViewHolderDefaultForProduct;
import com.zenrarex.naquan.utils.GlideHelper;
import com.zenrarex.naquan.views.pagehome.HomeCategory;
import com.zenrarex.naquan.views.pagesettings.ViewSettingsPage;

import java.util.List;

/**
 * The main screen: a home tab and a settings tab switched by the bottom tabs. The home tab shows
 * the cloud items, the template's categories and a paged product list under a search entry.
 * init() must run once before any other method.
 */
public class MainView extends RelativeLayout implements View.OnClickListener,
        CombinList.IEventListener, IOnBackPressed {

    private static final int PAGE_SIZE = 20;
    private static final int COLOR_SELECTED = Color.parseColor("#ff5000");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private View mHomePage;
    private ViewSettingsPage mSettingsPage;
    private TextView mTabHome;
    private TextView mTabSettings;

    private CombinListView mListView;
    private LinearLayout mCloudFirst;
    private LinearLayout mCloudSecond;
    private LinearLayout mCategories;
    private TextView mBtnTopSale;
    private TextView mBtnGoodChoice;
    /** Preset whose products the home list shows. */
    private ProductQuery.SortOption mOption = ProductQuery.topSaleOption;

    public MainView(Context context) {
        this(context, null);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates both tabs, shows the home tab and starts loading the product list. The cloud items
     * and categories are drawn from whatever CloudDataManager and SAPI.templateModel hold now.
     */
    public void init() {
        inflate(getContext(), R.layout.view_main, this);

        mHomePage = findViewById(R.id.main_home_page);
        mSettingsPage = findViewById(R.id.settings_page);
        mSettingsPage.init();

        mTabHome = findViewById(R.id.btn_main_tab_home);
        mTabHome.setOnClickListener(this);
        mTabSettings = findViewById(R.id.btn_main_tab_settings);
        mTabSettings.setOnClickListener(this);
        findViewById(R.id.btn_main_search).setOnClickListener(this);

        View header = LayoutInflater.from(getContext()).inflate(R.layout.view_main_home_header, null);
        mCloudFirst = header.findViewById(R.id.linear_cloud_first);
        mCloudSecond = header.findViewById(R.id.linear_cloud_second);
        mCategories = header.findViewById(R.id.linear_home_categories);
        mBtnTopSale = header.findViewById(R.id.btn_home_top_sale);
        mBtnTopSale.setText(ProductQuery.topSaleOption.title);
        mBtnTopSale.setOnClickListener(this);
        mBtnGoodChoice = header.findViewById(R.id.btn_home_good_choice);
        mBtnGoodChoice.setText(ProductQuery.goodChoiceOption.title);
        mBtnGoodChoice.setOnClickListener(this);

        mListView = findViewById(R.id.list_home_products);
        mListView.init(header);
        mListView.setEventListener(this);
        mListView.setDefaultHolder(new ListViewHolderDefaultForProduct.Factory());

        changeSubView(R.id.main_home_page);
        highlightOption();
        redrawCloudItems();
        redrawCategories();
        mListView.loadData();
    }

    /** Syncs the settings tab with the account, e.g. after a login or a change of money. */
    public void resetView() {
        mSettingsPage.resetViews();
    }

    /**
     * Shows one tab: R.id.settings_page for the settings tab, any other id (R.id.main_home_page)
     * for the home tab.
     */
    public void changeSubView(int viewId) {
        boolean settings = viewId == R.id.settings_page;
        mHomePage.setVisibility(settings ? GONE : VISIBLE);
        mSettingsPage.setVisibility(settings ? VISIBLE : GONE);
        mTabHome.setTextColor(settings ? COLOR_NORMAL : COLOR_SELECTED);
        mTabSettings.setTextColor(settings ? COLOR_SELECTED : COLOR_NORMAL);
        if (settings) {
            mSettingsPage.resetViews();
        }
    }

    /** Redraws the cloud items and categories from the latest data and reloads the product list. */
    public void refreshViewData() {
        redrawCloudItems();
        redrawCategories();
        mSettingsPage.resetNadouView();
        reloadList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_main_tab_home:
                changeSubView(R.id.main_home_page);
                break;
            case R.id.btn_main_tab_settings:
                changeSubView(R.id.settings_page);
                break;
            case R.id.btn_main_search:
                ViewNavigator.getInstance().changeView(R.id.search_view);
                break;
            case R.id.btn_home_top_sale:
                mOption = ProductQuery.topSaleOption;
                highlightOption();
                reloadList();
                break;
            case R.id.btn_home_good_choice:
                mOption = ProductQuery.goodChoiceOption;
                highlightOption();
                reloadList();
                break;
            default:
                break;
        }
    }

    private void highlightOption() {
        mBtnTopSale.setTextColor(mOption == ProductQuery.topSaleOption ? COLOR_SELECTED : COLOR_NORMAL);
        mBtnGoodChoice.setTextColor(mOption == ProductQuery.goodChoiceOption ? COLOR_SELECTED : COLOR_NORMAL);
    }

    private void reloadList() {
        mListView.clearAllItems();
        mListView.loadData();
    }

    private void redrawCloudItems() {
        // parseItems refills these lists on a background thread, under the same lock.
        synchronized (CloudDataManager.getInstance()) {
            fillCloudItems(mCloudFirst, CloudDataManager.getInstance().getFirstTypeItems());
            fillCloudItems(mCloudSecond, CloudDataManager.getInstance().getSecondTypeItems());
        }
    }

    /** One cell per item, side by side; an item without its own image or title shows its product's. */
    private void fillCloudItems(LinearLayout container, List<CloudDataManager.CloudItem> items) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final CloudDataManager.CloudItem item : items) {
            View cell = inflater.inflate(R.layout.item_cloud, container, false);
            String image = TextUtils.isEmpty(item.imageUrl) ? item.productImage : item.imageUrl;
            GlideHelper.loadImage(getContext(), image, (ImageView) cell.findViewById(R.id.img_cloud_item),
                    R.mipmap.ic_loading_large);
            String title = TextUtils.isEmpty(item.title) ? item.productTitle : item.title;
            TextView titleView = cell.findViewById(R.id.txt_cloud_item_title);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloudItemClick(item);
                }
            });
            container.addView(cell);
        }
        container.setVisibility(items.size() == 0 ? GONE : VISIBLE);
    }

    /**
     * An item that names a product opens its detail page; otherwise its action url is opened.
     * Items marked as needing a login ask for one first.
     */
    private void onCloudItemClick(CloudDataManager.CloudItem item) {
        if (item.requireLogin && !AccountManager.getInstance().ensureLoggedIn()) {
            return;
        }
        if (!TextUtils.isEmpty(item.productId)) {
            showCloudProduct(item.productId);
        } else if (!TextUtils.isEmpty(item.actionUrl)) {
            BaichuanManager.getInstance().openItem(getContext(), item.actionUrl);
        }
    }

    /** Fetches the product's full info in the background, then opens its detail page. */
    private void showCloudProduct(final String productId) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Object> products = ProductQuery.parseProductList(SearchApi.fetchItemInfos(productId));
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (products.size() > 0) {
                            ViewNavigator.getInstance().showDetailsView((AliDef.ProductInfo) products.get(0));
                        }
                    }
                });
            }
        });
    }

    /** One row per template category: its title opens the category, its sub items open theirs. */
    private void redrawCategories() {
        mCategories.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final HomeCategory category : HomeCategory.parse(SAPI.templateModel)) {
            View row = inflater.inflate(R.layout.item_home_category, mCategories, false);
            TextView title = row.findViewById(R.id.txt_home_category_title);
            title.setText(category.title);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewNavigator.getInstance().showProductCategorySingle(category);
                }
            });
            LinearLayout itemsLayout = row.findViewById(R.id.linear_home_category_items);
            for (final HomeCategory.HomeCategoryItem item : category.items) {
                TextView itemView = (TextView) inflater.inflate(R.layout.item_home_category_item, itemsLayout, false);
                itemView.setText(item.title);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewNavigator.getInstance().showProductCategoryMult(item);
                    }
                });
                itemsLayout.addView(itemView);
            }
            mCategories.addView(row);
        }
    }

    @Override
    public void onLoadDataFinish() {
    }

    @Override
    public String onGetMoreData(int page) {
        return ProductQuery.queryProductsByOption(mOption, PAGE_SIZE, page);
    }

    @Override
    public String onRefreshData(int page) {
        // Reloads the cloud data; refreshViewData follows when it arrives.
        ViewNavigator.getInstance().refreshHomePageView(true);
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
