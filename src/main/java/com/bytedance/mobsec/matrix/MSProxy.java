/*
 * Links Java callers to a native entry point: a is implemented natively, while b takes the same
 * five arguments and returns what OpDispatcher.dispatch returns for them.
 */
package com.bytedance.mobsec.matrix;

import com.bytedance.JProtect;

import app.monitor.OpDispatcher;

@JProtect
public class MSProxy {
    protected MSProxy() {}

    public static native Object a(int opcode, int arg, long result, String group, Object args);

    static Object b(int opcode, int arg, long result, String group, Object args) {
        return OpDispatcher.dispatch(opcode, arg, result, group, args);
    }
}
