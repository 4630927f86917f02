// Stand-in for the Ali auth result dispatcher (com.ali.auth.third.ui.context.CallbackContext).
// The stand-in sign-in (AlibcLogin) finishes without opening a login page, so no activity result
// is ever awaited and results are ignored.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    /**
     * @return whether the result belonged to a pending sign-in; always false here
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
