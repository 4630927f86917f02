/*
 * A mutable holder for a shop's name, URL, logo, description, title, rating, location and phone.
 * Every value is a String stored as given with no validation, and stays null until its setter is
 * called.
 */
package com.zenrarex.naquan.model;

public class ShopInfo {

    private String shopName;
    private String shopUrl;
    private String logo;
    private String desc;
    private String title;
    /**
     * The rating is kept as text, so any comparison or sorting needs it parsed first.
     */
    private String rating;
    private String location;
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
