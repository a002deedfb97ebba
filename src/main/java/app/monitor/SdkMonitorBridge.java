/*
 * Monitor back end that sets up an SDKMonitor from a JSON configuration passed to isEnabled, then
 * forwards events, SLA reports and API-error reports to it. The monitor field stays null, and
 * every report is dropped, until isEnabled has completed.
 */
package app.monitor;

import android.content.Context;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkMonitorBridge extends MonitorBase {
    private SDKMonitor monitor;

    /**
     * configJson is a JSON object with sdk_aid, host_aid, configURLs and reportURLs, plus an optional
     * boolean oversea; null or unparsable input answers false.
     */
    @Override
    public final boolean isEnabled(String configJson) {
        Context context = ContextHolder.getInstance().context;

        JSONObject arg = null;
        try {
            arg = configJson != null ? new JSONObject(configJson) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (arg == null) {
            return false;
        }

        String sdkAid = null;
        String hostAid = null;
        try {
            sdkAid = arg.getString("sdk_aid");
            hostAid = arg.getString("host_aid");

            final List<String> configUrls = new ArrayList<>();
            final List<String> reportUrls = new ArrayList<>();

            JSONArray array = arg.getJSONArray("configURLs");
            JSONArray array2 = arg.getJSONArray("reportURLs");

            for (int i = 0; i < array.length(); ++i) {
                configUrls.add(array.getString(i));
            }
            for (int i = 0; i < array2.length(); ++i) {
                reportUrls.add(array2.getString(i));
            }
            // Both URL lists must be non-empty; otherwise initialization is skipped and false is
            // returned.
            if (configUrls.size() <= 0 || reportUrls.size() <= 0) {
                return false;
            }
            SDKMonitorUtils.setConfigUrl(sdkAid, configUrls);
            SDKMonitorUtils.setDefaultReportUrl(sdkAid, reportUrls);
        } catch (JSONException e) {
            // A missing or mistyped key is logged, initialization is skipped and false is
            // returned.
            e.printStackTrace();
            return false;
        }

        // The URL arrays are removed, so the object passed to initMonitor holds only the remaining
        // keys.
        arg.remove("configURLs");
        arg.remove("reportURLs");
        final JSONObject finalArg = arg;

        final String host_aid = hostAid;
        SDKMonitorUtils.initMonitor(context, sdkAid, arg, new SDKMonitor.IGetExtendParams() {
            public final String getSessionId() {
                return null;
            }

            // Common params sent with reports are oversea as "1" or "0" and the host aid; a
            // missing oversea key is logged and left out of the map.
            public final Map<String, String> getCommonParams() {
                Map<String, String> map = new HashMap<>();

                try {
                    map.put("oversea", finalArg.getBoolean("oversea") ? "1" : "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                map.put("host_aid", host_aid);

                return map;
            }
        });

        // The instance for sdkAid is fetched and its buffered data flushed at once; isEnabled then
        // answers true.
        this.monitor = SDKMonitorUtils.getInstance(sdkAid);
        this.monitor.flushBuffer();
        this.monitor.flushReport();

        return true;
    }

    @Override
    public final void reportEvent(String eventName, JSONObject metrics, JSONObject categories, JSONObject extras) {
        if (this.monitor == null) {
            return;
        }

        // Skipped when metrics and categories are both empty; metrics and categories must not be
        // null.
        if (metrics.length() <= 0 && categories.length() <= 0) {
            return;
        }
        this.monitor.monitorEvent(eventName, metrics, categories, extras);
    }

    @Override
    public final void reportSla(long duration, long timestamp, String serviceName, String spanName, String result, int errorCode) {
        if (this.monitor == null) {
            return;
        }

        // Passes null as the last argument; the SLA and API-error reports differ only in which
        // SDKMonitor method they call.
        this.monitor.monitorSLA(duration, timestamp, serviceName, spanName, result, errorCode, null);
    }

    @Override
    public final void reportApiError(long duration, long timestamp, String serviceName, String spanName, String result, int errorCode) {
        if (this.monitor == null) {
            return;
        }

        this.monitor.monitorApiError(duration, timestamp, serviceName, spanName, result, errorCode, null);
    }
}
