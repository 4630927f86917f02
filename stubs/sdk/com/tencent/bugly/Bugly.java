// Stand-in for the Tencent Bugly crash-report SDK (com.tencent.bugly.Bugly). Nothing is
// collected or reported, so init does nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
    }
}
