/*
 * Base for monitoring back ends; it holds one process-wide instance and maps two op codes onto its
 * abstract methods. Callers install an implementation with setInstance, and MonitorTimer measures
 * a span and reports it through whichever instance is current when it stops.
 */
package app.monitor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MonitorBase extends OpDispatcher.OpHandler {
    /**
     * Current monitor, read and written under the class lock; null until setInstance is called.
     */
    private static MonitorBase instance;

    public synchronized static MonitorBase getInstance() {
        return instance;
    }

    public synchronized static void setInstance(MonitorBase inst) {
        instance = inst;
    }

    public abstract boolean isEnabled(String configJson);

    public abstract void reportEvent(String eventName, JSONObject metrics, JSONObject categories, JSONObject extras);

    public abstract void reportSla(long duration, long timestamp, String serviceName, String spanName, String result, int errorCode);

    public abstract void reportApiError(long duration, long timestamp, String serviceName, String spanName, String result, int errorCode);


    /**
     * Final, so subclasses cannot route ops to handleOp; op codes other than the two below answer
     * null.
     */
    @Override
    public final Object handle(int opcode, int arg, long result, String group, Object args) {
        if (opcode == 131073) {
            // Answers the string "OK" when group is non-null and isEnabled accepts it; otherwise
            // answers null.
            return group != null && isEnabled(group) ? "OK" : null;
        }

        if (opcode == 131074) {
            // args must be a String[]; when it is non-empty it needs three JSON object strings:
            // metrics, categories and extras. Malformed JSON is rethrown as a RuntimeException.
            String[] arr = (String[]) args;
            if (group != null && arr != null && arr.length != 0) {
                try {
                    reportEvent(group, new JSONObject(arr[0]), new JSONObject(arr[1]), new JSONObject(arr[2]));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            return null;
        }


        // Unsupported operation code.
        return null;
    }

    /**
     * Times one operation: start records the service name and start time, then stopSla or
     * stopApiError reports the elapsed milliseconds with that start time. spanName is only ever
     * set to null.
     */
    public static final class MonitorTimer {
        private long startTime;
        private long duration;
        private String serviceName;
        private String spanName;

        public final void start(String serviceName) {
            this.serviceName = serviceName;
            spanName = null;

            startTime = System.currentTimeMillis();
        }

        public final void stopSla(String result, int errorCode) {
            MonitorBase monitor = MonitorBase.getInstance();
            // Without an installed monitor nothing is reported, and duration is left unchanged.
            if (monitor == null) {
                return;
            }

            duration = System.currentTimeMillis() - startTime;
            monitor.reportSla(duration, startTime, serviceName, spanName, result, errorCode);
        }

        public final void stopApiError(String result, int errorCode) {
            MonitorBase monitor = MonitorBase.getInstance();
            if (monitor == null) {
                return;
            }

            duration = System.currentTimeMillis() - startTime;
            monitor.reportApiError(duration, startTime, serviceName, spanName, result, errorCode);
        }
    }
}
