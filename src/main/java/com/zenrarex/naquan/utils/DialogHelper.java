package com.zenrarex.naquan.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Builds plain AlertDialogs. The dialog is returned unshown; callers call show().
 */
public class DialogHelper {

    /**
     * One-button dialog. An empty or null title leaves the dialog without a title bar, and iconId
     * is used only when positive (callers pass -1 for none).
     */
    public static Dialog createDialog(Context context, String title, String message, String positiveText,
                                      DialogInterface.OnClickListener positiveListener,
                                      int iconId, boolean cancelable) {
        AlertDialog.Builder builder = newBuilder(context, title, message, iconId, cancelable);
        builder.setPositiveButton(positiveText, positiveListener);
        return builder.create();
    }

    /**
     * Two-button dialog, otherwise as the one-button form.
     */
    public static Dialog createDialog(Context context, String title, String message, String positiveText,
                                      String negativeText,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener,
                                      int iconId, boolean cancelable) {
        AlertDialog.Builder builder = newBuilder(context, title, message, iconId, cancelable);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    private static AlertDialog.Builder newBuilder(Context context, String title, String message,
                                                  int iconId, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        return builder;
    }
}
