package com.zenrarex.naquan.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zenrarex.naquan.API.AliDef;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.data.RankedItem;
import com.zenrarex.naquan.share.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The work behind the create-share page: remembers whether the share text uses the template,
 * turns the selected pictures into files, and hands files and text to the share targets.
 */
public class GoodsShareUtils {
    private static final String KEY_SHOW_TEMPLATE = "key_share_show_template";

    private static GoodsShareUtils sInstance;

    private final Context mContext;

    private GoodsShareUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoodsShareUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoodsShareUtils(context);
        }
        return sInstance;
    }

    /**
     * Whether the share text uses the full template. True until the switch is turned off.
     */
    public boolean isTemplateEnabled() {
        return PrefsUtils.getBoolean(KEY_SHOW_TEMPLATE, true);
    }

    public void setTemplateEnabled(boolean enabled) {
        PrefsUtils.putBoolean(KEY_SHOW_TEMPLATE, enabled);
    }

    /**
     * Shows the dialog, then in the background downloads the selected pictures and saves them as
     * share files. The first selected picture is combined with the QR code into the share
     * picture (the band with the QR code alone when it cannot be loaded); the others are saved as
     * they are, or left out when they cannot be loaded. callBack runs on the main thread when the
     * files are ready. On failure the dialog is dismissed and a toast shown instead.
     */
    public void prepareShare(final AliDef.ProductInfo info, final Bitmap qrCode, final List<RankedItem> list,
                             final Dialog dialog, final DrawBitmapUtils.DrawCallBack callBack) {
        dialog.show();
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < list.size(); i++) {
                        RankedItem item = list.get(i);
                        Bitmap picture = loadPicture(item.getName());
                        if (i == 0) {
                            picture = DrawBitmapUtils.combineBitmap(picture, qrCode, info);
                        }
                        if (picture != null) {
                            DrawBitmapUtils.saveBitmap(picture, getShareFile(item));
                        } else {
                            getShareFile(item).delete();
                        }
                    }
                    TaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.combineSuccess();
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(e);
                    TaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissDialog(dialog);
                            ToastUtils.getInstance().show("图片生成失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * The picture at url, or null when it cannot be loaded.
     */
    private Bitmap loadPicture(String url) {
        try {
            return Glide.with(mContext).load(ImageUrlUtils.formatUrl(url)).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    /**
     * Shares the prepared pictures to a WeChat chat. WeChat drops text sent with pictures, so the
     * text is also put on the clipboard for the user to paste.
     */
    public void shareToWechat(EditText editText, List<RankedItem> list, Dialog dialog) {
        ShareHelper.shareWechat(mContext, copyForShare(editText, dialog), getShareUris(list));
    }

    /**
     * Posts the prepared pictures to WeChat Moments, with the text as caption and on the
     * clipboard.
     */
    public void shareToMoments(EditText editText, List<RankedItem> list, Dialog dialog) {
        ShareHelper.shareMoments(mContext, copyForShare(editText, dialog), getShareUris(list));
    }

    /**
     * Shares the prepared pictures and the text to a QQ chat.
     */
    public void shareToQq(EditText editText, List<RankedItem> list, Dialog dialog) {
        ShareHelper.shareQq(mContext, copyForShare(editText, dialog), getShareUris(list));
    }

    /**
     * The text to share: put on the clipboard and told, after the preparing dialog is closed.
     */
    private String copyForShare(EditText editText, Dialog dialog) {
        String text = editText.getText().toString();
        copyToClipboard(text);
        DialogUtils.dismissDialog(dialog);
        ToastUtils.getInstance().show("文案已复制，粘贴即可");
        return text;
    }

    /**
     * Puts the text box's content on the clipboard.
     */
    public void copyText(EditText editText) {
        copyToClipboard(editText.getText().toString());
        ToastUtils.getInstance().show("复制成功");
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
    }

    /**
     * One file per picture, named after its position in the product's picture list.
     */
    private File getShareFile(RankedItem item) {
        return new File(DrawBitmapUtils.getShareDir(mContext), "share_" + item.getRank() + ".jpg");
    }

    private ArrayList<Uri> getShareUris(List<RankedItem> list) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (RankedItem item : list) {
            File file = getShareFile(item);
            if (file.exists()) {
                uris.add(Uri.fromFile(file));
            }
        }
        return uris;
    }
}
