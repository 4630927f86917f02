// Stand-in for the OpenInstall SDK install listener (com.fm.openinstall.listener.AppInstallListener).
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.a;

/**
 * Receives the install data. On success error is null; on failure appData is null.
 */
public interface AppInstallListener {

    void onInstallFinish(AppData appData, a error);
}
