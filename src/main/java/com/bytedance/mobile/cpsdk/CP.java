/*
 * Declares CP as a final ProxyHost subclass whose constructor only calls super.
 */
package com.bytedance.mobile.cpsdk;

import app.monitor.ProxyHost;

public final class CP extends ProxyHost {
    public CP() {
        super();
    }
}
