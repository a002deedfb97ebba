/*
 * Stand-in for the monitoring SDK's entry point: it keeps the URLs and one SDKMonitor per sdk aid,
 * logs what it is given and sends nothing.
 */
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SDKMonitorUtils {
    static final String TAG = "SDKMonitor";
    private static final Map<String, SDKMonitor> monitors = new HashMap<>();

    public static void setConfigUrl(String aid, List<String> urls) {
        Log.i(TAG, "config urls " + aid + ": " + urls);
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
        Log.i(TAG, "report urls " + aid + ": " + urls);
    }

    public static synchronized void initMonitor(Context context, String aid, JSONObject params,
            SDKMonitor.IGetExtendParams extendParams) {
        Log.i(TAG, "init " + aid + ": " + params + " " + extendParams.getCommonParams());
        monitors.put(aid, new SDKMonitor(aid));
    }

    public static synchronized SDKMonitor getInstance(String aid) {
        return monitors.get(aid);
    }
}
