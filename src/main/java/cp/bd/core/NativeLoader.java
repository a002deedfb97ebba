/*
 * Loads the SDK's native library by name.
 */
package cp.bd.core;

import android.content.Context;

public final class NativeLoader {
    public static void load(Context context, String libname) {
        System.loadLibrary(libname);
    }
}
