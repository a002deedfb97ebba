/*
 * Network handler chosen when TTNet is on the class path; TTNet is not at hand here, so it sends
 * its requests the same way as FallbackNetworkBridge.
 */
package cp.bd.core;

public final class TTNetBridge extends FallbackNetworkBridge {
}
