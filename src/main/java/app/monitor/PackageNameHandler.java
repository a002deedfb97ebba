/*
 * Answers with the app's package name, or an empty string when the shared context is not set.
 */
package app.monitor;

import android.content.Context;

public final class PackageNameHandler extends OpDispatcher.OpHandler {
    @Override
    public final Object handleOp(String group, Object argument) {
        Context context = ContextHolder.getInstance().context;
        return context != null ? context.getPackageName() : "";
    }
}
