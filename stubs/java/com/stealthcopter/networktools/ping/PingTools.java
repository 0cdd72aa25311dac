// Stands in for PingTools of AndroidNetworkTools (com.stealthcopter.networktools), which no
// registry serves here. Written for this app.
package com.stealthcopter.networktools.ping;

import java.io.IOException;
import java.net.InetAddress;

public final class PingTools {

    private PingTools() {
    }

    /**
     * Pings address once. The library runs the system ping binary here; this replacement asks
     * InetAddress.isReachable (ICMP echo where allowed, else a TCP echo) with the options' TTL and
     * timeout and times the call.
     */
    public static PingResult doNativePing(InetAddress address, PingOptions options)
        throws IOException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        PingResult result = new PingResult(address);
        long start = System.nanoTime();
        result.reachable = address.isReachable(
            null, options.getTimeToLive(), options.getTimeoutMillis()
        );
        result.timeMs = (System.nanoTime() - start) / 1_000_000f;
        if (!result.reachable) {
            result.error = "Timed Out";
        }
        return result;
    }
}
