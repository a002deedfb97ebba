/*
 * Base for network handlers: handle first requires the INTERNET permission and answers null
 * without it, then maps three op codes to the abstract upload, fetch and post methods that
 * subclasses implement.
 */
package app.monitor;

import android.Manifest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class NetworkBridge extends OpDispatcher.OpHandler {
    @Override
    public final Object handle(int opcode, int arg, long result, String group, Object args) {
        if (!PermissionChecker.hasPermissions(Manifest.permission.INTERNET)) {
            return null;
        }

        switch (opcode) {
            case 196609:
                // For upload, args must be an Object[] holding the byte[] payload and then the URL
                // string; fetch takes a URL string and post takes a data string, and group is
                // passed as the label in each case.
                Object[] params = (Object[]) args;
                return upload(group, (byte[]) params[0], (String) params[1]);
            case 196610:
                return fetch(group, (String) args);
            case 196611:
                return post(group, (String) args);
            default: {
                // Other op codes fall through to OpHandler.handle, which calls handleOp.
                return super.handle(opcode, arg, result, group, args);
            }
        }
    }

    /**
     * Close helpers that skip a null stream and only log a failure to close.
     */
    protected static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract Object[] fetch(String label, String url);

    public abstract Object[] post(String label, String data);

    public abstract Object[] upload(String label, byte[] data, String url);
}
