package com.zenrarex.naquan.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenrarex.naquan.NqApp;

/**
 * Shows toasts with the application context. show may be called from any thread: off the main
 * thread the toast is posted to it.
 */
public class ToastUtils {
    private static ToastUtils sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ToastUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ToastUtils();
        }
        return sInstance;
    }

    /**
     * Shows msg as a short toast.
     */
    public void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void show(final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(NqApp.getAppContext(), msg, duration).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NqApp.getAppContext(), msg, duration).show();
                }
            });
        }
    }
}
