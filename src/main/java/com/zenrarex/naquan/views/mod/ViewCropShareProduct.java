package com.zenrarex.naquan.views.mod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrarex.naquan.R;

/**
 * Overlay laid over the product detail page while a product share is open. It starts hidden; a
 * tap on its dimmed background closes it, as does ViewProductSubDetails through hide().
 */
public class ViewCropShareProduct extends RelativeLayout implements View.OnClickListener {

    public ViewCropShareProduct(Context context) {
        this(context, null);
    }

    public ViewCropShareProduct(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_crop_share_product, this);
        findViewById(R.id.view_crop_share_mask).setOnClickListener(this);
        setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_crop_share_mask:
                hide();
                break;
        }
    }
}
