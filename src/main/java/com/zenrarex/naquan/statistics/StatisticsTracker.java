package com.zenrarex.naquan.statistics;

import com.zenrarex.naquan.API.SAPI;
import com.zenrarex.naquan.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory usage statistics. Events are counted by name (and by "name:label" for labelled
 * events) and only logged. Counters are the figures sent to the server by uploadCounters. All
 * methods may be called from any thread.
 */
public class StatisticsTracker {
    private static final String TAG = "StatisticsTracker";

    private static final Map<String, Integer> sEvents = new HashMap<>();
    private static final Map<String, Integer> sCounters = new LinkedHashMap<>();

    /**
     * Records a lifecycle event such as "active".
     */
    public static void track(String event) {
        record(event);
    }

    public static void trackEvent(String event) {
        record(event);
    }

    public static void trackEventLabel(String event, String label) {
        record(event + ":" + label);
    }

    /**
     * Records a failed OpenInstall query by its error code.
     */
    public static void trackInviteCodeError(int errorCode) {
        trackEventLabel("EVENT_COUNT_GET_INVITE_CODE", "EVENT_COUNT_GET_INVITE_CODE_ERROR_" + errorCode);
    }

    /**
     * Adds one to the named counter, to be sent by the next uploadCounters.
     */
    public static void incrementCounter(String name) {
        synchronized (sCounters) {
            Integer count = sCounters.get(name);
            sCounters.put(name, count == null ? 1 : count + 1);
        }
        LogUtils.d(TAG, "counter " + name);
    }

    /**
     * Sends the counters as one JSON object, e.g. {"active":3,"nq_click":1}, through
     * SAPI.uploadCounters. It blocks on the network, so it must run off the main thread. When the
     * server accepts them, the sent amounts are taken off the counters; counts added during the
     * upload are kept. Nothing is sent when there are no counters.
     */
    public static void uploadCounters() {
        Map<String, Integer> snapshot;
        synchronized (sCounters) {
            if (sCounters.isEmpty()) {
                return;
            }
            snapshot = new LinkedHashMap<>(sCounters);
        }

        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Integer> entry : snapshot.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            return;
        }

        if (SAPI.uploadCounters(json.toString())) {
            synchronized (sCounters) {
                for (Map.Entry<String, Integer> entry : snapshot.entrySet()) {
                    Integer count = sCounters.get(entry.getKey());
                    int left = (count == null ? 0 : count) - entry.getValue();
                    if (left > 0) {
                        sCounters.put(entry.getKey(), left);
                    } else {
                        sCounters.remove(entry.getKey());
                    }
                }
            }
            LogUtils.d(TAG, "counters uploaded " + json);
        } else {
            LogUtils.w(TAG, "counters upload failed " + json);
        }
    }

    private static void record(String key) {
        synchronized (sEvents) {
            Integer count = sEvents.get(key);
            sEvents.put(key, count == null ? 1 : count + 1);
        }
        LogUtils.d(TAG, "event " + key);
    }
}
