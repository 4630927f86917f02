// Stand-in for the OpenInstall SDK data holder (com.fm.openinstall.model.AppData).
package com.fm.openinstall.model;

import android.text.TextUtils;

/**
 * The custom data (a string, usually JSON) carried by a wake-up or an install.
 */
public class AppData {

    private final String data;

    public AppData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * True when there is no data, null or empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(data);
    }
}
