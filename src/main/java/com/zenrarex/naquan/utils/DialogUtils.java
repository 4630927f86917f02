package com.zenrarex.naquan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialogs: a spinner next to a short message. The layout is built in code.
 */
public class DialogUtils {

    /**
     * Creates the loading dialog without showing it. cancelOnTouchOutside lets a tap outside close
     * it; cancelable lets the back key close it.
     */
    public static Dialog createDialog(Context context, String msg, boolean cancelOnTouchOutside, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = DensityUtils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 32),
                DensityUtils.dip2px(context, 32)));

        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    /**
     * Creates the loading dialog and shows it.
     */
    public static Dialog showLoadingDialog(Context context, String msg, boolean cancelOnTouchOutside, boolean cancelable) {
        Dialog dialog = createDialog(context, msg, cancelOnTouchOutside, cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses the dialog if it is showing. A null dialog is ignored, since callers pass a field
     * that may not have been set.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
