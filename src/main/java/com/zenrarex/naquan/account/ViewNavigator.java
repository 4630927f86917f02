/*
 * Forwards navigation requests from anywhere in the app to one IChangeViewDelegate, held by a
 * lazily created singleton. Each show or change method passes its argument unchanged to the
 * matching delegate callback. Any call made while no delegate is set is dropped without error.
 */
package com.zenrarex.naquan.account;

import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.i.IChangeViewDelegate;
import com.zenrarex.naquan.views.ViewShareLink;

public class ViewNavigator {
    private static ViewNavigator instance = null;
    /**
     * Only one delegate at a time: setDelegate replaces the previous one, and passing null turns
     * forwarding off.
     */
    private IChangeViewDelegate delegate = null;

    public static ViewNavigator getInstance() {
        if (instance == null) {
            instance = new ViewNavigator();
        }
        return instance;
    }

    public void setDelegate(IChangeViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void showShareLinkView(ViewShareLink.ShareLinkInfo shareLinkInfo) {
        if (this.delegate != null) {
            this.delegate.onShowShareLinkView(shareLinkInfo);
        }
    }

    /**
     * The id is passed through as is; this class gives it no meaning.
     */
    public void changeView(int id) {
        if (this.delegate != null) {
            this.delegate.onChangeView(id);
        }
    }

    public void showLastView() {
        if (this.delegate != null) {
            this.delegate.onShowLastView();
        }
    }

    public void showDetailsView(AliDef.ProductInfo productInfo) {
        if (this.delegate != null) {
            this.delegate.onShowDetailsView(productInfo);
        }
    }

    public void showProductCategorySingle(Object object) {
        if (this.delegate != null) {
            this.delegate.onShowProductCategorySingle(object);
        }
    }

    public void showProductCategoryMult(Object object) {
        if (this.delegate != null) {
            this.delegate.onShowProductCategoryMult(object);
        }
    }

    public void showResetPassword(String phone) {
        if (this.delegate != null) {
            this.delegate.onShowResetPassword(phone);
        }
    }

    public void showSettingsSubView(int tag) {
        if (this.delegate != null) {
            this.delegate.onShowSettingsSubView(tag);
        }
    }

    public void showLoginSucceed() {
        if (this.delegate != null) {
            this.delegate.onShowLoginSucceed();
        }
    }

    public void showLoginView() {
        if (this.delegate != null) {
            this.delegate.onShowLoginView();
        }
    }
    
    /**
     * force is passed through unchanged; AccountManager passes false after a successful login.
     */
    public void refreshHomePageView(boolean force) {
        if (this.delegate != null) {
            this.delegate.onRefreshHomePageView(force);
        }
    }

}
