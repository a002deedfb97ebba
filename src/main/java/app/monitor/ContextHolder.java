/*
 * Holds the application context that the op handlers read; CPManager sets it during init.
 */
package app.monitor;

import android.content.Context;

public final class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();

    public Context context;

    public static ContextHolder getInstance() {
        return instance;
    }
}
