package com.zenrarex.naquan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.NqApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws the share picture: the product picture on top and, under it, a white band with the
 * title, the prices and the QR code of the product link. Also saves bitmaps for sharing.
 */
public class DrawBitmapUtils {
    // Width of the share picture in px
    private static final int WIDTH = 750;
    private static final int BAND_HEIGHT = 280;
    private static final int MARGIN = 30;
    private static final int QR_SIZE = 220;

    /**
     * Told when the share pictures are ready.
     */
    public interface DrawCallBack {
        void combineSuccess();
    }

    /**
     * Returns a new WIDTH px wide bitmap: picture scaled to the full width, then the band with
     * the title (at most two lines) and prices on the left and qrCode on the right. A null
     * picture leaves the band alone.
     */
    public static Bitmap combineBitmap(Bitmap picture, Bitmap qrCode, AliDef.ProductInfo info) {
        int pictureHeight = picture == null ? 0 : picture.getHeight() * WIDTH / picture.getWidth();
        Bitmap result = Bitmap.createBitmap(WIDTH, pictureHeight + BAND_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (picture != null) {
            canvas.drawBitmap(picture, null, new Rect(0, 0, WIDTH, pictureHeight), bitmapPaint);
        }

        int qrLeft = WIDTH - MARGIN - QR_SIZE;
        int qrTop = pictureHeight + (BAND_HEIGHT - QR_SIZE) / 2;
        canvas.drawBitmap(qrCode, null, new Rect(qrLeft, qrTop, qrLeft + QR_SIZE, qrTop + QR_SIZE), bitmapPaint);

        int textWidth = qrLeft - 2 * MARGIN;
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        titlePaint.setTextSize(30);
        float y = pictureHeight + MARGIN + 30;
        String title = info.title == null ? "" : info.title;
        int count = titlePaint.breakText(title, true, textWidth, null);
        canvas.drawText(title, 0, count, MARGIN, y, titlePaint);
        if (count < title.length()) {
            String rest = title.substring(count);
            int restCount = titlePaint.breakText(rest, true, textWidth, null);
            if (restCount < rest.length()) {
                // A title longer than two lines ends with "…".
                restCount = titlePaint.breakText(rest, true, textWidth - titlePaint.measureText("…"), null);
                rest = rest.substring(0, restCount) + "…";
                restCount = rest.length();
            }
            y += 42;
            canvas.drawText(rest, 0, restCount, MARGIN, y, titlePaint);
        }

        Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pricePaint.setColor(Color.rgb(0xF4, 0x3B, 0x3B));
        pricePaint.setTextSize(40);
        pricePaint.setFakeBoldText(true);
        y += 80;
        canvas.drawText("券后价 ¥" + PriceUtils.format(info.finalPrice), MARGIN, y, pricePaint);

        Paint orgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        orgPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        orgPaint.setTextSize(26);
        y += 50;
        canvas.drawText("原价 ¥" + PriceUtils.format(info.orgPrice), MARGIN, y, orgPaint);

        return result;
    }

    /**
     * Writes the bitmap as a JPEG file, creating its folder when needed.
     */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Folder for the pictures handed to other apps: the app's image folder, or the external cache
     * folder while NqApp has not created the image folder yet.
     */
    public static File getShareDir(Context context) {
        String path = NqApp.getInstance().getImageDirPath();
        File dir = path != null ? new File(path) : context.getExternalCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
