package com.zenrarex.naquan.utils;

import android.content.Context;

import com.zenrarex.naquan.account.TaskExecutor;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: the internal and external cache folders, which also hold Glide's disk cache.
 */
public class CacheUtils {

    private static long sMaxCacheBytes;

    /**
     * Remembers the limit and, on the IO thread, clears the cache when it is already larger than
     * maxSizeMb megabytes.
     */
    public static void init(final Context context, int maxSizeMb) {
        sMaxCacheBytes = maxSizeMb * 1024L * 1024L;
        TaskExecutor.runOnIoThread(new Runnable() {
            @Override
            public void run() {
                if (getCacheBytes(context) > sMaxCacheBytes) {
                    clearCache(context);
                }
            }
        });
    }

    /**
     * The cache size as text, for example "0KB", "512KB" or "1.50MB".
     */
    public static String getCacheSize(Context context) throws Exception {
        return formatSize(getCacheBytes(context));
    }

    /**
     * Deletes everything inside the cache folders. The folders themselves stay.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getCacheBytes(Context context) {
        return folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    private static String formatSize(long bytes) {
        long kb = bytes / 1024;
        if (kb < 1024) {
            return kb + "KB";
        }
        double mb = bytes / (1024.0 * 1024.0);
        if (mb < 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", mb);
        }
        return String.format(Locale.getDefault(), "%.2fGB", mb / 1024.0);
    }
}
