/*
 * Answers with the absolute path of a .msdata directory inside the app's files directory, creating
 * that directory first when it is absent.
 */
package app.monitor;

import android.content.Context;

import java.io.File;

public final class FilesDirHandler extends OpDispatcher.OpHandler {
    @Override
    public final Object handleOp(String group, Object argument) {
        Context context = ContextHolder.getInstance().context;
        File filesDir = new File(context.getFilesDir(), ".msdata");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        return filesDir.getAbsolutePath();
    }
}
