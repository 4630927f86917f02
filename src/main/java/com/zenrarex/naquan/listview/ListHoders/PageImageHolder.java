package com.zenrarex.naquan.listview.ListHoders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.zenrarex.naquan.R;
import com.zenrarex.naquan.utils.GlideHelper;
import com.zenrarex.naquan.utils.ImageUrlUtils;

/**
 * One page of the product picture banner: a full-size image of a picture url.
 */
public class PageImageHolder implements Holder<String> {

    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    /**
     * The url is formatted like the single main picture of the details page, and the large
     * loading picture shows until it has loaded.
     */
    @Override
    public void updateUI(Context context, int position, String data) {
        GlideHelper.loadImage(context, ImageUrlUtils.formatUrl(data), mImageView, R.mipmap.ic_loading_large);
    }
}
