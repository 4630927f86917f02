/*
 * A plain holder for an account's name, account string and phone. There is no validation, and each
 * field stays null until set.
 */
package com.zenrarex.naquan.model;

public class AccountInfo {

    private String name;
    private String account;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
