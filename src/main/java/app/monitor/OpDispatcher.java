/*
 * Routes integer op codes between Java and the native proxy. Handlers are registered once per op
 * code in a static SparseArray, and dispatch looks one up and runs it, while call and invoke pass
 * requests the other way, into MSProxy.a.
 */
package app.monitor;

import android.util.SparseArray;

import com.bytedance.JProtect;
import com.bytedance.mobsec.matrix.MSProxy;

@JProtect
public final class OpDispatcher {
    private static SparseArray<OpHandler> handlers = new SparseArray<>();

    /**
     * 注册操作码处理器。
     */
    public static void register(int opcode, OpHandler handler) {
        // A second registration for the same op code throws and names the handler already present;
        // nothing here replaces or removes a handler.
        OpHandler existingHandler = handlers.get(opcode);
        if (existingHandler != null) {
            throw new RuntimeException(String.format("%s had been register.", existingHandler.toString()));
        }

        handlers.put(opcode, handler);
    }

    // Passes the object to the native proxy under op code 16777217.
    public static Object call(Object info) {
        return invoke(16777217, 0, 0L, null, info);
    }

    public static Object invoke(int opcode, int arg, long result, String group, Object args) {
        return MSProxy.a(opcode, arg, result, group, args);
    }

    public static Object dispatch(int opcode, int arg, long result, String group, Object args) {
        // An unregistered op code throws a RuntimeException, and any Throwable from a handler is
        // rewrapped in one, so callers only ever see RuntimeException.
        OpHandler handler = handlers.get(opcode);
        if (handler != null) {
            try {
                return handler.handle(opcode, arg, result, group, args);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        throw new RuntimeException(String.format("op code %d is invalid", opcode));
    }

    /**
     * 代理操作基类。
     */
    public abstract static class OpHandler {
        /**
         * By default the op code, arg and result are dropped, and only group and args reach
         * handleOp, which returns null unless overridden.
         */
        public Object handle(int opcode, int arg, long result, String group, Object args) {
            return handleOp(group, args);
        }


        protected Object handleOp(String group, Object argument) {
            return null;
        }
    }
}
