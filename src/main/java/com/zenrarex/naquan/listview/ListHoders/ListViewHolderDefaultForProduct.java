/*
 * Fills a product row from an AliDef.ProductInfo. The constructor looks up the row's views once
 * and strikes through the original price. bind writes the picture, title, prices, monthly sales
 * and coupon tag, and onClick hands the stored product to ViewNavigator. The static Factory
 * inflates item_product and wraps it in this holder for CombinList. onClick sends whatever bind
 * stored last, so a tap only opens a product once bind has run.
 */
package com.zenrarex.naquan.listview.ListHoders;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.account.ViewNavigator;
import com.zenrarex.naquan.listview.CombinList;
import com.zenrarex.naquan.utils.GlideHelper;
import com.zenrarex.naquan.utils.ImageUrlUtils;
import com.zenrarex.naquan.utils.PriceUtils;

/**
 * One product row, shared by every product list. A tap opens the product's detail page.
 */
public class ListViewHolderDefaultForProduct extends CombinList.Holder implements View.OnClickListener {

    private ImageView mPic;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mOrgPrice;
    private TextView mSale;
    private TextView mCoupon;
    /**
     * Kept by bind for onClick, so a reused row always opens the product it shows now.
     */
    private AliDef.ProductInfo mProduct;

    public ListViewHolderDefaultForProduct(View itemView) {
        super(itemView);
        mPic = itemView.findViewById(R.id.img_product_item_pic);
        mTitle = itemView.findViewById(R.id.txt_product_item_title);
        mPrice = itemView.findViewById(R.id.txt_product_item_price);
        mOrgPrice = itemView.findViewById(R.id.txt_product_item_org_price);
        // setFlags replaces every paint flag, so anti-aliasing is listed beside the strike-through
        // to keep the text smooth.
        mOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mSale = itemView.findViewById(R.id.txt_product_item_sale);
        mCoupon = itemView.findViewById(R.id.txt_product_item_coupon);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Object item) {
        // The item must be a ProductInfo, or this cast throws ClassCastException.
        mProduct = (AliDef.ProductInfo) item;
        GlideHelper.loadImage(itemView.getContext(), ImageUrlUtils.formatUrl(mProduct.picUrl), mPic,
                R.mipmap.ic_loading_large);
        mTitle.setText(mProduct.title);
        mPrice.setText("券后价 ¥" + PriceUtils.format(mProduct.finalPrice));
        mOrgPrice.setText("¥" + PriceUtils.format(mProduct.orgPrice));
        mSale.setText("月销 " + mProduct.monthSales);
        // No coupon, or a coupon worth "0", hides the coupon tag.
        if (TextUtils.isEmpty(mProduct.couponAmount) || "0".equals(mProduct.couponAmount)) {
            mCoupon.setVisibility(View.GONE);
        } else {
            // Set back to visible because a recycled row may have hidden the tag for an earlier
            // product.
            mCoupon.setVisibility(View.VISIBLE);
            mCoupon.setText("券" + PriceUtils.format(mProduct.couponAmount) + "元");
        }
    }

    @Override
    public void onClick(View v) {
        ViewNavigator.getInstance().showDetailsView(mProduct);
    }

    public static class Factory implements CombinList.IHolderFactory {
        @Override
        public CombinList.Holder createHolder(ViewGroup parent) {
            // attachToRoot is false so the parent's layout params apply while the list itself adds
            // the row.
            return new ListViewHolderDefaultForProduct(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_product, parent, false));
        }
    }
}
