package com.zenrarex.naquan.ui.circleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to the largest circle centred in the view. Any
 * drawable works, including the ones Glide sets, because the normal ImageView drawing is masked
 * rather than the bitmap being copied.
 */
public class CircleImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mImagePaint = new Paint();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A picture that is not square fills the circle instead of leaving empty bands, unless the
        // layout asked for another scale type.
        if (getScaleType() == ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float radius = Math.min(width, height) / 2f;

        // The circle goes into the outer layer, then the picture is drawn into an inner layer
        // that is merged with SRC_IN, so only the pixels inside the circle are kept.
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawCircle(width / 2f, height / 2f, radius, mMaskPaint);
        canvas.saveLayer(0, 0, width, height, mImagePaint);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
