/*
 * Holds the two data types the product and coupon calls fill. ProductInfo is one product: its
 * prices, coupon, shop scores and, once requested, the user's privilege links. CouponInfo holds
 * the links returned for one product. Every field is public and set directly by the code that
 * reads the server's answer, with no checks, so any field may be null or empty. ProductInfo moves
 * between activities as a Parcelable, and its parcel constructor must read the fields in exactly
 * the order writeToParcel writes them. CouponInfo is not Parcelable; its three fields mirror the
 * last three fields of ProductInfo.
 */
package com.zenrarex.naquan.API;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Data types of the product and coupon calls. Every value is kept as the text the server sends.
 */
public class AliDef {

    /**
     * One product. ProductQuery.parseProducts and SearchApi.searchItems fill it; the detail page
     * reads it and adds the privilege links. Parcelable so CreateShareActivity gets it in an Intent.
     */
    public static class ProductInfo implements Parcelable {
        public String id;
        public String index;
        public String itemId;
        public String itemUrl;
        public String title;
        public String description;
        public String picUrl;
        /** Extra pictures ("pdtpicmlt"); the detail page shows them in the banner. */
        public List<String> imageList;
        /** Price before the coupon. */
        public String orgPrice;
        /** Price after the coupon. */
        public String finalPrice;
        public String buyPrice;
        public String monthSales;
        /** "0" Taobao, "1" Tmall. */
        public String shopType;
        public String productMian;
        public String category;
        public String commissionRate;
        public String commissionIncome;
        public String couponAmount;
        public String couponLeft;
        public String couponTotal;
        public String couponStart;
        public String couponEnd;
        public String couponAddress;
        public String couponDesc;
        public String score;
        public String goodRate;
        public String xorId;
        public String promoInfo;

        public String shopName;
        public String shopLogo;
        public String shopJiyoujia;
        public String shopQuanqiugou;
        public String creditLevelIcon;
        public String goldSellerFlag;
        public String tmallHomeFlag;
        public String descScore;
        public String descScoreGap;
        public String serviceScore;
        public String serviceScoreGap;
        public String logisticsScore;
        public String logisticsScoreGap;

        /** Filled from SAPI.requestPrivilege. */
        public String clickUrl;
        /**
         * Set, like nadou below, from the same CouponInfo as clickUrl; null on a new instance
         * until then.
         */
        public String shareUrl;
        public String nadou;

        /**
         * Leaves every field null; callers set the public fields directly after construction.
         */
        public ProductInfo() {
        }

        /**
         * Reads the 44 values back in the exact order writeToParcel wrote them. Parcel keeps no
         * field names, so one read out of place shifts every later field onto the wrong value. A
         * null imageList comes back null, because writeStringList records it with a length of -1.
         */
        protected ProductInfo(Parcel in) {
            id = in.readString();
            index = in.readString();
            itemId = in.readString();
            itemUrl = in.readString();
            title = in.readString();
            description = in.readString();
            picUrl = in.readString();
            imageList = in.createStringArrayList();
            orgPrice = in.readString();
            finalPrice = in.readString();
            buyPrice = in.readString();
            monthSales = in.readString();
            shopType = in.readString();
            productMian = in.readString();
            category = in.readString();
            commissionRate = in.readString();
            commissionIncome = in.readString();
            couponAmount = in.readString();
            couponLeft = in.readString();
            couponTotal = in.readString();
            couponStart = in.readString();
            couponEnd = in.readString();
            couponAddress = in.readString();
            couponDesc = in.readString();
            score = in.readString();
            goodRate = in.readString();
            xorId = in.readString();
            promoInfo = in.readString();
            shopName = in.readString();
            shopLogo = in.readString();
            shopJiyoujia = in.readString();
            shopQuanqiugou = in.readString();
            creditLevelIcon = in.readString();
            goldSellerFlag = in.readString();
            tmallHomeFlag = in.readString();
            descScore = in.readString();
            descScoreGap = in.readString();
            serviceScore = in.readString();
            serviceScoreGap = in.readString();
            logisticsScore = in.readString();
            logisticsScoreGap = in.readString();
            clickUrl = in.readString();
            shareUrl = in.readString();
            nadou = in.readString();
        }

        /**
         * Writes 43 strings and the picture list. A new field must go at the same position here
         * and in the parcel constructor, or the two stop matching and the product arrives
         * scrambled.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(index);
            dest.writeString(itemId);
            dest.writeString(itemUrl);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(picUrl);
            dest.writeStringList(imageList);
            dest.writeString(orgPrice);
            dest.writeString(finalPrice);
            dest.writeString(buyPrice);
            dest.writeString(monthSales);
            dest.writeString(shopType);
            dest.writeString(productMian);
            dest.writeString(category);
            dest.writeString(commissionRate);
            dest.writeString(commissionIncome);
            dest.writeString(couponAmount);
            dest.writeString(couponLeft);
            dest.writeString(couponTotal);
            dest.writeString(couponStart);
            dest.writeString(couponEnd);
            dest.writeString(couponAddress);
            dest.writeString(couponDesc);
            dest.writeString(score);
            dest.writeString(goodRate);
            dest.writeString(xorId);
            dest.writeString(promoInfo);
            dest.writeString(shopName);
            dest.writeString(shopLogo);
            dest.writeString(shopJiyoujia);
            dest.writeString(shopQuanqiugou);
            dest.writeString(creditLevelIcon);
            dest.writeString(goldSellerFlag);
            dest.writeString(tmallHomeFlag);
            dest.writeString(descScore);
            dest.writeString(descScoreGap);
            dest.writeString(serviceScore);
            dest.writeString(serviceScoreGap);
            dest.writeString(logisticsScore);
            dest.writeString(logisticsScoreGap);
            dest.writeString(clickUrl);
            dest.writeString(shareUrl);
            dest.writeString(nadou);
        }

        /**
         * 0 because nothing written here is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android finds this public static final field by the name CREATOR to rebuild a
         * ProductInfo from an Intent. newArray is used when an array of products is unparcelled.
         */
        public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
            @Override
            public ProductInfo createFromParcel(Parcel in) {
                return new ProductInfo(in);
            }

            @Override
            public ProductInfo[] newArray(int size) {
                return new ProductInfo[size];
            }
        };
    }

    /**
     * The privilege links of one product for the signed-in user: the link that opens the item with
     * the coupon, the short link to share, and the nadou an agent earns (empty for other users).
     */
    public static class CouponInfo {
        /**
         * SAPI.requestPrivilege sets these from the clickurl, shareurl and nadou keys of the
         * answer's data. optString turns a missing key into an empty string rather than null.
         */
        public String clickUrl;
        public String shareUrl;
        public String nadou;
    }
}
