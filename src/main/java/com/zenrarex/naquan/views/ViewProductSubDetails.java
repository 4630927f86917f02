/*
 * Shows one product's detail page inside a RelativeLayout: a square main picture or a picture
 * banner, prices, coupon, ratings, a shop brief, and a list of detail images fetched on demand.
 * init must run once before anything else, since it inflates the layout and looks up every view
 * that the other methods then use without null checks. ResetViewData then loads a product into
 * mData and fills the views. Opening the item and sharing both go through getPrivilegeInfo, which
 * fetches missing links in the background and continues on the UI thread through an ICallBack.
 * Background results are compared by reference with mData, so a reply for a product that has since
 * been replaced does not reach the page's views. mDialog is one loading-dialog slot shared by
 * getPrivilegeInfo and ReloadImageList, and mListImage holds the top picture URLs that sharing
 * reads and that both back paths set to null.
 */
package com.zenrarex.naquan.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBannerForDetail;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.API.SearchApi;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.baichuan.BaichuanManager;
import com.zenrarex.naquan.config.AppConfig;
import com.zenrarex.naquan.listview.ListHoders.PageImageHolder;
import com.zenrarex.naquan.statistics.StatisticsTracker;
import com.zenrarex.naquan.ui.scrollview.ObservableScrollView;
import com.zenrarex.naquan.utils.AccountValidator;
import com.zenrarex.naquan.utils.DensityUtils;
import com.zenrarex.naquan.utils.DialogUtils;
import com.zenrarex.naquan.utils.GlideHelper;
import com.zenrarex.naquan.utils.ImageUrlUtils;
import com.zenrarex.naquan.utils.PriceUtils;
import com.zenrarex.naquan.utils.StringUtils;
import com.zenrarex.naquan.utils.ToastUtils;
import com.zenrarex.naquan.views.mod.ViewCropShareProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener, as the scroll listener for the inner ObservableScrollView, and
 * as a back-press handler that consumes the press only while the share view is open.
 */
public class ViewProductSubDetails extends RelativeLayout implements View.OnClickListener, ObservableScrollView.ScrollViewListener, IOnBackPressed {
    private static final String TAG = "ProductDetailsView";

    private ImageView mMainPic;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mNaDou;
    private TextView mCent;
    private TextView mSaleNum;
    private TextView mOrgPrice;
    private TextView mQuanPrice;        //优惠券价格
    private TextView mProDesc;
    private LinearLayout mQuanArea;
    private ImageView mQuanIcon;
    private ImageView mTmallPic;
    private ImageView mImageNadouGold;

    private RadioButton mTextGoods;
    private RadioButton mTextDetail;

    /**
     * Holds the one open loading dialog. Each path that shows one dismisses it and sets this back
     * to null when its background work finishes, so a second dialog shown meanwhile replaces the
     * reference to the first.
     */
    private Dialog mDialog = null;

    /**
     * Pool of detail ImageViews kept across loads. Slots are matched to list positions by index,
     * and views beyond the current list are detached from the frame but stay here to be reused.
     */
    private List<ImageView> mImageViewList = new ArrayList<>();

    private ViewCropShareProduct mViewCropShareProduct;

    /**
     * Set by ResetViewData so that only the first ReloadImageList for a product shows a loading
     * dialog; later reloads of the same product run without one.
     */
    private boolean mIsFirstLoad;

    /**
     * Starts as an empty product so that reads of mData before the first ResetViewData have an
     * object to read; ResetViewData(null) later replaces it with null.
     */
    private AliDef.ProductInfo mData = new AliDef.ProductInfo();

    private ConvenientBannerForDetail mConvenientBanner;
    /**
     * URLs of the top pictures, filled by ResetViewData from imageList or picUrl. Set to null on
     * back, and ResetViewData creates a new list when it finds it null.
     */
    private List<String> mListImage = new ArrayList<>();

    private ObservableScrollView mScrollView;
    /**
     * Container for the detail images. Its visibility also decides whether
     * showDetailsImages(false) fetches again, so hiding it marks the images as stale.
     */
    private LinearLayout mFrameImageList;

    private TextView mTextMore;

    //商铺brief
    private RelativeLayout mRelativeShop;
    private ImageView mImageShopHead;  //店铺头像
    private TextView mTextShopName;    //店铺名称
    private ImageView mImageCredit;    //信誉等级
    private ImageView mImageShopGold;  //金牌商家标识
    private RelativeLayout mGoTaobao;  //进入淘宝按钮

    //宝贝描述评分
    private TextView mTextGoodsDescribe;
    private ImageView mImageGoodsDescribe;

    //卖家服务评分
    private TextView mTextShopService;
    private ImageView mImageShopService;

    //物流服务评分
    private TextView mTextLogistics;
    private ImageView mImageLogistics;

    //店铺的拿豆显示
    private LinearLayout mLinearNadou;


    public ViewProductSubDetails(Context context) {
        this(context, null);
    }

    public ViewProductSubDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Must be called once after construction and before ResetViewData, because the constructors do
     * not inflate the layout.
     */
    public void init() {

        inflate(getContext(), R.layout.view_product_details, this);

        mMainPic = findViewById(R.id.img_product_details_mainpic);

        mConvenientBanner = findViewById(R.id.banner);

        // The main picture and the banner are both forced to a square of AppConfig.imageSize on
        // each side, so switching between them keeps the header the same size.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMainPic.getLayoutParams();

        layoutParams.width = AppConfig.imageSize;
        layoutParams.height = AppConfig.imageSize;
        mMainPic.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) mConvenientBanner.getLayoutParams();

        layoutParams.width = AppConfig.imageSize;
        layoutParams.height = AppConfig.imageSize;
        mConvenientBanner.setLayoutParams(layoutParams);

        // The shared toolbar layout has a plain title and a two-tab switch; this page hides the
        // title and shows the goods/detail tabs.
        findViewById(R.id.toolbar_product_details).findViewById(R.id.txt_header_share_title).setVisibility(View.GONE);
        findViewById(R.id.toolbar_product_details).findViewById(R.id.linear_switch_title).setVisibility(View.VISIBLE);
        mTextGoods = findViewById(R.id.toolbar_product_details).findViewById(R.id.text_goods);
        mTextGoods.setOnClickListener(this);

        mTextDetail = findViewById(R.id.toolbar_product_details).findViewById(R.id.text_detail);
        mTextDetail.setOnClickListener(this);

        mTitle = findViewById(R.id.txt_product_details_title);
        mPrice = findViewById(R.id.txt_product_details_price);
        mOrgPrice = findViewById(R.id.txt_product_details_org_price);
        mSaleNum = findViewById(R.id.txt_product_details_sale);
        mCent = findViewById(R.id.txt_product_details_org_cent);
        mQuanPrice = findViewById(R.id.txt_product_details_quan_price);
        mQuanIcon = findViewById(R.id.img_product_details_quan_icon);
        mProDesc = findViewById(R.id.txt_product_product_desc);
        mNaDou = findViewById(R.id.txt_product_details_nadou_price);
        mTmallPic = findViewById(R.id.product_details_tmall_pic);
        mQuanArea = findViewById(R.id.frame_price_content);
        mImageNadouGold = findViewById(R.id.image_gold);

        mLinearNadou = findViewById(R.id.linear_nadou);

        mGoTaobao = findViewById(R.id.frame_product_details_gotaobao);
        mGoTaobao.setOnClickListener(this);

        mScrollView = findViewById(R.id.details_frame_scrollview);

        mFrameImageList = findViewById(R.id.details_frame_product_images);

        mViewCropShareProduct = findViewById(R.id.crop_share_view);

        findViewById(R.id.frame_header_share_back).setOnClickListener(this);
        findViewById(R.id.btn_header_share_back).setOnClickListener(this);

        findViewById(R.id.btn_product_details_gotaobao).setOnClickListener(this);
        findViewById(R.id.frame_header_share_share).setOnClickListener(this);
        findViewById(R.id.img_header_share_share).setOnClickListener(this);

        mTextMore = findViewById(R.id.txt_details_show_more_imgs);
        mTextMore.setOnClickListener(this);

        // Registering here is what makes onScrollChanged move the tab selection as the user
        // scrolls.
        mScrollView.setScrollViewListener(this);

        //商铺brief
        mRelativeShop = findViewById(R.id.relative_seller);

        mImageShopHead = findViewById(R.id.image_head);
        DensityUtils.scaleViewBySize(48, 375, mImageShopHead, getContext());
        mTextShopName = findViewById(R.id.text_seller_name);
        mImageCredit = findViewById(R.id.image_seller_credit);
        DensityUtils.scaleView(12, 375, mImageCredit, getContext());
        mImageShopGold = findViewById(R.id.image_seller_gold);

        //宝贝描述评分
        mTextGoodsDescribe = findViewById(R.id.text_goods_describe);
        mImageGoodsDescribe =  findViewById(R.id.image_goods_describe);

        //卖家服务评分
        mTextShopService = findViewById(R.id.text_seller_service);
        mImageShopService =  findViewById(R.id.image_seller_service);

        //物流服务评分
        mTextLogistics = findViewById(R.id.text_logistics_service);
        mImageLogistics =  findViewById(R.id.image_logistics_service);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_header_share_back:
            case R.id.btn_header_share_back:
                // Both back buttons drop the picture list and close any open share view before
                // returning to the previous page.
                if (mListImage != null) {
                    mListImage = null;
                }

                hideShareView();
                ViewNavigator.getInstance().showLastView();
                break;
            case R.id.btn_product_details_gotaobao:
            case R.id.frame_product_details_gotaobao:
                //防止快速点击
                if (AccountValidator.isFastClick()) {
                    return;
                }
                // Opens the item only after the click link is known; see goToTaobao.
                goToTaobao();
                break;
            case R.id.frame_header_share_share:
            case R.id.img_header_share_share:
                //防止快速点击
                if (AccountValidator.isFastClick()) {
                    return;
                }
                showShareWindow();
                break;
            case R.id.txt_details_show_more_imgs:
                // Passing false fetches the images only if the frame is not already visible, so a
                // second tap does not reload them; the "more" text is hidden either way.
                showDetailsImages(false);
                mTextMore.setVisibility(View.GONE);
                break;
            case R.id.text_goods:
                mTextGoods.setChecked(true);
                // The scroll to the top is posted to run on a later pass of the UI loop instead of
                // inside the click handler.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, 0);
                    }
                });
                break;
            case R.id.text_detail:
                // Passing true always fetches again and then scrolls past the top section to the
                // images.
                showDetailsImages(true);
                mTextMore.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The tab boundary is half the screen width plus the shop brief's height, which is zero
        // once a GONE brief has been laid out. With a 1080 px wide screen and a 300 px brief, a
        // scroll of 839 selects goods and 840 selects detail.
        if(y < DensityUtils.getScreenWidth(getContext()) / 2 + mRelativeShop.getHeight()) {
            mTextGoods.setChecked(true);
        } else {
            mTextDetail.setChecked(true);
        }
    }


    /**
     * Makes sure mData has click and share links, then runs callBack on the UI thread. If the user
     * is not logged in, the request returns null, or the page shows another product by then,
     * callBack never runs.
     */
    private void getPrivilegeInfo(final boolean showLoading, final boolean forceRefresh, final ICallBack callBack) {

        // A user who is not logged in gets neither a dialog nor a callback.
        if (!AccountManager.getInstance().ensureLoggedIn()) {
            return;
        }

        // By Java precedence this reads as (forceRefresh and shareUrl empty) or clickUrl empty. So
        // an empty clickUrl always triggers a request, an empty shareUrl does so only when
        // forceRefresh is set, and otherwise the callback runs at once.
        if (forceRefresh && TextUtils.isEmpty(mData.shareUrl) || TextUtils.isEmpty(mData.clickUrl)) {
            if (showLoading) {
                mDialog = DialogUtils.showLoadingDialog(getContext(),
                        "打开中...", false, true);
            }

            // The request is made for the product held at this moment, and the result is written
            // into that product. callBack runs only if the page still shows it.
            final AliDef.ProductInfo product = mData;

            TaskExecutor.postToBackground(new Runnable() {
                @Override
                public void run() {
                    // Runs on a background thread, so the request may block; the captured product,
                    // not the current mData, is what is sent.
                    final AliDef.CouponInfo coupon = SAPI.requestPrivilege(product, forceRefresh);

                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a call that opened the dialog closes it, and it does so before
                            // the coupon is checked, so a failed request still clears the dialog.
                            if (showLoading) {
                                DialogUtils.dismissDialog(mDialog);
                                mDialog = null;
                            }

                            if (coupon != null) {
                                // The links are saved on the product object even if the page has
                                // moved on, so that product keeps them if it is shown again.
                                product.shareUrl = coupon.shareUrl;
                                product.clickUrl = coupon.clickUrl;
                                product.nadou = coupon.nadou;

                                if (product == mData) {
                                    callBack.CallBack();
                                }
                            } else {
                                // A null coupon reports an error and the callback is not called,
                                // so the button press ends here.
                                ToastUtils.getInstance().show("数据错误");
                            }
                        }
                    });
                }
            });
        } else {
            // In this case the callback runs synchronously on the caller's thread, before
            // getPrivilegeInfo returns.
            callBack.CallBack();
        }
    }

    /**
     * Counts the click before any login check, so the event and counter are recorded even when
     * ensureLoggedIn stops the flow.
     */
    private void goToTaobao() {
        StatisticsTracker.trackEvent("DETAILS_DATA_GO_TAOBAO");
        StatisticsTracker.incrementCounter("nq_click");

        // A loading dialog is shown but no refresh is forced: a request is made only when clickUrl
        // is still empty.
        getPrivilegeInfo(true, false, new ICallBack() {
            @Override
            public void CallBack() {
                // Top agents open the item through the longer openItem overload with a page title
                // and three null arguments; everyone else uses the one-link form.
                if(AccountManager.getInstance().isTopAgent()) {
                    BaichuanManager.getInstance().openItem(getContext(), mData.clickUrl, "商品详情", null, null, null);
                } else {
                    BaichuanManager.getInstance().openItem(getContext(), mData.clickUrl);
                }
            }
        });
    }

    private void showShareWindow() {
        StatisticsTracker.trackEvent("DETAILS_DATA_GO_SHARE");
        StatisticsTracker.incrementCounter("s_click");

        // forceRefresh is set, so a missing share link is fetched too before sharing starts.
        getPrivilegeInfo(true, true, new ICallBack() {
            @Override
            public void CallBack() {
                // Share building runs off the UI thread. Title and description are cut with
                // StringUtils.truncate to 20 and 35 before being passed on. The picture list is
                // copied here, since the back handlers and ResetViewData change it on this thread.
                final List<String> pictures = mListImage == null ? null : new ArrayList<>(mListImage);
                TaskExecutor.postToBackground(new Runnable() {
                    @Override
                    public void run() {
                        String title = mData.title;
                        String desc = mData.description;
                        String shareUrl = mData.shareUrl;

                        // A coupon may still carry an empty share link; then the user gets a
                        // network message and nothing is shared.
                        if (shareUrl == null || TextUtils.isEmpty(shareUrl)) {
                            ToastUtils.getInstance().show("网络异常，请稍后再试");
                            return;
                        }

                        title = StringUtils.truncate(title, 20);
                        desc = StringUtils.truncate(desc, 35);

                        // Sends the product, the cut title and description, the share link and the
                        // copied picture list to build the QR-code share.
                        SAPI.shareProductQrCode(getContext(), mData, title, desc, shareUrl, pictures);
                    }
                });
            }
        });
    }

    /**
     * Fetches the detail image URLs for productInfo in the background and shows them in
     * mFrameImageList, reusing pooled ImageViews.
     */
    public void ReloadImageList(final AliDef.ProductInfo productInfo) {
        if (mFrameImageList != null) {

            // The page's own height is read here on the UI thread and later used as the scroll
            // target, so the page ends just above the detail images.
            final int height = getHeight();

            if (mIsFirstLoad) {
                mDialog = DialogUtils.showLoadingDialog(getContext(),
                        "获取中...", false, true);

                mIsFirstLoad = false;
            }

            TaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Background fetch by item id; a null result means failure, while an empty
                    // list means the product has no detail images.
                    final List<String> list = SearchApi.fetchItemImages(productInfo.itemId);

                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On failure the frame keeps whatever visibility it had; only the
                            // dialog is closed and a toast is shown.
                            if (list == null) {
                                DialogUtils.dismissDialog(mDialog);
                                mDialog = null;

                                ToastUtils.getInstance().show("详情获取失败");

                                return;
                            }

                            // A list fetched for a product that the page no longer shows is
                            // dropped.
                            if (productInfo != mData) {
                                DialogUtils.dismissDialog(mDialog);
                                mDialog = null;
                                return;
                            }

                            boolean hasImage = false;

                            // The index is declared outside the loop so the clean-up loop below
                            // starts right after the last list position.
                            int ii = 0;

                            for (; ii < list.size(); ++ii) {
                                String strUrl = list.get(ii);

                                // An empty URL skips its slot but still uses up its index, so any
                                // pooled view at that position is left as it was.
                                if (TextUtils.isEmpty(strUrl)) {
                                    continue;
                                }

                                ImageView imageView = null;

                                if (ii < mImageViewList.size()) {
                                    imageView = mImageViewList.get(ii);
                                    // 上次加载时移除的视图需重新加入
                                    if (imageView != null && imageView.getParent() == null) {
                                        mFrameImageList.addView(imageView);
                                    }
                                }

                                // No pooled view at this index, so a new one is inflated without
                                // attaching, then added to the frame and appended to the pool.
                                if (imageView == null) {
                                    imageView = (ImageView) LayoutInflater.from(mFrameImageList.getContext())
                                            .inflate(R.layout.mod_slider_image_view, mFrameImageList, false);

                                    mFrameImageList.addView(imageView);
                                    mImageViewList.add(imageView);
                                }

                                // The placeholder is set first so a reused view does not keep
                                // showing the previous product's image while Glide loads.
                                imageView.setImageResource(R.mipmap.ic_loading_large);
                                GlideHelper.loadDetailImage(getContext(), strUrl, imageView);

                                hasImage = true;
                            }

                            // Pooled views past the list's end are removed from the frame only.
                            // For example, with 6 pooled views and 4 URLs, views 4 and 5 are
                            // detached and re-added by a later longer list.
                            for (; ii < mImageViewList.size(); ++ii) {
                                ImageView imageView = mImageViewList.get(ii);

                                mFrameImageList.removeView(imageView);

                            }

                            DialogUtils.dismissDialog(mDialog);
                            mDialog = null;

                            // The scroll is posted so it runs after the current UI pass, once the
                            // new views have been added.
                            if (hasImage) {
                                mScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With the brief shown, the target moves down by its
                                        // height as well; for example, a 1800 px page and a 300 px
                                        // brief give 2100.
                                        if (mRelativeShop.getVisibility() == GONE) {
                                            mScrollView.scrollTo(0, height);
                                        } else {
                                            mScrollView.scrollTo(0, height + mRelativeShop.getHeight());
                                        }
                                    }
                                });


                                // The frame is shown only if at least one non-empty URL was
                                // loaded; otherwise it is hidden.
                                mFrameImageList.setVisibility(VISIBLE);
                            } else {
                                mFrameImageList.setVisibility(GONE);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * The detail tab is checked and the frame shown before the fetch returns, so the page switches
     * at once while the images load.
     */
    void showDetailsImages(boolean force) {
        if (mFrameImageList != null &&
                (force || mFrameImageList.getVisibility() != VISIBLE)) {
            mTextDetail.setChecked(true);
            mFrameImageList.setVisibility(VISIBLE);

            ReloadImageList(mData);
        }
    }

    void HideDetailsImages() {
        if (mFrameImageList != null) {
            mFrameImageList.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a null product or one without picUrl. In the second case the old title,
     * prices and shop brief stay on screen, and only the share view and detail images have been
     * hidden.
     */
    public boolean ResetViewData(AliDef.ProductInfo data) {
        // mData is replaced before the null check, so a null product also clears the current one.
        mData = data;

        mIsFirstLoad = true;

        if (mData == null) {
            return false;
        }

        // Hiding the detail frame marks its images as stale, so the next "more" tap fetches them
        // for the new product.
        hideShareView();

        HideDetailsImages();

        if (TextUtils.isEmpty(mData.picUrl)) {
            return false;
        }

        // The list may be null after a back press, so it is recreated here instead of cleared.
        if(mListImage == null) {
            mListImage = new ArrayList<>();

        }else {
            mListImage.clear();
        }

        // 切换商品时滚动回顶部
        if(mScrollView != null) {
            mScrollView.fullScroll(View.FOCUS_UP);
        }

        if (mTextMore != null) {
            mTextMore.setVisibility(View.VISIBLE);
        }

        // One picture shows in the plain ImageView, two or more in the banner with a page
        // indicator, and an empty or null imageList falls back to picUrl.
        if (mData.imageList != null && mData.imageList.size() > 0) {
            if(mData.imageList.size() == 1) {

                mMainPic.setVisibility(VISIBLE);
                mConvenientBanner.setVisibility(GONE);

                mListImage.addAll(mData.imageList);

                GlideHelper.loadImage(getContext(), ImageUrlUtils.formatUrl(data.imageList.get(0)), mMainPic, R.mipmap.ic_loading_large);

            } else {
                mMainPic.setVisibility(GONE);
                mConvenientBanner.setVisibility(VISIBLE);

                mListImage.addAll(mData.imageList);

                // The banner gets the raw URLs, while the single-picture paths pass theirs through
                // ImageUrlUtils.formatUrl.
                mConvenientBanner.setPages(new CBViewHolderCreator() {
                                               @Override
                                               public Object createHolder() {
                                                   return new PageImageHolder();
                                               }
                                           }, data.imageList)

                        .setPageIndicator(new int[]{R.mipmap.icon_point_normal, R.mipmap.icon_point_select});
            }

        } else {
            mMainPic.setVisibility(VISIBLE);
            mConvenientBanner.setVisibility(GONE);

            mListImage.add(mData.picUrl);

            GlideHelper.loadImage(getContext(), ImageUrlUtils.formatUrl(data.picUrl), this.mMainPic, R.mipmap.ic_loading_large);
        }

        this.mTitle.setText(data.title);

        SpannableString spannable = new SpannableString("券后价: ¥" + PriceUtils.format(data.finalPrice));
        // The style span covers the first four characters, the label up to and including its
        // colon, so only the amount keeps the default look.
        spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.style_list_item_price1), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.mPrice.setText(spannable, TextView.BufferType.SPANNABLE);
        this.mOrgPrice.setText("¥" + PriceUtils.format(data.orgPrice));
        // setFlags replaces all paint flags with strike-through and anti-alias, which crosses out
        // the original price.
        this.mOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

        this.mSaleNum.setText("月销: " + data.monthSales);

        // "0", "" and a missing amount hide the coupon area while keeping its space (INVISIBLE).
        if ("0".equals(data.couponAmount) || TextUtils.isEmpty(data.couponAmount)) {
            mQuanArea.setVisibility(View.INVISIBLE);
        } else {
            mQuanArea.setVisibility(View.VISIBLE);
            mQuanPrice.setText("券" + PriceUtils.format(data.couponAmount) + "元");
        }

        // shopType must not be null here, since equals is called on it. "0" gets the Taobao icon
        // and a good-rate line, and any other value gets the Tmall icon and a score line.
        if (data.shopType.equals("0")) {
            mTmallPic.setBackgroundResource(R.mipmap.icon_detail_taobao);

            if (TextUtils.isEmpty(data.goodRate)) {
                mCent.setVisibility(View.INVISIBLE);
            } else {
                mCent.setVisibility(View.VISIBLE);
                // "%%" prints a literal percent sign after the formatted rate.
                mCent.setText(String.format(Locale.getDefault(), "好评率：%s%%", PriceUtils.format(data.goodRate)));
            }
        } else {
            if (TextUtils.isEmpty(data.score)) {
                mCent.setVisibility(View.INVISIBLE);
            } else {
                mCent.setText(String.format(Locale.getDefault(), "评分：%s", PriceUtils.format(data.score)));
                mCent.setVisibility(View.VISIBLE);
            }

            mTmallPic.setBackgroundResource(R.mipmap.icon_detail_tmall);
        }

        // The default text is written back into the product itself, so sharing later uses it as
        // the description.
        if (TextUtils.isEmpty(data.description)) {
            data.description = "优质好货，精选推荐，数量有限，抢到就是赚到！\n";
        }

        this.mProDesc.setText(data.description);

        // Nadou is hidden first and shown again only by the top-agent callback below, so a
        // previous product's amount never stays visible.
        mLinearNadou.setVisibility(GONE);
        mImageNadouGold.setVisibility(GONE);

        // The shop brief needs a non-empty shop name and both badge flags present; otherwise it is
        // hidden, which also removes its height from the scroll thresholds.
        if (data.shopName == null || data.goldSellerFlag == null || data.tmallHomeFlag == null || TextUtils.isEmpty(data.shopName)) {
            mRelativeShop.setVisibility(GONE);
        } else {
            mRelativeShop.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(data.shopName)) {
                mTextShopName.setText(data.shopName);
            }

            // Without a logo URL, shopType "1" gets the Tmall avatar and any other type gets the
            // Taobao one.
            if (!TextUtils.isEmpty(data.shopLogo)) {
                GlideHelper.loadImage(getContext(), data.shopLogo, mImageShopHead, 0);
            } else {
                if ("1".equals(data.shopType)) {
                    mImageShopHead.setImageResource(R.mipmap.tmall_avatar_normal);
                } else {

                    mImageShopHead.setImageResource(R.mipmap.taobao_avatar_normal);

                }
            }

            // A gold seller wins over the Tmall badge, which is shown for a Tmall home flag or
            // shopType "1".
            if ("1".equals(data.goldSellerFlag)) {
                mImageShopGold.setVisibility(VISIBLE);
                mImageShopGold.setImageResource(R.mipmap.icon_gold_shop);
            } else if ("1".equals(data.tmallHomeFlag) || "1".equals(data.shopType)) {
                mImageShopGold.setVisibility(VISIBLE);
                mImageShopGold.setImageResource(R.mipmap.icon_tmall_home);
            } else {
                mImageShopGold.setVisibility(GONE);
            }

            // The credit icon is shown only for shopType "0" with a non-empty icon URL.
            if ("0".equals(data.shopType) && data.creditLevelIcon != null && !TextUtils.isEmpty(data.creditLevelIcon)) {
                mImageCredit.setVisibility(VISIBLE);
                GlideHelper.loadImage(getContext(), data.creditLevelIcon, mImageCredit);
            } else {
                mImageCredit.setVisibility(GONE);
            }

            // "0.00", "" and a missing score show "--". Any other value must parse as a double and
            // is shown with one decimal, for example "4.76" becomes "4.8". A non-numeric value
            // throws NumberFormatException.
            if (TextUtils.isEmpty(data.descScore) || "0.00".equals(data.descScore)) {
                mTextGoodsDescribe.setText("宝贝描述  --");
            } else {
                String strGoodsDescribe = String.format(Locale.getDefault(), "宝贝描述  %.1f", Double.valueOf(data.descScore));
                mTextGoodsDescribe.setText(strGoodsDescribe);
            }

            if (TextUtils.isEmpty(data.serviceScore) || "0.00".equals(data.serviceScore)) {
                mTextShopService.setText("卖家服务  --");
            } else {
                String strShopService = String.format(Locale.getDefault(), "卖家服务  %.1f", Double.valueOf(data.serviceScore));
                mTextShopService.setText(strShopService);
            }

            if (TextUtils.isEmpty(data.logisticsScore) || "0.00".equals(data.logisticsScore)) {
                mTextLogistics.setText("物流服务  --");
            } else {
                String strLogistics = String.format(Locale.getDefault(), "物流服务  %.1f", Double.valueOf(data.logisticsScore));
                mTextLogistics.setText(strLogistics);
            }

            // A gap of zero or more, or a missing one, shows the high icon, and only a negative
            // gap shows the low one. Other gap strings must parse as doubles.
            if (TextUtils.isEmpty(data.descScoreGap) || Double.parseDouble(data.descScoreGap) >= 0) {
                mImageGoodsDescribe.setImageResource(R.mipmap.icon_shop_high);
            } else {
                mImageGoodsDescribe.setImageResource(R.mipmap.icon_shop_low);
            }
            if (TextUtils.isEmpty(data.serviceScoreGap) || Double.parseDouble(data.serviceScoreGap) >= 0) {
                mImageShopService.setImageResource(R.mipmap.icon_shop_high);
            } else {
                mImageShopService.setImageResource(R.mipmap.icon_shop_low);
            }
            if (TextUtils.isEmpty(data.logisticsScoreGap) || Double.parseDouble(data.logisticsScoreGap) >= 0) {
                mImageLogistics.setImageResource(R.mipmap.icon_shop_high);
            } else {
                mImageLogistics.setImageResource(R.mipmap.icon_shop_low);
            }
        }

        //只有当总代理才显示拿豆
        if (AccountManager.getInstance().isTopAgent()) {
            // No dialog and no forced refresh: if the click link is already known the callback
            // runs at once with the nadou stored earlier, otherwise only after the request returns
            // for this same product.
            getPrivilegeInfo(false, false, new ICallBack() {
                @Override
                public void CallBack() {

                    // An empty nadou leaves both nadou views hidden.
                    if (!TextUtils.isEmpty(mData.nadou)) {
                        mLinearNadou.setVisibility(VISIBLE);
                        mImageNadouGold.setVisibility(VISIBLE);
                        String nadouText = String.format(Locale.getDefault(), "%s 拿豆", mData.nadou);
                        mNaDou.setText(nadouText);
                    }
                }
            });
        } else {
            mLinearNadou.setVisibility(GONE);
            mImageNadouGold.setVisibility(GONE);
        }

        return true;
    }

    private void hideShareView() {
        // hide is called only while the share view is visible, so this is a no-op otherwise.
        if (mViewCropShareProduct != null && mViewCropShareProduct.getVisibility() == View.VISIBLE) {
            mViewCropShareProduct.hide();
        }
    }

    /**
     * Consumes the back press only while the share view is open. The image list is cleared only
     * when the back press leaves the page, since a later share on the page still reads it.
     */
    @Override
    public boolean onBackPressed() {
        if (mViewCropShareProduct != null && mViewCropShareProduct.getVisibility() == View.VISIBLE) {
            hideShareView();
            return true;
        }

        if (mListImage != null) {
            mListImage = null;
        }

        return false;
    }

    /**
     * Continuation for getPrivilegeInfo. It runs on the UI thread, either right away or after the
     * privilege request returns.
     */
    interface ICallBack {
        void CallBack();
    }
}
