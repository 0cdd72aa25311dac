package app.esptouch.result;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Outcome of one provisioning run for one device: its BSSID and address when it answered.
 */
public final class EsptouchResult {
    public final boolean succeed;
    public final String bssid;
    public final InetAddress ipAddress;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public EsptouchResult(boolean succeed, String bssid, InetAddress ipAddress) {
        this.succeed = succeed;
        this.bssid = bssid;
        this.ipAddress = ipAddress;
    }
}
