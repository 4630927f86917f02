/*
 * Robolectric tests of app start-up: NqApp's first and later onCreate, its storage directory
 * helpers, the broadcasts it reacts to (connectivity and the settings actions), MainActivity's
 * dialogs and permission requests, counter uploads on login, and TaskExecutor's threads. Before
 * each test, setUp takes NqApp.getInstance() and logs the account out. The helpers push network
 * states into the shadow ConnectivityManager and deliver broadcasts by idling the main looper.
 * Tests that need the activity start it through StartApp.launch, which also starts StubServer.
 * They poll with StartApp.waitFor because much of the start-up work runs on background threads.
 */
package com.zenrarex.naquan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;

import com.zenrarex.naquan.account.AccountManager;
import com.zenrarex.naquan.account.ConfigManager;
import com.zenrarex.naquan.account.TaskExecutor;
import com.zenrarex.naquan.activity.MainActivity;
import com.zenrarex.naquan.config.AppConfig;
import com.zenrarex.naquan.utils.NetworkUtils;
import com.zenrarex.naquan.statistics.StatisticsTracker;
import com.zenrarex.naquan.utils.PermissionHelper;
import com.zenrarex.naquan.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.zenrarex.naquan.StartApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private NqApp app;

    @Before
    public void setUp() {
        app = NqApp.getInstance();
        // Logging out first means no session saved by an earlier test is picked up when the app or
        // activity starts.
        AccountManager.getInstance().logout();
    }

    /**
     * True when any line logged under the tag has exactly this message; this is how
     * StatisticsTracker events and MainActivity errors are checked.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    /**
     * Builds an available NetworkInfo of the given type with subtype 0, either CONNECTED or
     * DISCONNECTED.
     */
    private static NetworkInfo net(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(null, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private void send(Intent intent) {
        // sendBroadcast only queues the delivery on the main looper, so idle() must run it before
        // the test checks what the receivers changed.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the per-type entries that the receiver looks up, then sends the connectivity action; a
     * null argument leaves no NetworkInfo for that type.
     */
    private void netChange(NetworkInfo mobile, NetworkInfo wifi) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, wifi);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void startSetsUpTheApp() {
        // Robolectric's xhdpi density is 2, so 20dp gives 40 px and 100dp gives 200 px, as
        // asserted below.
        StartApp.launch();
        // On the first start there is no run marker and no stored version, so the start counts as
        // both a first run and an APK update, and there is no last-run version.
        assertTrue(app.isFirstRun());
        assertTrue(app.isApkUpdate());
        assertNull(app.getLastRunVersion());
        String base = app.getFilesDir() + "/NaquanAssis/NaquanAssis_";
        // The download data directory is made off the main thread, so it is polled; the four
        // sibling directories are expected to exist once it does.
        assertTrue(waitFor(() -> new File(base + "download/data").isDirectory(), 5000));
        for (String d : new String[]{"image", "update", "config", "cache"}) {
            assertTrue(d, new File(base + d).isDirectory());
        }
        assertEquals(base + "download/", app.getDownloadDirPath());
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, AppConfig.SCREEN_WIDTH);
        assertEquals(dm.heightPixels, AppConfig.SCREEN_HEIGHT);
        // The image size is taken from the screen width.
        assertEquals(dm.widthPixels, AppConfig.imageSize);
        assertEquals(40, AppConfig.PX_20DP);
        assertEquals(200, AppConfig.PX_100DP);
        assertTrue(logged("StatisticsTracker", "event active"));
        // With no invite code found at start-up, the invite code event is logged with its NULL
        // outcome.
        assertTrue(logged("StatisticsTracker", "event EVENT_COUNT_GET_INVITE_CODE:EVENT_COUNT_GET_INVITE_CODE_NULL"));
    }

    @Test
    public void nextStartReadsTheMarkerTheStoredVersionAndTheSavedDownloadRoot() {
        // Robolectric has already run onCreate once before the test, so this is a second start:
        // the marker exists and the stored version is the current "1.0", so neither flag is set.
        app.onCreate();
        assertFalse(app.isFirstRun());
        assertFalse(app.isApkUpdate());
        assertEquals("1.0", app.getLastRunVersion());
        // Storing an older version makes the next onCreate report an update, expose "0.9" as the
        // last-run version and overwrite the stored value with "1.0".
        ConfigManager.getInstance().setLastVersion("0.9");
        ConfigManager.getInstance().setNightMode(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(net(TYPE_WIFI, true));
        String root = app.getCacheDir() + "/dl/";
        // A download root saved under key_down_root replaces the default download directory and is
        // created in the background, hence the wait; the data directory stays under the files
        // directory.
        PrefsUtils.putString("key_down_root", root);
        app.onCreate();
        assertTrue(app.isApkUpdate());
        assertEquals("0.9", app.getLastRunVersion());
        assertEquals("1.0", ConfigManager.getInstance().getLastVersion());
        assertTrue(AppConfig.IS_NIGHT_MODE);
        assertEquals(NetworkUtils.NETWORK_WIFI, AppConfig.NETWORK_STATE);
        assertTrue(waitFor(() -> root.equals(app.getDownloadDirPath()) && new File(root).isDirectory(), 5000));
        assertEquals(app.getFilesDir() + "/NaquanAssis/NaquanAssis_download/data/", app.getDownloadDataDirPath());
    }

    @Test
    public void storageHelpersWithAndWithoutRemovableStorage() {
        // With no storage volumes registered, phone storage falls back to the files directory,
        // there is no SD card, and the default download folder is created under it.
        String files = app.getFilesDir().toString();
        assertEquals(files, app.getPhoneStorage());
        assertNull(app.getSDCardStorage());
        assertEquals(files + "/Naquan/Naquan/", app.getDefaultDownloadFolder());
        assertTrue(new File(files, "Naquan/Naquan").isDirectory());
        File primary = Environment.getExternalStorageDirectory();
        File card = new File(app.getCacheDir(), "card");
        card.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The primary volume and the card directory are added in that order, and
        // getStorageDirectories returns them in the same order.
        for (File f : new File[]{primary, card}) {
            shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                    new StorageVolumeBuilder(f.getName(), f, f.getName(), UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        }
        assertArrayEquals(new String[]{primary.toString(), card.toString()}, app.getStorageDirectories());
        assertEquals(primary.toString(), app.getPhoneStorage());
        assertEquals(card.toString(), app.getSDCardStorage());
        // Once the primary volume is marked removable, the roles swap: the card becomes phone
        // storage and the primary becomes the SD card.
        ShadowEnvironment.setExternalStorageRemovable(primary, true);
        assertEquals(card.toString(), app.getPhoneStorage());
        assertEquals(primary.toString(), app.getSDCardStorage());
    }

    @Test
    public void connectivityChangeReachesMainActivity() {
        StartApp.launch();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(net(TYPE_WIFI, true));
        // With MainActivity running, the connectivity action updates netType from the active
        // network, and a null active network gives NETWORK_NONE.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(NetworkUtils.NETWORK_WIFI, AppConfig.netType);
        shadowOf(cm).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(NetworkUtils.NETWORK_NONE, AppConfig.netType);
    }

    @Test
    public void settingsBroadcastsReachConfigManager() {
        // Waits until the app's background set-up has set the data directory path before the
        // settings broadcasts are sent.
        assertTrue(waitFor(() -> app.getDownloadDataDirPath() != null, 5000));
        String actionPrefix = "com.juzi.browser.ACTION_";
        send(new Intent(actionPrefix + "NIGHT_MODE_CHANGED").putExtra("ENABLE_NIGHT_MODE", true));
        send(new Intent(actionPrefix + "SCREEN_LOCKED").putExtra("ENABLE_SCREEN_LOCK", true));
        send(new Intent(actionPrefix + "FULL_SCREEN_CHANGED").putExtra("ENABLE_FULL_SCREEN", true));
        send(new Intent(actionPrefix + "DOWNLOAD_FOLDER_CHANGED").putExtra("key_down_root", "/sd/dl/"));
        // An empty key_down_root sent after "/sd/dl/" leaves "/sd/dl/" as the download directory,
        // as asserted below.
        send(new Intent(actionPrefix + "DOWNLOAD_FOLDER_CHANGED").putExtra("key_down_root", ""));
        ConfigManager c = ConfigManager.getInstance();
        assertTrue(c.isNightMode() && c.isScreenLocked() && c.isFullScreen());
        assertTrue(PrefsUtils.getBoolean("key_full_screen", false));
        assertEquals("/sd/dl/", app.getDownloadDirPath());
        // A night-mode broadcast without the extra turns night mode off, so a missing extra is
        // read as false.
        send(new Intent(actionPrefix + "NIGHT_MODE_CHANGED"));
        assertFalse(c.isNightMode());
    }

    @Test
    public void onlyBothNetworksDownSendTheDisconnectBroadcast() {
        List<String> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getStringExtra("key_process"));
            }
        }, new IntentFilter("com.juzi.browser.network_un_connect"));
        // In these five cases at least one network is connected or absent (null); none of them may
        // send the disconnect broadcast.
        netChange(net(TYPE_MOBILE, true), net(TYPE_WIFI, false));
        netChange(net(TYPE_MOBILE, false), net(TYPE_WIFI, true));
        netChange(null, net(TYPE_WIFI, false));
        netChange(net(TYPE_MOBILE, false), null);
        netChange(null, null);
        assertEquals(Collections.emptyList(), got);
        // Only when both mobile and Wi-Fi exist and are disconnected does the broadcast go out,
        // once with key_process "main" and once with "download"; the list is sorted because the
        // arrival order is not asserted.
        netChange(net(TYPE_MOBILE, false), net(TYPE_WIFI, false));
        Collections.sort(got);
        assertEquals(Arrays.asList("download", "main"), got);
    }

    @Test
    public void promotionalDialogsShowAfterLaunch() {
        StartApp.launch();
        // Two dialogs appear after launch, and the latest alert dialog is the invite one checked
        // by its title.
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().size() == 2, 5000));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("邀请好友得拿豆", shadowOf(d).getTitle().toString());
    }

    @Test
    public void noDialogsForAFinishingActivity() {
        // Finishing the activity right after launch means that no dialog has appeared 2.5 s later.
        StartApp.launch().finish();
        waitFor(() -> false, 2500);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aDialogFailureIsLogged() {
        StubServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(waitFor(() -> logged("MainActivity", "error:no dialog data"), 10000));
            assertNotNull(m.findViewById(R.id.main_view));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void permissionsAskedAndAnswered() {
        MainActivity m = StartApp.launch();
        ShadowActivity.PermissionsRequest r = shadowOf(m).getLastRequestedPermission();
        assertEquals(PermissionHelper.REQUEST_CODE_PERMISSIONS, r.requestCode);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE), Arrays.asList(r.requestedPermissions));
        // All three granted gives no toast, and a result with any other request code, such as 7,
        // is ignored even when everything is denied.
        m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        m.onRequestPermissionsResult(7, r.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        // One denial under the helper's request code shows the partial-permission toast.
        m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals("部分权限未授予，部分功能可能无法使用", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        // checkPermissions asks only for the permissions not yet granted; once all are granted it
        // makes no new request, so the last request stays the same object.
        PermissionHelper.checkPermissions(m);
        assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE), Arrays.asList(shadowOf(m).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        r = shadowOf(m).getLastRequestedPermission();
        PermissionHelper.checkPermissions(m);
        assertSame(r, shadowOf(m).getLastRequestedPermission());
    }

    @Test
    public void countersUploadedOnAutoLoginAndLogin() {
        StubServer.start();
        AccountManager am = AccountManager.getInstance();
        assertTrue(am.login("13900139000", "abc123"));
        String id = am.userInfo.userId;
        long active = StubServer.counters(id).getOrDefault("active", 0L);
        // A blank LoginInfo drops the in-memory session while the saved token stays, so the launch
        // logs in again and raises the server's "active" count by one.
        am.userInfo = new com.zenrarex.naquan.API.SAPI.LoginInfo();
        StartApp.launch();
        assertTrue(waitFor(() -> StubServer.counters(id).getOrDefault("active", 0L) == active + 1, 5000));
        StatisticsTracker.incrementCounter("nq_click");
        StatisticsTracker.incrementCounter("nq_click");
        long clicks = StubServer.counters(id).getOrDefault("nq_click", 0L);
        // Counters incremented locally are uploaded at the next login, adding 2 here; a further
        // login adds nothing, so the uploaded counts are not sent again.
        assertTrue(am.login("13900139000", "abc123"));
        assertEquals(clicks + 2, (long) StubServer.counters(id).get("nq_click"));
        assertTrue(am.login("13900139000", "abc123"));
        assertEquals(clicks + 2, (long) StubServer.counters(id).get("nq_click"));
    }

    @Test
    public void taskExecutorRunsWorkOnItsThreadsEvenAfterStop() {
        // Work is still accepted after stop(): each background kind runs on its own named thread.
        TaskExecutor.stop();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        // Records "main" on the main looper, otherwise the thread name without its trailing
        // "-digits"; for example "nq-io-2" gives "nq-io".
        Runnable r = () -> ran.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName().replaceAll("-\\d+$", ""));
        TaskExecutor.runBackground(r);
        TaskExecutor.runOnIoThread(r);
        TaskExecutor.runOnNetworkThread(r);
        assertTrue(waitFor(() -> ran.size() == 3, 3000));
        assertTrue(ran.containsAll(Arrays.asList("nq-background", "nq-io", "nq-network")));
        ran.clear();
        TaskExecutor.runOnUi(r);
        // Both runOnUi and runDelayed post to the main looper, so nothing runs until it idles.
        // After 999 ms only the runOnUi work has run, and the delayed one needs the full 1000 ms.
        TaskExecutor.runDelayed(r, 1000);
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(Arrays.asList("main"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("main", "main"), ran);
    }
}
