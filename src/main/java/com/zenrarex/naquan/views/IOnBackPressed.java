package com.zenrarex.naquan.views;

/**
 * Implemented by the views MainActivity hosts, so the view on top can consume a back press
 * before the activity pops it.
 */
public interface IOnBackPressed {

    /**
     * Returns true when the view handled the back press itself.
     */
    boolean onBackPressed();
}
