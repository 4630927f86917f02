// Stand-in for the OpenInstall SDK wake-up listener (com.fm.openinstall.listener.a).
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Receives the wake-up data of a launching intent.
 */
public abstract class a {

    public abstract void a(AppData data);
}
