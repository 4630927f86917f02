package com.zenrarex.naquan.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zenrarex.naquan.utils.DrawBitmapUtils;
import com.zenrarex.naquan.utils.LogUtils;
import com.zenrarex.naquan.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands text and pictures to WeChat, WeChat Moments or QQ through the system share intents. Each
 * method starts the target app in a new task, so any Context will do. A missing app only shows a
 * toast.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";

    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_QQ = "com.tencent.mobileqq";
    public static final String CLASS_WECHAT_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    // Moments reads its caption from this extra
    private static final String EXTRA_WECHAT_DESCRIPTION = "Kdescription";

    /**
     * Sends the text to a WeChat chat.
     */
    public static void shareWechat(Context context, String text) {
        Intent intent = textIntent(text);
        intent.setPackage(PACKAGE_WECHAT);
        start(context, intent, "未安装微信");
    }

    /**
     * Sends the text to a QQ chat.
     */
    public static void shareQq(Context context, String text) {
        Intent intent = textIntent(text);
        intent.setPackage(PACKAGE_QQ);
        start(context, intent, "未安装QQ");
    }

    /**
     * Posts the picture with the text as caption to WeChat Moments, which does not accept text
     * alone. The picture is saved to a file first.
     */
    public static void shareMoments(Context context, Bitmap thumb, String text) {
        ArrayList<Uri> images = new ArrayList<>();
        try {
            File file = new File(DrawBitmapUtils.getShareDir(context), "share_app.jpg");
            DrawBitmapUtils.saveBitmap(thumb, file);
            images.add(Uri.fromFile(file));
        } catch (Exception e) {
            LogUtils.e(e);
            ToastUtils.getInstance().show("图片保存失败");
            return;
        }
        shareMoments(context, text, images);
    }

    /**
     * Sends the pictures, and the text where WeChat keeps it, to a WeChat chat.
     */
    public static void shareWechat(Context context, String text, ArrayList<Uri> images) {
        Intent intent = imagesIntent(text, images);
        intent.setPackage(PACKAGE_WECHAT);
        start(context, intent, "未安装微信");
    }

    /**
     * Sends the pictures and the text to a QQ chat.
     */
    public static void shareQq(Context context, String text, ArrayList<Uri> images) {
        Intent intent = imagesIntent(text, images);
        intent.setPackage(PACKAGE_QQ);
        start(context, intent, "未安装QQ");
    }

    /**
     * Posts the pictures to WeChat Moments with the text as caption.
     */
    public static void shareMoments(Context context, String text, ArrayList<Uri> images) {
        Intent intent = imagesIntent(text, images);
        intent.putExtra(EXTRA_WECHAT_DESCRIPTION, text);
        intent.setComponent(new ComponentName(PACKAGE_WECHAT, CLASS_WECHAT_TIMELINE));
        start(context, intent, "未安装微信");
    }

    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * ACTION_SEND for one picture, ACTION_SEND_MULTIPLE for several.
     */
    private static Intent imagesIntent(String text, ArrayList<Uri> images) {
        Intent intent;
        if (images.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private static void start(Context context, Intent intent, String missingAppMsg) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w(TAG, "no activity for " + intent);
            ToastUtils.getInstance().show(missingAppMsg);
        }
    }
}
