/*
 * Answers with the app's own version name from the package manager, or an empty string when the
 * lookup throws.
 */
package app.monitor;

import android.content.Context;

public final class VersionNameHandler extends OpDispatcher.OpHandler {
    @Override
    public final Object handleOp(String group, Object argument) {
        String versionName = "";
        try {
            Context context = ContextHolder.getInstance().context;
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
