/*
 * Each method asks the implementer to show one screen or sub-view, passing the data it needs, such
 * as a product, a username or a category.
 */
package com.zenrarex.naquan.i;

import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.views.ViewShareLink;

/**
 * Receives the navigation requests forwarded by ViewNavigator. MainActivity implements it and
 * swaps its sibling views.
 */
public interface IChangeViewDelegate {

    void onShowShareLinkView(ViewShareLink.ShareLinkInfo shareLinkInfo);

    void onShowLoginView();

    void onChangeView(int viewID);

    void onChangeMainViewSubView(int viewID);

    void onShowDetailsView(AliDef.ProductInfo productItem);

    void onShowResetPassword(String username);

    void onShowLoginSucceed();

    /**
     * Both category methods take Object, so the implementer casts to the type it expects.
     */
    void onShowProductCategorySingle(Object category);

    void onShowProductCategoryMult(Object categoryItem);

    void onShowSettingsSubView(int subViewId);

    void onRefreshHomePageView(boolean refresh);

    void onShowLastView();
}
