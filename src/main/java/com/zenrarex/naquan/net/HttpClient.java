package com.zenrarex.naquan.net;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls over HttpURLConnection, UTF-8 both ways. Run them off the main thread.
 */
public class HttpClient {

    public static final int GET = 0;
    public static final int POST = 1;

    private static final int TIMEOUT_MS = 10000;
    private static final String TAG = "HttpClient";

    /**
     * Told the outcome of a request on the calling thread, after request has read the answer.
     */
    public interface Callback {
        /** code is the HTTP status, or -1 when no answer came; body is null then. */
        void onResponse(int code, String body);
    }

    /**
     * method 0 sends GET with params appended to the query, 1 sends POST with params as a
     * form-encoded body. headers and callback may be null. Returns the body of a 2xx answer, or
     * null on any other status or a network error.
     */
    public static String request(int method, String url, Map<String, String> headers,
                                 SAPI.SRequestParam params, Callback callback) {
        String result = null;
        int code = -1;
        HttpURLConnection conn = null;
        try {
            String query = params == null ? "" : params.encode();
            String target = url;
            if (method == GET && query.length() > 0) {
                target += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            conn = (HttpURLConnection) new URL(escapeUrl(target)).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == POST) {
                byte[] body = query.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            } else {
                conn.setRequestMethod("GET");
            }
            code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                result = readAll(conn.getInputStream());
            } else {
                LogUtils.logError(TAG, "HTTP " + code + " for " + url);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (callback != null) {
            callback.onResponse(code, result);
        }
        return result;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Percent-encodes the characters a URL may not carry as they are (such as the braces of the
     * detail-image query, spaces and non-ASCII text). Escapes already present are kept.
     */
    static String escapeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "{}|\\^`\"<>".indexOf(c) < 0) {
                sb.append((char) c);
            } else {
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }
}
