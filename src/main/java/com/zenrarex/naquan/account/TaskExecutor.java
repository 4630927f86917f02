package com.zenrarex.naquan.account;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's threads: a pool for general background work, one single thread for disk IO, one
 * single thread for network set-up work, and the main thread through a Handler. Several names do
 * the same thing: postToBackground = runBackground = runInBackground = runOnBackground, and
 * runOnMain = runOnMainThread = runOnUi = runOnUiThread.
 *
 * <p>NqApp calls start() before anything else runs. An executor that is missing or shut down is
 * created again on first use, so work queued after stop() still runs.
 */
public class TaskExecutor {

    private static ExecutorService sBackgroundExecutor;
    private static ExecutorService sIoExecutor;
    private static ExecutorService sNetworkExecutor;
    private static Handler sMainHandler;

    /**
     * Creates the executors and the main-thread Handler. Executors that are already running are
     * kept.
     */
    public static synchronized void start() {
        background();
        io();
        network();
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shuts the three executors down. Queued tasks still run; new ones are refused until start()
     * or the next use creates fresh executors.
     */
    public static synchronized void stop() {
        if (sBackgroundExecutor != null) {
            sBackgroundExecutor.shutdown();
            sBackgroundExecutor = null;
        }
        if (sIoExecutor != null) {
            sIoExecutor.shutdown();
            sIoExecutor = null;
        }
        if (sNetworkExecutor != null) {
            sNetworkExecutor.shutdown();
            sNetworkExecutor = null;
        }
    }

    public static void runInBackground(Runnable task) {
        background().execute(task);
    }

    public static void postToBackground(Runnable task) {
        runInBackground(task);
    }

    public static void runBackground(Runnable task) {
        runInBackground(task);
    }

    public static void runOnBackground(Runnable task) {
        runInBackground(task);
    }

    public static void runOnIoThread(Runnable task) {
        io().execute(task);
    }

    public static void runOnNetworkThread(Runnable task) {
        network().execute(task);
    }

    /**
     * Always posts, even when called on the main thread, so the task runs after the current one.
     */
    public static void runOnMainThread(Runnable task) {
        mainHandler().post(task);
    }

    public static void runOnMain(Runnable task) {
        runOnMainThread(task);
    }

    public static void runOnUi(Runnable task) {
        runOnMainThread(task);
    }

    public static void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public static void runDelayed(Runnable task, long delayMillis) {
        mainHandler().postDelayed(task, delayMillis);
    }

    private static synchronized ExecutorService background() {
        if (sBackgroundExecutor == null || sBackgroundExecutor.isShutdown()) {
            sBackgroundExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("nq-background"));
        }
        return sBackgroundExecutor;
    }

    private static synchronized ExecutorService io() {
        if (sIoExecutor == null || sIoExecutor.isShutdown()) {
            sIoExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("nq-io"));
        }
        return sIoExecutor;
    }

    private static synchronized ExecutorService network() {
        if (sNetworkExecutor == null || sNetworkExecutor.isShutdown()) {
            sNetworkExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("nq-network"));
        }
        return sNetworkExecutor;
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Names the threads after their executor. They are daemon threads, so they never keep the
     * process alive on their own.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final String mName;
        private final AtomicInteger mCount = new AtomicInteger(1);

        NamedThreadFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, mName + "-" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
