// Stand-in for the ConvenientBanner library's page holder
// (com.bigkoo.convenientbanner.holder.Holder).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds the view of one banner page and binds its data.
 */
public interface Holder<T> {

    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
