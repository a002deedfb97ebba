/*
 * Adds no members to MSProxy; the protected constructor limits creation to this package and to
 * subclasses.
 */
package app.monitor;

import com.bytedance.mobsec.matrix.MSProxy;

public class ProxyHost extends MSProxy {
    protected ProxyHost() {}
}
