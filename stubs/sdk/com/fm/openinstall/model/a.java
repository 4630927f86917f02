// Stand-in for the OpenInstall SDK error (com.fm.openinstall.model.a).
package com.fm.openinstall.model;

/**
 * An OpenInstall error: a() returns its code.
 */
public class a {

    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    @Override
    public String toString() {
        return "code=" + code + ", msg=" + message;
    }
}
