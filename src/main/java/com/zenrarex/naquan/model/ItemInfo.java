/*
 * A mutable holder for the details of one listed product: title, links, seller, prices, sales,
 * coupon data, commission and shop tag. Every value is stored as a String with no parsing or
 * validation, so numeric fields must be parsed by whoever reads them. Each field stays null until
 * its setter is called. No setter updates another field, so related values such as price, coupon
 * amount and final price are only consistent if the code that fills them keeps them so.
 */
package com.zenrarex.naquan.model;

public class ItemInfo {

    /**
     * Carries free-form extra data. Nothing in this class reads or interprets it.
     */
    private String extra;
    private String itemTitle;
    private String picUrl;
    private String detailUrl;
    private String sellerName;
    private String sellerUrl;
    /**
     * Kept as text, so any formatting, such as the number of decimals, is decided by the code that
     * sets it.
     */
    private String price;
    /**
     * Stored separately from price and couponAmount. Whoever fills it must compute the discounted
     * value, because nothing here derives it.
     */
    private String finalPrice;
    private String userType;
    private String sales;
    private String couponInfo;
    private String couponUrl;
    private String commission;
    /**
     * Holds the coupon amount as text. couponLeft and couponRemark next to it are likewise plain
     * strings with no range checks.
     */
    private String couponAmount;
    private String couponLeft;
    private String couponRemark;
    /**
     * itemUrl is a separate field from detailUrl, and neither setter touches the other, so both
     * must be filled if both are used.
     */
    private String itemUrl;
    private String shopTag;

    public String getShopTag() {
        return shopTag;
    }

    public void setShopTag(String shopTag) {
        this.shopTag = shopTag;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getCouponLeft() {
        return couponLeft;
    }

    public void setCouponLeft(String couponLeft) {
        this.couponLeft = couponLeft;
    }

    public String getCouponRemark() {
        return couponRemark;
    }

    public void setCouponRemark(String couponRemark) {
        this.couponRemark = couponRemark;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerUrl() {
        return sellerUrl;
    }

    public void setSellerUrl(String sellerUrl) {
        this.sellerUrl = sellerUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }
}
