// Stand-in for the OpenInstall SDK entry point (com.fm.openinstall.OpenInstall). No server is
// asked and every callback runs synchronously on the calling thread.
//  - Wake-up data: the "data" query parameter of the launching intent's data Uri, for example
//    naquan://wakeup?data={"code":"X"} gives {"code":"X"}. No Uri, an opaque Uri or no such
//    parameter gives empty data.
//  - Install data: the system property "openinstall.install.data" (unset gives empty data). When
//    the system property "openinstall.install.error" is set, its value is the int code passed to
//    the listener as the error instead.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;

public class OpenInstall {

    public static final String PROP_INSTALL_DATA = "openinstall.install.data";
    public static final String PROP_INSTALL_ERROR = "openinstall.install.error";
    public static final String WAKEUP_PARAM = "data";
    /**
     * Marker that OpenInstallFragmentActivity puts on the activities it starts: such an intent
     * comes from inside the app and is no wake-up.
     */
    public static final String EXTRA_INNER_INTENT = "openinstall_intent";

    public static void init(Context context) {
    }

    /**
     * Passes the wake-up data of the intent to the listener, empty data when there is none.
     */
    public static void getWakeUp(Intent intent, com.fm.openinstall.listener.a listener) {
        listener.a(new AppData(readWakeUpData(intent)));
    }

    /**
     * Variant for activities that check every intent they hold: the listener is called only when
     * the intent carries wake-up data and is not marked as started from inside the app.
     *
     * @return whether the listener was called
     */
    public static boolean getWakeUpYYB(Intent intent, com.fm.openinstall.listener.a listener) {
        if (intent.getBooleanExtra(EXTRA_INNER_INTENT, false)) {
            return false;
        }
        AppData data = new AppData(readWakeUpData(intent));
        if (data.isEmpty()) {
            return false;
        }
        listener.a(data);
        return true;
    }

    public static void getInstall(AppInstallListener listener) {
        String error = System.getProperty(PROP_INSTALL_ERROR);
        if (error != null) {
            listener.onInstallFinish(null,
                    new com.fm.openinstall.model.a(Integer.parseInt(error.trim()), "install data failed"));
            return;
        }
        listener.onInstallFinish(new AppData(System.getProperty(PROP_INSTALL_DATA)), null);
    }

    private static String readWakeUpData(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        return uri.getQueryParameter(WAKEUP_PARAM);
    }
}
