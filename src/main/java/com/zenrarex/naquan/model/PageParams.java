/*
 * Bundles the paging and query inputs for a list request: page, URL, total, page size, keyword and
 * sort. All fields are set once in the constructor and have no setters, so a new instance is
 * needed to change any of them.
 */
package com.zenrarex.naquan.model;

public class PageParams {
    private int page;
    private String url;
    private int total;
    private int pageSize;
    private String keyword;
    private String sort;

    public PageParams(int page, String url, int total, int pageSize, String keyword, String sort) {
        this.page = page;
        this.url = url;
        this.total = total;
        this.pageSize = pageSize;
        this.keyword = keyword;
        this.sort = sort;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }


    public String getKeyword() {
        return keyword;
    }

    public String getSort() {
        return sort;
    }
}
