package com.zenrarex.naquan.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.model.ItemInfo;
import com.zenrarex.naquan.utils.GlideHelper;
import com.zenrarex.naquan.utils.ImageUrlUtils;
import com.zenrarex.naquan.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotion dialogs shown after start-up. The list comes from SAPI.fetchDialogs as
 * [{"title":"…","pic":"http://…","url":"http://…"}].
 */
public class DialogManager {
    private static final String TAG = "DialogManager";

    private static DialogManager sInstance;

    public static synchronized DialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialogManager();
        }
        return sInstance;
    }

    /**
     * Fetches and parses the dialog list on the calling thread, which must not be the main one.
     * The callback gets the list (possibly empty), or an error message when the server returns
     * nothing or text that is not a JSON array.
     */
    public void fetchDialogs(DialogCallback callback) {
        String json = SAPI.fetchDialogs();
        if (TextUtils.isEmpty(json)) {
            callback.onDialogError("no dialog data");
            return;
        }
        List<ItemInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ItemInfo item = new ItemInfo();
                item.setItemTitle(obj.optString("title"));
                item.setPicUrl(obj.optString("pic"));
                item.setDetailUrl(obj.optString("url"));
                list.add(item);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            callback.onDialogError("bad dialog data: " + e.getMessage());
            return;
        }
        callback.onDialogList(list);
    }

    /**
     * Shows one dialog per item, on the main thread. Each has the item's title and picture; a tap
     * on the picture or on "查看" opens the item's url in the browser and closes the dialog.
     */
    public void showDialogs(List<ItemInfo> list, Activity activity) {
        for (ItemInfo item : list) {
            showDialog(item, activity);
        }
    }

    private void showDialog(final ItemInfo item, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(item.getItemTitle())) {
            builder.setTitle(item.getItemTitle());
        }
        ImageView imageView = null;
        if (!TextUtils.isEmpty(item.getPicUrl())) {
            imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            builder.setView(imageView);
        }
        builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUrl(activity, item.getDetailUrl());
            }
        });
        builder.setNegativeButton("关闭", null);
        builder.setCancelable(true);

        final Dialog dialog = builder.create();
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(activity, item.getDetailUrl());
                    dialog.dismiss();
                }
            });
            GlideHelper.loadImage(activity, ImageUrlUtils.formatUrl(item.getPicUrl()), imageView);
        }
        dialog.show();
    }

    private void openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ImageUrlUtils.formatUrl(url))));
        } catch (ActivityNotFoundException e) {
            LogUtils.w(TAG, "no browser for " + url);
        }
    }

    /**
     * Receives the result of fetchDialogs(DialogCallback), on the thread that called it.
     */
    public abstract static class DialogCallback {
        public abstract void onDialogList(List<ItemInfo> list);

        public abstract void onDialogError(String errorMsg);
    }
}
