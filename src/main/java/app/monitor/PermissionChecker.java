/*
 * Checks each of perms against the current process id and uid through the shared context; it
 * returns true only when all are granted, and false when one is denied or when any call throws.
 */
package app.monitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {
    public static boolean hasPermissions(String... perms) {
        try {
            Context context = ContextHolder.getInstance().context;
            for (int i = 0; i < perms.length; i++) {
                if (context.checkPermission(perms[i], Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
