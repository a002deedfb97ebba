/*
 * Monitor that reports nothing: isEnabled always answers false, so the enable op code yields null,
 * and the report methods do nothing.
 */
package app.monitor;

import org.json.JSONObject;

public final class NoopMonitor extends MonitorBase {
    @Override
    public final boolean isEnabled(String configJson) {
        return false;
    }

    @Override
    public final void reportEvent(String eventName, JSONObject metrics, JSONObject categories, JSONObject extras) {
    }

    @Override
    public final void reportSla(long duration, long timestamp, String serviceName, String spanName, String result, int errorCode) {
    }

    @Override
    public final void reportApiError(long duration, long timestamp, String serviceName, String spanName, String result, int errorCode) {
    }
}
