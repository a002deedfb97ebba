/*
 * Stand-in for the monitoring SDK's per-aid monitor: each call is logged and nothing is sent.
 */
package com.bytedance.framwork.core.sdkmonitor;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public final class SDKMonitor {
    private final String aid;

    SDKMonitor(String aid) {
        this.aid = aid;
    }

    public interface IGetExtendParams {
        String getSessionId();

        Map<String, String> getCommonParams();
    }

    public void flushBuffer() {
        Log.i(SDKMonitorUtils.TAG, aid + " flushBuffer");
    }

    public void flushReport() {
        Log.i(SDKMonitorUtils.TAG, aid + " flushReport");
    }

    public void monitorEvent(String event, JSONObject metrics, JSONObject categories, JSONObject extras) {
        Log.i(SDKMonitorUtils.TAG, aid + " event " + event + " " + metrics + " " + categories + " " + extras);
    }

    public void monitorSLA(long duration, long timestamp, String service, String span, String result,
            int errorCode, JSONObject extra) {
        Log.i(SDKMonitorUtils.TAG, aid + " sla " + service + " " + result + " " + errorCode + " " + duration + "ms");
    }

    public void monitorApiError(long duration, long timestamp, String service, String span, String result,
            int errorCode, JSONObject extra) {
        Log.i(SDKMonitorUtils.TAG, aid + " apiError " + service + " " + result + " " + errorCode + " " + duration + "ms");
    }
}
