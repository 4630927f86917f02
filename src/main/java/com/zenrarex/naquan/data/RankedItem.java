/*
 * Pairs a name with an integer rank and orders items by ascending rank, so sorting a list of them
 * puts the lowest rank first.
 */
package com.zenrarex.naquan.data;

/**
 * 带名称和排序值的实体，实现 Comparable，按排序值比较。
 */
public class RankedItem implements Comparable {
    private String name;
    private int rank;

    @Override
    public int compareTo(Object obj) {
        // The cast means that comparing with anything other than a RankedItem throws
        // ClassCastException.
        return compareRank((RankedItem) obj);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * 简单的排名比较。
     */
    public int compareRank(RankedItem other) {
        // Returns the difference of the ranks; for ranks 3 and 5 the result is -2, so this item
        // sorts first.
        return this.getRank() - other.getRank();
    }
}
