package com.zenrarex.naquan.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image loading through Glide. Every call must run on the main thread.
 */
public class GlideHelper {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * placeholderId 0 means no placeholder; it is also shown when the load fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholderId) {
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        if (placeholderId != 0) {
            request.placeholder(placeholderId).error(placeholderId);
        }
        request.into(imageView);
    }

    /**
     * For the long pictures of the details page. The drawable the view holds now stays as the
     * placeholder, the picture is not faded in, and the original file is kept in the disk cache.
     */
    public static void loadDetailImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(imageView.getDrawable())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }
}
